/*
 * Process-wide registry that maps each event type to its listeners and their filters, guarded by
 * the instance lock. listen adds or replaces an entry, stopListen removes a listener from every
 * type, and getListenerList returns the listeners whose filters accept a given context. When the
 * servlet stops, listeners with ServletContextScope are dropped; other scopes stay until removed.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 注册一个插件事件的监听器。
 */
public class PluginListenerRegistration {

    private static final PluginListenerRegistration INSTANCE = new PluginListenerRegistration();


    public void onServletStop () {
        clearListenersByScope(PluginListenerScope.ServletContextScope);
    }


    /**
     * Matches are gathered first and removed afterwards, because stopListen changes the maps being
     * iterated and removing mid-loop would throw ConcurrentModificationException. Calling the
     * synchronized stopListen from here works because the lock is reentrant.
     */
    private synchronized void clearListenersByScope(PluginListenerScope scope) {
        Set<PluginEventListener> willClearEventListeners = new HashSet<PluginEventListener>();
        for (Map.Entry<PluginEventType, Map<PluginEventListener, PluginFilter>> entry : listenerMap.entrySet()) {
            Map<PluginEventListener, PluginFilter>  middleMap =  entry.getValue();
            for (Map.Entry<PluginEventListener, PluginFilter> middleMapEntry : middleMap.entrySet()) {
                PluginEventListener key = middleMapEntry.getKey();
                if (key.getScope() == scope) {
                    willClearEventListeners.add(key);
                }
            }
        }

        for (PluginEventListener listener : willClearEventListeners) {
            this.stopListen(listener);
        }
    }

    /**
     * The servlet stop hook is registered once, when the singleton is built during class
     * initialisation.
     */
    private PluginListenerRegistration() {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                PluginListenerRegistration.this.onServletStop();
            }
        });
    }

    public static PluginListenerRegistration getInstance() {
        return INSTANCE;
    }

    /**
     * Field initialisers run before the constructor body, so this map and defaultFilter are set
     * even though they are declared below the constructor.
     */
    private final Map<PluginEventType, Map<PluginEventListener, PluginFilter>> listenerMap = new HashMap<PluginEventType, Map<PluginEventListener, PluginFilter>>();

    /**
     * Stored whenever no filter is given, so every registered entry has a non-null filter.
     */
    private final PluginFilter defaultFilter = new PluginFilter() {
        @Override
        public boolean accept(PluginContext pluginContext) {
            return true;
        }
    };

    /**
     * 表示对一个事件监听。
     *
     * @param eventType
     * @param listener
     */
    public synchronized void listen(PluginEventType eventType, PluginEventListener listener) {
        this.listen(eventType, listener, null);
    }

    /**
     * 监听插件启停事件。
     *
     * @param listener 监听器
     */
    public synchronized void listenRunningChanged(PluginEventListener listener) {
        this.listenRunningChanged(listener, null);
    }

    /**
     * 监听插件启停事件。
     *
     * @param listener 监听器
     * @param filter   过滤器
     */
    public synchronized void listenRunningChanged(PluginEventListener listener,
                                                  PluginFilter filter) {
        // Registers the same listener and filter under two event types; a single stopListen call
        // removes both.
        this.listen(PluginEventType.AfterRun, listener, filter);
        this.listen(PluginEventType.AfterStop, listener, filter);
    }

    /**
     * 表示对一个事件监听。
     *
     * @param eventType
     * @param listener
     * @param filter
     */
    public synchronized void listen(PluginEventType eventType, PluginEventListener listener, PluginFilter filter) {
        // A null event type or listener is ignored silently.
        if (eventType == null || listener == null) {
            return;
        }

        if (filter == null) {
            filter = defaultFilter;
        }

        Map<PluginEventListener, PluginFilter> filterMap = this.listenerMap.get(eventType);
        if (filterMap == null) {
            filterMap = new HashMap<PluginEventListener, PluginFilter>();
            this.listenerMap.put(eventType, filterMap);
        }

        // Registering the same instance again for one type replaces its filter rather than adding
        // a second entry. A different instance, even of the same class, gets its own entry because
        // equality is by identity.
        filterMap.put(listener, filter);
    }

    /**
     * 取消监听。
     *
     * @param listener
     */
    public synchronized void stopListen(PluginEventListener listener) {
        if (listener == null) {
            return;
        }

        // Inner maps left empty stay in listenerMap, and getListenerList then returns an empty
        // list for that type.
        for (Map.Entry<PluginEventType, Map<PluginEventListener, PluginFilter>> entry : this.listenerMap.entrySet()) {
            entry.getValue().remove(listener);
        }
    }

    /**
     * Returns a new list on each call, so the trigger can sort it without touching the registry.
     */
    synchronized List<PluginEventListener> getListenerList(PluginEventType eventType, PluginContext context) {
        List<PluginEventListener> listeners = new ArrayList<PluginEventListener>();
        if (eventType == null || context == null) {
            return listeners;
        }

        Map<PluginEventListener, PluginFilter> filterMap = this.listenerMap.get(eventType);
        if (filterMap == null) {
            return listeners;
        }

        for (Map.Entry<PluginEventListener, PluginFilter> entry : filterMap.entrySet()) {
            if (accept(context, entry.getValue())) {
                listeners.add(entry.getKey());
            }
        }

        return listeners;
    }

    /**
     * A filter that throws excludes its listener for that context instead of failing the whole
     * lookup.
     */
    private boolean accept(PluginContext context, PluginFilter filter) {
        if (context == null) {
            return false;
        }

        if (filter == null) {
            return true;
        }

        try {
            return filter.accept(context);
        } catch (Throwable e) {
            return false;
        }
    }
}
