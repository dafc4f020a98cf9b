package com.fr.plugin.basic;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An object is closed when a plugin loaded its class and that plugin is no longer running: what
 * the plugin left in the core's containers is then hidden from their readers.
 */
public abstract class CloseableUtils {

    public static boolean isClosed(Object o) {
        // Null is never closed, and neither is an object whose class the core loaded itself.
        if (o == null || !PluginManager.isLoadByPlugin(o.getClass())) {
            return false;
        }
        PluginContext context = PluginManager.getContext(o.getClass().getClassLoader());
        // A plugin class loader with no context left counts as closed, as does a plugin that is
        // not running.
        return context == null || !context.isRunning();
    }

    /**
     * @return a copy of the map without the entries whose value is closed
     */
    public static <K, V> Map<K, V> filterMap(Map<K, V> map) {
        // A LinkedHashMap keeps the source order. The given map itself is never changed.
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (!isClosed(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * @return a copy of the set without its closed elements
     */
    public static <E> Set<E> filterSet(Set<E> set) {
        Set<E> result = new LinkedHashSet<E>();
        for (E e : set) {
            if (!isClosed(e)) {
                result.add(e);
            }
        }
        return result;
    }
}
