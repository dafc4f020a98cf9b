/*
 * Holds the replaceable source of the configuration manager; a null proxy is ignored, and until
 * one is registered the default provider is returned.
 */
package com.fr.base;

public class ConfigManagerFactory {
    private static ConfigManagerInstanceProxy instanceProxy = ConfigManagerInstanceProxy.DEFAULT;

    public static void registerConfigManagerProxy(ConfigManagerInstanceProxy proxy) {
        if (proxy != null) {
            instanceProxy = proxy;
        }
    }

    public static ConfigManagerProvider getProviderInstance() {
        return instanceProxy.getInstance();
    }
}
