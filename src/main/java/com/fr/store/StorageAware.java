package com.fr.store;

/**
 * Something that keeps its states in a {@link Store}.
 */
public interface StorageAware {

    /**
     * Hands over the store the object keeps its states in.
     */
    void setStorage(Store store);
}
