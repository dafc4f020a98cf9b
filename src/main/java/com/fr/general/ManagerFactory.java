package com.fr.general;

import com.fr.base.ConfigProvider;
import com.fr.cache.CacheProvider;

/**
 * Where the start registers the server's cache and settings managers, so that lower layers reach
 * them without depending on the classes that implement them.
 */
public class ManagerFactory {

    /**
     * volatile, so a provider registered on the start thread is seen by request threads without a
     * lock.
     */
    private static volatile CacheProvider cacheProvider;
    private static volatile ConfigProvider configProvider;

    private ManagerFactory() {
    }

    /**
     * A later registration replaces the earlier one.
     */
    public static void registerCacheProvider(CacheProvider provider) {
        cacheProvider = provider;
    }

    /**
     * null until a cache provider is registered.
     */
    public static CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    public static void registerConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }

    /**
     * null until a settings provider is registered.
     */
    public static ConfigProvider getConfigProvider() {
        return configProvider;
    }
}
