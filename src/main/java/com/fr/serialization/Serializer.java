package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes objects of one kind to a stream and reads them back.
 */
public interface Serializer<T> {

    void serialize(T instance, OutputStream output) throws Exception;

    /**
     * This reads back what serialize wrote, so the two must agree on the format.
     */
    T deserialize(InputStream input) throws Exception;
}
