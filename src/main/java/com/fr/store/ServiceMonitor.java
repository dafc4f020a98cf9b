package com.fr.store;

/**
 * Reports figures about the states a service keeps.
 */
public interface ServiceMonitor {

    /**
     * @return the number of states the service keeps
     */
    long getStateCount();
}
