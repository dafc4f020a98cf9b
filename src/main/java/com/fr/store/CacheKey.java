package com.fr.store;

/**
 * The expiry record of a stored state: it expires when it has not been read for longer than its
 * expire time; each read ({@link #update()}) starts the time again.
 */
public class CacheKey {

    private long expire;
    /**
     * Volatile so that an update() on one thread is seen by the expiry check on another.
     */
    private volatile long lastTime;

    /**
     * @param expire   过期时间 单位ms
     * @param lastTime 保存时间 单位ms
     */
    public CacheKey(long expire, long lastTime) {
        this.expire = expire;
        this.lastTime = lastTime;
    }

    public boolean isExpire() {
        // Strictly greater: a key read exactly expire ms ago is still live.
        return System.currentTimeMillis() - lastTime > expire;
    }

    public void update() {
        this.lastTime = System.currentTimeMillis();
    }
}
