package com.fr.types;

/**
 * Gives a value when asked, e.g. attachment content made on demand.
 */
public interface ValueGetter<T> {

    /**
     * Returns the value, which may be made only at this call.
     */
    T getValue();
}
