/*
 * Keeps an FRCache's entries in a map ordered by access, so its front holds the least recently
 * used entry. Each method locks the store.
 */
package com.fr.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The entries of an FRCache, least recently used first.
 */
public class MemoryStore {

    /**
     * The final true orders by access: each get or put moves the key to the end, which lets
     * removeEldest take the first entry.
     */
    private final LinkedHashMap<Object, Unity> map = new LinkedHashMap<Object, Unity>(16, 0.75f, true);

    MemoryStore() {
    }

    public synchronized Object[] getKeyArray() {
        return map.keySet().toArray();
    }

    public synchronized Unity get(Object key) {
        return map.get(key);
    }

    synchronized void put(Unity unity) {
        map.put(unity.getKey(), unity);
    }

    synchronized Unity remove(Object key) {
        return map.remove(key);
    }

    synchronized int size() {
        return map.size();
    }

    /**
     * Takes out the least recently used entry.
     */
    synchronized Unity removeEldest() {
        Iterator<Unity> it = map.values().iterator();
        // Throws NoSuchElementException on an empty store; FRCache calls this only while the size
        // is above a positive limit.
        Unity eldest = it.next();
        it.remove();
        return eldest;
    }

    synchronized void clear() {
        map.clear();
    }
}
