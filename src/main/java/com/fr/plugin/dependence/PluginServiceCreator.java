package com.fr.plugin.dependence;

/**
 * A named service a plugin offers to the core (kept in PluginServiceManager).
 */
public interface PluginServiceCreator {

    void startService();

    boolean serviceStarted();

    /**
     * Runs one action of the service and returns its answer.
     */
    String serviceAction(String act) throws Exception;

    /**
     * Ends the service begun by startService.
     */
    void destroyService();
}
