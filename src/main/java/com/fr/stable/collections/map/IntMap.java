package com.fr.stable.collections.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map from int keys to values; safe to read while another thread writes.
 */
public class IntMap<V> {

    private final Map<Integer, V> map = new ConcurrentHashMap<Integer, V>();

    /**
     * @return the value of the key, or null
     */
    public V get(int key) {
        return map.get(key);
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public void put(int key, V value) {
        // ConcurrentHashMap rejects null values, so null means removal and get then gives null.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
