/*
 * Tracks, for each kind string, a concurrent set of address objects in one static map shared by
 * all callers. Adds take the shared read lock so they can run together. Removal takes the
 * exclusive write lock, so no add can slip into a set between its emptiness check and the deletion
 * of its kind. A kind is dropped once a removal leaves its set empty.
 */
package com.fr.web.core;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteAddressManager {
    private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private static final Lock READ = LOCK.readLock();
    private static final Lock WRITE = LOCK.writeLock();
    private static ConcurrentMap<String, Set> addressManager = new ConcurrentHashMap<String, Set>();


    public static void add(String kind, Object address) {
        READ.lock();
        try {
            Set set = Sets.newConcurrentHashSet();
            // The putIfAbsent call keeps one set per kind when two adds race. The loser uses the
            // winner's set, and its own new set is discarded.
            Set addresses = addressManager.putIfAbsent(kind,set);
            if(addresses == null){
                addresses = set;
            }
            addresses.add(address);
        } finally {
            READ.unlock();
        }
    }

    public static void remove(String kind, Object address) {
        WRITE.lock();
        try {
            Set addresses = addressManager.get(kind);
            if (addresses != null) {
                addresses.remove(address);
            }
            if (addresses == null || addresses.isEmpty()) {
                addressManager.remove(kind);
            }
        } finally {
            WRITE.unlock();
        }
    }

    public static boolean contains(String kind) {
        return addressManager.containsKey(kind);
    }

    /**
     * Returns the map's key view rather than a copy, so later adds and removes show through it.
     */
    public static Set getKeySet() {
        return addressManager.keySet();
    }

    public static int getSize() {
        return addressManager.keySet().size();
    }
}
