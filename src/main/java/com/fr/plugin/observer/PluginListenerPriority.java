package com.fr.plugin.observer;

/**
 * Named priorities of plugin event listeners; a higher one is told first.
 */
public enum PluginListenerPriority {
    /**
     * The core's resource registers, refreshed before plugin listeners of the default priority 0.
     */
    StableFactory(100);

    /**
     * Compared with plain int priorities, such as the default 0. At 100, StableFactory is told
     * first.
     */
    private final int value;

    PluginListenerPriority(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }
}
