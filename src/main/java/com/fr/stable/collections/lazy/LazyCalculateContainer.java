package com.fr.stable.collections.lazy;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Works out values by key so that callers asking for the same key at the same time share one
 * calculation. Nothing is kept once the calculation is done: a later call calculates again.
 */
public class LazyCalculateContainer<T> {

    private final ConcurrentMap<Object, FutureTask<T>> running = new ConcurrentHashMap<Object, FutureTask<T>>();

    /**
     * @return the value the creator made for the key, here or in a caller that was already at it
     * @throws Exception what the creator threw
     */
    public T get(Object key, final LazyValueCreator<T> creator) throws Exception {
        FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() {
                return creator.create();
            }
        });
        // Only the caller whose task entered the map runs it; the rest wait on that task.
        FutureTask<T> existing = running.putIfAbsent(key, task);
        if (existing == null) {
            try {
                // Runs the creator in this caller's thread; no pool is involved.
                task.run();
            } finally {
                // Removes only this task, so nothing is cached and the next call calculates again.
                running.remove(key, task);
            }
        } else {
            task = existing;
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // The creator's exception is rethrown as is; an Error cause stays inside
            // ExecutionException.
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
