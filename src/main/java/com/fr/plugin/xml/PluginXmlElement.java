package com.fr.plugin.xml;

/**
 * One element of a plugin.xml: its tag name and its text.
 */
public class PluginXmlElement {

    private final String name;
    private final String value;

    /**
     * Both values are stored as given; null is kept as null.
     */
    public PluginXmlElement(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
