package com.fr.plugin.injectable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One extension a plugin declares in its plugin.xml: the tag name, the object made from it, the
 * plugin it comes from and the tag's attributes.
 */
public class PluginSingleInjection {

    private final String name;
    private final String pluginID;
    private final Object object;
    private final Map<String, String> attributes;

    public PluginSingleInjection(String name, String pluginID, Object object, Map<String, String> attributes) {
        this.name = name;
        this.pluginID = pluginID;
        this.object = object;
        // The attributes are copied, so later changes to the caller's map do not reach this
        // injection. A null map becomes an empty one, so getAttribute never meets a null map.
        this.attributes = attributes == null ? Collections.<String, String>emptyMap() : new HashMap<String, String>(attributes);
    }

    public String getName() {
        return name;
    }

    public String getPluginID() {
        return pluginID;
    }

    public Object getObject() {
        return object;
    }

    /**
     * @return the attribute of the tag, null when the tag has none of that name
     */
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * The class of the injected object, whose @API level the injection must meet.
     */
    public Class<?> getObjectClass() {
        // Gives null for a null object instead of throwing.
        return object == null ? null : object.getClass();
    }
}
