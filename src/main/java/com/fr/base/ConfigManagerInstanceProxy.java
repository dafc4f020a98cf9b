/*
 * Supplies the configuration manager; DEFAULT always returns the provider's own shared DEFAULT
 * instance.
 */
package com.fr.base;

public interface ConfigManagerInstanceProxy {
    ConfigManagerInstanceProxy DEFAULT = new ConfigManagerInstanceProxy() {
        @Override
        public ConfigManagerProvider getInstance() {
            return ConfigManagerProvider.DEFAULT;
        }
    };

    ConfigManagerProvider getInstance();
}
