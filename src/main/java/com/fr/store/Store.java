/*
 * Persists objects under a key grouped by a prefix, optionally with a Serializer and a timeout,
 * and reads or deletes them by the same prefix and key pair.
 */
package com.fr.store;

import com.fr.serialization.Serializer;

public interface Store {
    String MARK_STRING = "Store";

    void save(String prefix, String key, Object object) throws Exception;

    void save(String prefix, String key, Object object, Serializer serializer) throws Exception;

    void save(String prefix, String key, Object object, long timeout) throws Exception;

    void save(String prefix, String key, Object object, Serializer serializer, long timeout) throws Exception;

    void delete(String prefix, String key);

    Object get(String prefix, String key) throws Exception;

    Object get(String prefix, String key, Serializer serializer) throws Exception;

}
