package com.fr.store;

/**
 * Counts of what a store holds, per namespace.
 */
public interface StorageStatistics {

    /**
     * @param namespace 命名空间
     * @return the number of objects stored under the namespace
     */
    long getCount(String namespace);
}
