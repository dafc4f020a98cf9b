package com.fr.base;

/**
 * An env that cannot be used (e.g. a path that is not a WEB-INF folder).
 */
public class EnvException extends Exception {

    /**
     * Only the message is kept: no cause is chained.
     */
    public EnvException(String message) {
        super(message);
    }
}
