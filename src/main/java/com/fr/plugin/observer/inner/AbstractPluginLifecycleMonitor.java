/*
 * Gives plugin lifecycle monitors a base that reports API level 1 and does nothing on install,
 * uninstall or update, so subclasses override only the hooks they need.
 */
package com.fr.plugin.observer.inner;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractPluginLifecycleMonitor implements PluginLifecycleMonitor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public void afterInstall(PluginContext context) {

    }

    @Override
    public void beforeUninstall(PluginContext context) {

    }

    @Override
    public void afterUpdate(PluginContext context) {

    }
}
