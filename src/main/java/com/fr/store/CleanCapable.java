package com.fr.store;

/**
 * Something that holds resources (threads, states) to release.
 */
public interface CleanCapable {

    /**
     * Releases the threads and states this object holds.
     */
    void clean();
}
