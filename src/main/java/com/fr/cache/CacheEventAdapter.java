package com.fr.cache;

/**
 * Listener of an FRCache; override what is needed.
 */
public abstract class CacheEventAdapter {

    /**
     * An entry was taken out to make room.
     */
    public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
    }

    /**
     * An entry outlived its time to live or idle time.
     */
    public void notifyElementExpired(FRCache cache, Unity element) {
    }

    /**
     * The cache is being disposed; its store still holds the entries.
     */
    public void dispose() {
    }
}
