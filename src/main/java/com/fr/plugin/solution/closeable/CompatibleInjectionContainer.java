package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the core made for plugin objects (such as a function definition for an injected tag),
 * kept by that object: a value drops out of getSet once its object is closed.
 */
public class CompatibleInjectionContainer<T> {

    /**
     * A concurrent map, so put, remove and getSet need no outer locking. The keys are the plugin
     * objects whose closing hides their values.
     */
    private final Map<Object, T> map = new ConcurrentHashMap<Object, T>();

    public void put(Object key, T value) {
        map.put(key, value);
    }

    public T remove(Object key) {
        return map.remove(key);
    }

    public Set<T> getSet() {
        Set<T> set = new LinkedHashSet<T>();
        for (Map.Entry<Object, T> entry : map.entrySet()) {
            // Closed entries are skipped, not removed. They stay in the map until remove is called
            // for their key.
            if (!CloseableUtils.isClosed(entry.getKey())) {
                set.add(entry.getValue());
            }
        }
        return set;
    }
}
