package com.fr.store;

/**
 * Something that holds states with a time limit and clears the expired ones.
 */
public interface StateProcessor {

    /**
     * removes the states whose time is up
     */
    void removeExpireState();
}
