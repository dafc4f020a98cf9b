package com.fr.plugin.observer;

/**
 * How long a plugin event listener stays registered.
 */
public enum PluginListenerScope {
    /**
     * Until it is removed by hand.
     */
    EternityScope,
    /**
     * Until the servlet stops.
     */
    ServletContextScope
}
