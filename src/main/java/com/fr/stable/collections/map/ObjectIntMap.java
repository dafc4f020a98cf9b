package com.fr.stable.collections.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map from (non-null) keys to int values; safe to read while another thread writes.
 */
public class ObjectIntMap<K> {

    private final Map<K, Integer> map = new ConcurrentHashMap<K, Integer>();

    /**
     * @return the value of the key, or defaultValue when there is none
     */
    public int get(K key, int defaultValue) {
        // A null key throws NullPointerException, as ConcurrentHashMap rejects null keys.
        Integer value = map.get(key);
        // An absent key and a stored defaultValue look the same.
        return value == null ? defaultValue : value;
    }

    public void put(K key, int value) {
        map.put(key, value);
    }
}
