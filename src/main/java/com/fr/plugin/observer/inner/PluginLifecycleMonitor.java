package com.fr.plugin.observer.inner;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.fun.Level;

/**
 * A plugin's own hooks into its install, uninstall and update.
 */
public interface PluginLifecycleMonitor extends Level {

    void afterInstall(PluginContext context);

    /**
     * Runs before the uninstall, so the plugin can still act on its context.
     */
    void beforeUninstall(PluginContext context);

    void afterUpdate(PluginContext context);
}
