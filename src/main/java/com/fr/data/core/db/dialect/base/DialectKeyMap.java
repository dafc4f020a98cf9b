/*
 * Registry that one dialect uses to swap in executors for operation keys.
 */
package com.fr.data.core.db.dialect.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个方言为各个key注册的执行者.
 */
public class DialectKeyMap {

    private final Map<DialectKey<?, ?>, Executor> executors = new ConcurrentHashMap<DialectKey<?, ?>, Executor>();

    public <E extends DialectParameter, T extends Executor> void putExecutor(DialectKey<E, T> key, T executor) {
        executors.put(key, executor);
    }

    /**
     * 取key注册的执行者; 没有注册时key自己就是执行者.
     */
    @SuppressWarnings("unchecked")
    public <E extends DialectParameter, T extends Executor> T getExecutor(DialectKey<E, T> key) {
        Executor executor = executors.get(key);
        // Unregistered keys fall back to themselves. For the four shown key kinds, T is the key's
        // own base class, so the cast holds.
        return (T) (executor == null ? key : executor);
    }
}
