package com.fr.plugin;

/**
 * The licence of one plugin, as the old plugin API named it.
 */
@Deprecated
public class PluginLicense {

    private final String pluginID;

    /**
     * Holds only the plugin ID; no licence data is read here.
     */
    public PluginLicense(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getPluginID() {
        return pluginID;
    }
}
