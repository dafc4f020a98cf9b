package com.fr.cache;

/**
 * A cache operation or cache listener failed.
 */
public class CacheException extends RuntimeException {

    /**
     * Unchecked, so cache operations and listeners can throw it without declaring it.
     */
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
