package com.fr.stable.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Finds class path resources and classes through, in turn, the thread's context class loader, the
 * loader of the given class, this class's loader and the system loader. Resource names may start
 * with '/'.
 */
public class ResourceLoader {

    private ResourceLoader() {
    }

    private static List<ClassLoader> loaders(Class<?> clazz) {
        // A linked set keeps the search order and asks a loader that comes from several sources
        // only once.
        Set<ClassLoader> set = new LinkedHashSet<ClassLoader>();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            set.add(context);
        }
        // A class of the bootstrap loader has a null loader and adds nothing.
        if (clazz != null && clazz.getClassLoader() != null) {
            set.add(clazz.getClassLoader());
        }
        if (ResourceLoader.class.getClassLoader() != null) {
            set.add(ResourceLoader.class.getClassLoader());
        }
        // The system loader is always asked, last unless it already came in earlier.
        set.add(ClassLoader.getSystemClassLoader());
        return new ArrayList<ClassLoader>(set);
    }

    private static String strip(String name) {
        // Strips only one leading '/', since class loader names never start with one.
        return name != null && name.startsWith("/") ? name.substring(1) : name;
    }

    /**
     * @return the resource's URL, or null
     */
    public static URL getResource(String name, Class<?> clazz) {
        if (name == null) {
            return null;
        }
        // The first loader with a match wins; later ones are not asked.
        for (ClassLoader loader : loaders(clazz)) {
            URL url = loader.getResource(strip(name));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * @return the resource's content, or null
     */
    public static InputStream getResourceAsStream(String name, Class<?> clazz) {
        if (name == null) {
            return null;
        }
        for (ClassLoader loader : loaders(clazz)) {
            // The caller is left to close the returned stream.
            InputStream in = loader.getResourceAsStream(strip(name));
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /**
     * @return every resource of the name, over all the loaders, without repeats
     */
    public static Enumeration<URL> getResources(String name, Class<?> clazz) throws IOException {
        // The set drops a URL found by more than one loader and keeps the order in which URLs were
        // first found.
        Set<URL> urls = new LinkedHashSet<URL>();
        for (ClassLoader loader : loaders(clazz)) {
            urls.addAll(Collections.list(loader.getResources(strip(name))));
        }
        return Collections.enumeration(urls);
    }

    /**
     * Finds the bundle for the locale, falling back to the locale's language and then to the base
     * bundle (never to the JVM's default locale).
     *
     * @param name base name, e.g. "com/fr/general/locale/fr"
     * @return the bundle, or null when there is none
     */
    public static ResourceBundle getBundle(String name, Locale locale, Class<?> clazz) {
        if (name == null || locale == null) {
            return null;
        }
        // The no-fallback control keeps the JVM's default locale out of the search.
        ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
        for (ClassLoader loader : loaders(clazz)) {
            try {
                // MissingResourceException means this loader has no candidate bundle, so the next
                // loader is tried.
                return ResourceBundle.getBundle(strip(name), locale, loader, control);
            } catch (MissingResourceException ignore) {
                // try the next loader
            }
        }
        return null;
    }

    /**
     * @throws ClassNotFoundException when no loader knows the class
     */
    public static Class<?> classForName(String className) throws ClassNotFoundException {
        for (ClassLoader loader : loaders(null)) {
            try {
                // Initializes the class on load; a failing static initializer is not caught and
                // ends the search.
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignore) {
                // try the next loader
            }
        }
        // Reached only when every loader failed.
        throw new ClassNotFoundException(className);
    }
}
