package com.fr.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An in-memory cache holding at most the configured number of entries (0: no limit; the least
 * recently used goes first, through notifyElementRemoved) and dropping an entry that outlived its
 * time to live or idle time when it is next looked up (through notifyElementExpired).
 */
public class FRCache {

    private final CacheConfiguration configuration;
    private final MemoryStore store = new MemoryStore();
    private final RegisteredEventListeners listeners = new RegisteredEventListeners();

    public FRCache(CacheConfiguration configuration) {
        this.configuration = configuration;
    }

    public RegisteredEventListeners getCacheEventNotificationService() {
        return listeners;
    }

    /**
     * The cached value, or null when there is none or it expired.
     */
    public synchronized Object getObject(Object key) {
        Unity unity = store.get(key);
        if (unity == null) {
            return null;
        }
        // Expiry is checked only here, on lookup. An expired entry stays in the store until its
        // key is read again.
        if (unity.isExpired(configuration, System.currentTimeMillis())) {
            store.remove(key);
            for (CacheEventAdapter listener : listeners.list) {
                listener.notifyElementExpired(this, unity);
            }
            return null;
        }
        // Runs only after the expiry check, so idle time counts from the last read that returned a
        // value.
        unity.touch();
        return unity.getObjectValue();
    }

    public synchronized void put(Object key, Object value) {
        store.put(new Unity(key, value));
        int max = configuration.getMaxElementsInMemory();
        // A limit of 0 or below never evicts. Entries are dropped least recently used first, one
        // at a time, and each drop is reported to every listener.
        while (max > 0 && store.size() > max) {
            Unity eldest = store.removeEldest();
            for (CacheEventAdapter listener : listeners.list) {
                listener.notifyElementRemoved(this, eldest);
            }
        }
    }

    public MemoryStore getStore() {
        return store;
    }

    /**
     * Lets the listeners see the entries a last time, then empties the cache.
     */
    public synchronized void dispose() {
        // Listeners run before the clear, so they can still reach the entries through getStore.
        for (CacheEventAdapter listener : listeners.list) {
            listener.dispose();
        }
        store.clear();
    }

    /**
     * The listeners of one cache.
     */
    public static class RegisteredEventListeners {
        /**
         * Copy-on-write, so a listener can be registered while a notification loop is iterating.
         */
        private final List<CacheEventAdapter> list = new CopyOnWriteArrayList<CacheEventAdapter>();

        public void registerListener(CacheEventAdapter listener) {
            list.add(listener);
        }
    }
}
