package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;

/**
 * What happened (the event type) to which plugin (its context).
 */
public class PluginEvent {

    private final PluginEventType type;
    private final PluginContext context;

    /**
     * Both fields are fixed at construction. Listeners such as PluginCollector read the context to
     * inspect the plugin.
     */
    public PluginEvent(PluginEventType type, PluginContext context) {
        this.type = type;
        this.context = context;
    }

    public PluginEventType getType() {
        return type;
    }

    public PluginContext getContext() {
        return context;
    }
}
