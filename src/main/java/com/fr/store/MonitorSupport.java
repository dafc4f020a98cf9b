package com.fr.store;

/**
 * Something whose states can be watched through a {@link ServiceMonitor}.
 */
public interface MonitorSupport {

    /**
     * The monitor reporting this object's states, e.g. how many it keeps.
     */
    ServiceMonitor getMonitor();
}
