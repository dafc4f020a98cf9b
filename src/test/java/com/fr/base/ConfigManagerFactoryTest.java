package com.fr.base;

import org.junit.After;
import org.junit.Test;
import org.mockito.Mockito;

import static org.junit.Assert.assertSame;

public class ConfigManagerFactoryTest {

    @After
    public void tearDown() {
        ConfigManagerFactory.registerConfigManagerProxy(ConfigManagerInstanceProxy.DEFAULT);
    }

    @Test
    public void givesTheRegisteredProviderElseTheDefault() {
        assertSame(ConfigManagerProvider.DEFAULT, ConfigManagerFactory.getProviderInstance());

        final ConfigManagerProvider registered = Mockito.mock(ConfigManagerProvider.class);
        ConfigManagerFactory.registerConfigManagerProxy(new ConfigManagerInstanceProxy() {
            public ConfigManagerProvider getInstance() {
                return registered;
            }
        });
        assertSame(registered, ConfigManagerFactory.getProviderInstance());

        ConfigManagerFactory.registerConfigManagerProxy(null);
        assertSame(registered, ConfigManagerFactory.getProviderInstance());
    }
}
