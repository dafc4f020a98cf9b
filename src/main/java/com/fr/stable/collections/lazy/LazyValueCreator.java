package com.fr.stable.collections.lazy;

/**
 * Works out a value when it is first asked for.
 */
public interface LazyValueCreator<T> {

    /**
     * Runs in a caller's thread and may run again for the same key.
     */
    T create();
}
