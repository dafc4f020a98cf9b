package com.fr.json.helper;

import com.fr.json.JSONException;

/**
 * Writes one kind of value as JSON text.
 */
public interface ToStringHelper<T> {

    /**
     * Throws JSONException when the content cannot be written as JSON text.
     */
    String toString(T content) throws JSONException;
}
