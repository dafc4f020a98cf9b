package com.fr.plugin.injectable;

/**
 * Takes a module's injections in when a plugin starts and lets them go when it stops.
 */
public interface PluginModuleAgent {

    void mount(PluginSingleInjection injection);

    /**
     * Takes back what mount did for the same injection.
     */
    void demount(PluginSingleInjection injection);
}
