/*
 * Maps a one-namespace key/value API onto a Store by passing serviceName as the namespace on every
 * call. setStorage must run before any put, get or delete, because storage starts null.
 * setServiceName picks the namespace those calls reach. The monitor reads counts through the
 * StorageStatistics reference kept beside the store.
 */
package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.CleanCapable;
import com.fr.store.ServiceMonitor;
import com.fr.store.StateHubService;
import com.fr.store.StorageStatistics;
import com.fr.store.Store;

public class StandardStateHubService implements StateHubService {

    private Store storage = null;
    private StorageStatistics statistics = null;
    private String serviceName;

    @Override
    public <T> void put(String key, T value, Serializer<T> serializer) throws Exception {
        storage.save(serviceName, key, value, serializer);
    }

    @Override
    public <T> T get(String key, Serializer<T> serializer) throws Exception {
        return (T)storage.get(serviceName, key, serializer);
    }

    @Override
    public void put(String key, Object value) throws Exception {
        storage.save(serviceName, key, value);
    }

    /**
     * The int expire widens to the Store's long expire, which LocalStore reads as milliseconds.
     */
    @Override
    public <T> void put(String key, T value, Serializer<T> serializer, int expire) throws Exception {
        storage.save(serviceName, key, value, serializer, expire);
    }

    @Override
    public void put(String key, Object value, int expire) throws Exception {
        storage.save(serviceName, key, value, expire);
    }

    @Override
    public void delete(String key) throws Exception {
        storage.delete(serviceName, key);
    }

    @Override
    public <T> T get(String key) throws Exception {
        return (T)storage.get(serviceName, key);
    }

    @Override
    public ServiceMonitor getMonitor() {
       // Each call builds a new monitor that reads statistics and serviceName only when queried,
       // so later setters change what it reports; with no statistics it reports 0.
       return new ServiceMonitor() {
           @Override
           public long getStateCount() {
               if(statistics == null){
                   return 0L;
               }
               return statistics.getCount(serviceName);
           }
       };
    }

    @Override
    public void setStorage(Store storage) {
        if(storage == null){
            throw new RuntimeException("storage must be not null");
        }
        // The outgoing store and statistics are cleaned before being replaced; for LocalStore that
        // interrupts its expiry thread.
        if(this.storage != null && this.storage instanceof CleanCapable){
            ((CleanCapable) this.storage).clean();
        }
        if(statistics != null && statistics instanceof CleanCapable){
            ((CleanCapable) statistics).clean();
        }
        this.storage = storage;
        // statistics changes only when the new store also implements StorageStatistics; otherwise
        // the previous reference stays.
        if(storage instanceof StorageStatistics){
            statistics = (StorageStatistics)storage;
        }
    }

    @Override
    public void setServiceName(String name) {
        this.serviceName = name;
    }


}
