package com.fr.cache;

/**
 * One cached value with the times its expiry is measured from.
 */
public class Unity {

    private final Object key;
    private final Object value;
    private final long creationTime;
    /**
     * Not final: touch moves it forward on each successful read.
     */
    private long lastAccessTime;

    Unity(Object key, Object value) {
        this.key = key;
        this.value = value;
        this.creationTime = System.currentTimeMillis();
        this.lastAccessTime = creationTime;
    }

    public Object getObjectValue() {
        return value;
    }

    Object getKey() {
        return key;
    }

    void touch() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * A limit of 0 seconds means that limit does not apply.
     */
    boolean isExpired(CacheConfiguration config, long now) {
        // The 1000L factor makes the product a long. Example: 3600 seconds gives 3,600,000 ms.
        long ttl = config.getTimeToLiveSeconds() * 1000L;
        long tti = config.getTimeToIdleSeconds() * 1000L;
        // Uses strictly greater, so an entry whose age equals the limit is still live.
        return (ttl > 0 && now - creationTime > ttl) || (tti > 0 && now - lastAccessTime > tti);
    }
}
