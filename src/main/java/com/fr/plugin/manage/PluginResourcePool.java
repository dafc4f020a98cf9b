/*
 * Offers the ClassLoader lookups (one resource, its stream, all matches, a resource bundle, a
 * class by name) so that classes and files shipped inside plugins can be found through the
 * plugins' loaders.
 */
package com.fr.plugin.manage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Classes and resources reached through the plugins' class loaders.
 */
public interface PluginResourcePool {

    URL getResource(String name);

    InputStream getResourceAsStream(String name);

    Enumeration<URL> getResources(String name) throws IOException;

    ResourceBundle getBundle(String baseName, Locale locale);

    Class classForName(String name) throws ClassNotFoundException;
}
