package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.CacheKey;
import com.fr.store.CleanCapable;
import com.fr.store.StateProcessor;
import com.fr.store.StorageStatistics;
import com.fr.store.Store;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @category Store 本地实现
 */
public class LocalStore implements Store, CleanCapable, StorageStatistics {
    /**
     * Values per namespace. Inner maps are created on first save and never removed, even when
     * emptied.
     */
    private Map<String, Map<String, Object>> storage = new ConcurrentHashMap<String, Map<String, Object>>();
    /**
     * Expiry records are kept apart from values. A key saved without an expire has no record and
     * never expires. A later plain save drops any earlier record.
     */
    private Map<String, Map<String, CacheKey>> expireKeyManager = new ConcurrentHashMap<String, Map<String, CacheKey>>();
    private Thread cleanThread = new CheckStateThread(LocalStore.class.getName() + " state clean Thread");

    public LocalStore() {
        // Each instance starts its own sweep thread, which runs until clean() interrupts it.
        cleanThread.start();
    }

    /**
     * 获取保存的数量
     *
     * @param namespace 命名空间， 不能为空
     * @return 保存的内容数量
     */
    @Override
    public long getCount(String namespace) {
        Map<String, Object> map = storage.get(namespace);
        if (map == null) {
            return 0L;
        } else {
            return map.size();
        }
    }

    /**
     * 保存一个对象
     *
     * @param namespace 命名空间 不能为空
     * @param key       对象的key 不能为空
     * @param value     对象 不能为null
     */
    @Override
    public void save(String namespace, String key, Object value) {
        Map<String, Object> map = storage.get(namespace);
        if (map == null) {
            // This is a double-checked creation under the lock, so two first saves to one
            // namespace cannot each install a map and lose an entry. The put also stays inside the
            // lock.
            synchronized (this) {
                Map<String, Object> map1 = storage.get(namespace);
                if (map1 == null) {
                    map1 = new ConcurrentHashMap<String, Object>();
                    storage.put(namespace, map1);
                }
                map1.put(key, value);
            }
        } else {
            map.put(key, value);
        }
        Map<String, CacheKey> expireMap = expireKeyManager.get(namespace);
        if (expireMap != null) {
            expireMap.remove(key);
        }
    }

    /**
     * 保存一个数据
     *
     * @param namespace  命名空间 不能为空
     * @param key        对象的key 不能为空
     * @param value      对象 不能为null
     * @param serializer 对象的系列化方式
     */
    @Override
    public void save(String namespace, String key, Object value, Serializer serializer) {
        this.save(namespace, key, value);
    }

    /**
     * 保存一个对象
     *
     * @param namespace 命名空间 不能为空
     * @param key       对象的key 不能为空
     * @param value     对象 不能为null
     * @param expire    过期时间 单位ms
     */
    @Override
    public void save(String namespace, String key, Object value, long expire) {
        // The value is stored before its expiry record, so a get between the two steps sees the
        // value with no expiry.
        this.save(namespace, key, value);
        Map<String, CacheKey> map = expireKeyManager.get(namespace);
        if (map == null) {
            synchronized (this) {
                Map<String, CacheKey> map1 = expireKeyManager.get(namespace);
                if (map1 == null) {
                    map1 = new ConcurrentHashMap<String, CacheKey>();
                    expireKeyManager.put(namespace, map1);
                }
                // The record holds the expire duration in ms and the save time.
                map1.put(key, new CacheKey(expire, System.currentTimeMillis()));
            }
        } else {
            map.put(key, new CacheKey(expire, System.currentTimeMillis()));
        }
    }

    /**
     * 保存一个数据
     *
     * @param namespace  命名空间 不能为空
     * @param key        对象的key 不能为空
     * @param value      对象 不能为null
     * @param serializer 对象的系列化方式
     * @param expire     过期时间 单位ms
     */
    @Override
    public void save(String namespace, String key, Object value, Serializer serializer, long expire) {
        this.save(namespace, key, value, expire);
    }

    /**
     * 删除一个对象
     *
     * @param namespace 命名空间 不能为空
     * @param key       对象的key
     */
    @Override
    public void delete(String namespace, String key) {
        Map<String, Object> map = storage.get(namespace);
        if (map != null) {
            map.remove(key);
        }
        Map<String, CacheKey> map1 = expireKeyManager.get(namespace);
        if (map1 != null) {
            map1.remove(key);
        }
    }

    /**
     * 获取一个对象
     *
     * @param namespace 命名空间 不能为空
     * @param key       对象的key
     * @return 对象
     */
    @Override
    public Object get(String namespace, String key) {
        // Expiry is checked before storage, so an expired entry reads as null while its value
        // stays stored until the sweep deletes it.
        Map<String, CacheKey> map = expireKeyManager.get(namespace);
        if (map != null) {
            CacheKey cacheKey = map.get(key);
            if (cacheKey != null) {
                if (cacheKey.isExpire()) {
                    return null;
                } else {
                    cacheKey.update();
                }
            }
        }
        Map<String, Object> map1 = storage.get(namespace);
        if (map1 == null) {
            return null;
        }
        return map1.get(key);
    }

    /**
     * 获取一个对象
     *
     * @param namespace  命名空间 不能为空
     * @param key        对象的key
     * @param serializer 对象的系列化方式
     * @return 对象
     */
    @Override
    public Object get(String namespace, String key, Serializer serializer) {
        return this.get(namespace, key);
    }

    @Override
    public void clean() {
        // This stops the sweep thread. Afterwards, expired entries are only hidden by get and are
        // no longer removed.
        if (!cleanThread.isInterrupted()) {
            cleanThread.interrupt();
        }
    }

    private class UniqueKey {
        String namespace;
        String key;

        public UniqueKey(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }
    }

    private class CheckStateThread extends Thread implements StateProcessor {
        /**
         * 1000 * 60 * 5 = 300000 ms between sweeps.
         */
        private static final int  FIVE_MINUTE = 1000 * 60 * 5;

        public CheckStateThread(String name) {
            super(name);
        }

        public void removeExpireState() {
            // Keys are collected in one pass and deleted in a second pass.
            List<UniqueKey> list = new LinkedList<UniqueKey>();
            Set<Map.Entry<String, Map<String, CacheKey>>> entrySet = expireKeyManager.entrySet();
            for (Map.Entry<String, Map<String, CacheKey>> entry : entrySet) {
                String namespace = entry.getKey();

                Set<Map.Entry<String, CacheKey>> entrySet1 = entry.getValue().entrySet();
                for (Map.Entry<String, CacheKey> entry1 : entrySet1) {
                    if (entry1.getValue().isExpire()) {
                        list.add(new UniqueKey(namespace, entry1.getKey()));
                    }
                }
            }

            for (UniqueKey uniqueKey : list) {
                // This removes both the value and its expiry record.
                LocalStore.this.delete(uniqueKey.namespace, uniqueKey.key);
            }
        }

        @Override
        public void run() {
            while (true) {
                // An interrupt during a sweep keeps the flag set, so the next sleep throws and
                // ends the loop. Any other Throwable is swallowed so the thread keeps sweeping.
                try {
                    Thread.sleep(FIVE_MINUTE);
                    removeExpireState();
                } catch (InterruptedException e) {
                    break;
                } catch (Throwable e) {

                }
            }
        }
    }
}
