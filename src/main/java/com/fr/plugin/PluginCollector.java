/*
 * Reports plugins whose context ends in error after an install or a run. The single instance is
 * registered for AfterInstall and AfterRun when the class is first loaded, so calling getCollector
 * is enough to start listening. For each event, on hands an errored context and its error code to
 * PluginErrorReminder and ignores the rest.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.observer.PluginListenerRegistration;

/**
 * Collects the plugins that failed to start or install and reports each one, with its error code,
 * through PluginErrorReminder.
 */
public class PluginCollector extends PluginEventListener {

    private static final PluginCollector COLLECTOR = new PluginCollector();

    static {
        PluginListenerRegistration.getInstance().listen(PluginEventType.AfterInstall, COLLECTOR);
        PluginListenerRegistration.getInstance().listen(PluginEventType.AfterRun, COLLECTOR);
    }

    private PluginCollector() {
    }

    public static PluginCollector getCollector() {
        return COLLECTOR;
    }

    @Override
    public void on(PluginEvent event) {
        PluginContext context = event.getContext();
        if (context.isError()) {
            PluginErrorReminder.remindError(context, context.getErrorCode());
        }
    }
}
