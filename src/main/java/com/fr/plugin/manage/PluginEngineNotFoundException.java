package com.fr.plugin.manage;

/**
 * Thrown by what needs the plugin engine while no engine is registered.
 */
public class PluginEngineNotFoundException extends Exception {

    public PluginEngineNotFoundException() {
        // The message is fixed; no cause is attached.
        super("Plugin engine not found.");
    }
}
