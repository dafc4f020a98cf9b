/*
 * Fires a plugin event synchronously on the calling thread. It fetches the listeners whose filters
 * match from the registration, orders them by priority and calls them one after another.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 同步触发插件事件。
 *
 */
public class PluginEventTrigger {

    private static final PluginEventTrigger INSTANCE = new PluginEventTrigger();

    private PluginEventTrigger() {
    }

    public static PluginEventTrigger getInstance() {
        return INSTANCE;
    }

    /**
     * 同步触发插件事件。
     */
    public void fire(final PluginEventType eventType, final PluginContext context) {
        assert eventType != null;
        assert context != null;

        PluginContext narrowed = CommonUtils.narrowInterface(context, PluginContext.class);

        List<PluginEventListener> listeners =
            PluginListenerRegistration.getInstance().getListenerList(eventType, narrowed);

        // Sorts in descending order: priorities 5, 0 and -3 run as 5, then 0, then -3. Ties keep
        // the registry's unspecified order.
        Collections.sort(listeners, new Comparator<PluginEventListener>() {
            @Override
            public int compare(PluginEventListener o1, PluginEventListener o2) {
                return Integer.compare(o2.getPriority(), o1.getPriority());
            }
        });

        for (PluginEventListener listener : listeners) {
            fire(eventType, narrowed, listener);
        }
    }

    /**
     * An exception from a listener is caught so the later listeners still run. With assertions
     * enabled, the AssertionError escapes instead and ends the loop.
     */
    private void fire(PluginEventType eventType, PluginContext context, PluginEventListener listener) {
        try {
            listener.on(new PluginEvent(eventType, context));
        } catch (Throwable e) {
            assert false;
        }
    }
}
