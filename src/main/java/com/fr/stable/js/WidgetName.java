package com.fr.stable.js;

/**
 * A parameter value that stands for the current value of a widget of the page.
 */
public class WidgetName {

    private final String name;

    public WidgetName(String name) {
        this.name = name;
    }

    /**
     * @return the script that reads the widget's value from the page object
     */
    public String toFormula() {
        // Backslashes first, then quotes, so the escape added before a quote is not doubled; a"b
        // gives getWidgetByName("a\"b").
        return "getWidgetByName(\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\").getValue()";
    }

    @Override
    public String toString() {
        return name;
    }
}
