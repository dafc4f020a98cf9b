package com.fr.plugin;

import com.fr.plugin.context.PluginContext;

/**
 * The plugin as the old plugin API named it; now a view of its context.
 */
@Deprecated
public class Plugin {

    private final PluginContext context;

    public Plugin(PluginContext context) {
        this.context = context;
    }

    /**
     * Asks the context on every call; no name is kept here.
     */
    public String getName() {
        return context.getName();
    }
}
