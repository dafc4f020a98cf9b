/*
 * Memoizes calls on a wrapped target as a dynamic-proxy handler, keyed by method and argument
 * values, and reuses a result while the key was last stored less than intervalMsec ago. invoke
 * builds a CacheKey, getResult reads the cache under the lock or calls the target, and cache then
 * stores the result with a fresh timestamp. resultCache and timeMap are kept in step under one
 * lock. When withParam is false, calls with arguments bypass the cache entirely. When it is true,
 * a task on a shared executor purges stale entries.
 */
package com.fr.performance.cache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CacheResultInvocationHandler implements InvocationHandler {

    /**
     * Sentinel stored in place of a null result, so a cached null is returned as a hit instead of
     * being read as a miss and re-executed.
     */
    private final static Object NULL = new Object();
    /**
     * Static, so every handler instance schedules its purge task on the same pool of processor
     * count plus one threads.
     */
    private static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() + 1);

    private final Object oriObj;
    // lock for resultCache and timeMap
    private final Object lock = new Object();
    private final long intervalMsec;
    private final boolean cacheWithParam;

    // map : cache-key -> object
    private final Map<CacheKey, Object> resultCache = new HashMap<CacheKey, Object>();
    // map : cache-key -> time-mesc
    private final Map<CacheKey, Long> timeMap = new HashMap<CacheKey, Long>();

    public CacheResultInvocationHandler(Object originalObj, long intervalMsec, boolean withParam) {
        this.oriObj = originalObj;
        this.intervalMsec = intervalMsec;
        this.cacheWithParam = withParam;
        if (withParam) {
            // Purges run every five intervals, first after five intervals; with intervalMsec 1000
            // a purge every 5000 ms drops entries older than 1000 ms.
            executor.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    clearOvertimeCache();
                }
            }, this.intervalMsec * 5, this.intervalMsec * 5, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Without parameter caching, any call with arguments goes straight to the target; only
            // calls with null or empty args are cached.
            if (!cacheWithParam) {
                if (args != null && args.length != 0) {
                    return method.invoke(oriObj, args);
                }
            }

            CacheKey key = new CacheKey(method, args);
            Object result = getResult(key, method, args);
            // Runs after hits too, so each call resets the key's timestamp and a key called at
            // least once per interval keeps its cached value.
            cache(result, key);
            return result;
        } catch (InvocationTargetException e) {
            // The proxy's caller gets the target's own exception.
            throw e.getTargetException();
        }
    }

    private Object getResult(CacheKey key, Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        Object result = null;
        // Taken before the lock, so a thread delayed waiting for the lock compares against an
        // earlier time.
        Long now = System.currentTimeMillis();
        synchronized (lock) {
            if (isContinuousCalling(key, now)) {
                result = getCacheResult(key);
            }
        }

        // A miss (no entry or entry too old) calls the target outside the lock, so slow targets do
        // not block other keys.
        if (result == null) {
            result = getExecuteResult(method, args);
        }

        // Turns the sentinel back into null for the caller.
        if (NULL.equals(result)) {
            return null;
        }
        return result;
    }

    private void clearOvertimeCache() {
        synchronized (lock) {
            Long now = System.currentTimeMillis();
            Iterator<Map.Entry<CacheKey, Long>> iterator = timeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<CacheKey, Long> entry = iterator.next();
                CacheKey key = entry.getKey();
                Long value = entry.getValue();
                // Stale means older than one interval, the same limit getResult uses for hits.
                if (now - value > this.intervalMsec) {
                    iterator.remove();
                    // Removed from both maps together, inside the lock, so they keep the same key
                    // set.
                    resultCache.remove(key);
                }
            }
        }
    }

    private void cache(Object result, CacheKey key) {
        if (result == null) {
            result = NULL;
        }

        synchronized (lock) {
            resultCache.put(key, result);
            timeMap.put(key, System.currentTimeMillis());
        }
    }

    private Object getExecuteResult(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        return method.invoke(oriObj, args);
    }

    private Object getCacheResult(CacheKey key) {
        return resultCache.get(key);
    }

    /**
     * True when the key was stored less than intervalMsec ago; with interval 1000 and store at
     * 5000, a call at 5999 hits and one at 6000 misses.
     */
    private boolean isContinuousCalling(CacheKey key, Long now) {
        Long last = timeMap.get(key);
        if (last == null) {
            return false;
        }
        if (now - last < intervalMsec) {
            return true;
        }
        return false;
    }

    /**
     * Identifies a call by its Method plus a list copy of its arguments; null args and an empty
     * array yield equal keys.
     */
    private static class CacheKey {

        private Method method;
        private List<Object> args = new ArrayList<Object>();

        public CacheKey(Method method, Object[] args) {
            if (method == null) {
                throw new RuntimeException("Empty invoking method.");
            }
            this.method = method;
            if (args != null) {
                Collections.addAll(this.args, args);
            }
        }

        @Override
        public boolean equals(Object other) {
            // Only exact CacheKey instances can match; subclasses compare unequal.
            if (! CacheKey.class.equals(other.getClass())) {
                return false;
            }

            CacheKey otherKey = (CacheKey)other;
            if (! this.method.equals(otherKey.method)) {
                return false;
            }
            if (this.args.size() != otherKey.args.size()) {
                return false;
            }
            // Element-wise Objects.equals, so array arguments match only when they are the same
            // array instance.
            for (int i = 0; i < this.args.size(); i++) {
                if (!Objects.equals(this.args.get(i), otherKey.args.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Uses the method alone; equal keys always share a method, so this agrees with equals,
            // while different arguments to one method share a hash.
            return this.method.hashCode();
        }

    }

}
