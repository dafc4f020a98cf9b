/*
 * Wraps a map created by reflection from a given class and hides entries whose values
 * CloseableUtils reports as closed. Reads go through CloseableUtils.filterMap or an isClosed
 * check, while writes go straight to the inner map, so closed entries stay stored until they are
 * removed or cleared.
 */
package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CloseableContainedMap<K, V> implements Map<K, V> {

    private Map<K, V> innerMap;

    /**
     * The class needs an accessible no-argument constructor; any reflection failure is rethrown as
     * a RuntimeException carrying the same message.
     */
    public CloseableContainedMap(Class<? extends Map> mapClazz) {
        try {
            this.innerMap = mapClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public int size() {
        return CloseableUtils.filterMap(innerMap).size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // Goes through get, so a key mapped to null or to a closed value counts as absent.
        return get(key) != null;
    }

    @Override
    public boolean containsValue(Object value) {
        return innerMap.containsValue(value) && !CloseableUtils.isClosed(value);
    }

    @Override
    public V get(Object key) {
        Object o = innerMap.get(key);
        if (CloseableUtils.isClosed(o)) {
            return null;
        }
        return (V) o;
    }

    @Override
    public V put(K key, V value) {
        return innerMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return innerMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        innerMap.putAll(m);
    }

    @Override
    public void clear() {
        innerMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return CloseableUtils.filterMap(innerMap).keySet();
    }

    @Override
    public Collection<V> values() {
        return CloseableUtils.filterMap(innerMap).values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return CloseableUtils.filterMap(innerMap).entrySet();
    }
}
