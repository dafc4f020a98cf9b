package com.fr.cache;

/**
 * Life state of a cache manager.
 */
public enum Status {
    /**
     * Declared order fixes the ordinal and compareTo, so keep any new state in its place.
     */
    STATUS_UNINITIALISED, STATUS_ALIVE, STATUS_SHUTDOWN
}
