package com.fr.store;

import com.fr.serialization.Serializer;

/**
 * Services come from StateHubManager.applyForService, which sets the name and storage before
 * returning.
 */
public interface StateHubService extends StorageAware, ServiceNameAware, MonitorSupport {

    <T> void put(String param, T value, Serializer<T> serializer) throws Exception;

    <T> T get(String param, Serializer<T> serializer) throws Exception;

    /**
     * store the object under the given param.
     */
    void put(String param, Object object) throws Exception;

    <T> void put(String param, T value, Serializer<T> serializer, int timeout) throws Exception;

    /**
     * The timeout is an int here while Store takes a long; its unit is left to the implementation.
     */
    void put(String param, Object object, int timeout) throws Exception;

    /**
     * delete the object
     */
    void delete(String param) throws Exception;

    /**
     * return the object stored under the given param.
     */
    <T> T get(String param) throws Exception;
}
