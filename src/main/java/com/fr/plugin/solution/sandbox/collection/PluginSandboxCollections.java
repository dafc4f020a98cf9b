/*
 * Creates sandbox Map, Set and List instances, handing them out only through the standard
 * collection interfaces.
 */
package com.fr.plugin.solution.sandbox.collection;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginSandboxCollections {

    public static <K, V> Map<K, V> newSandboxMap() {
        return new DefaultSandboxMap<K, V>();
    }

    public static <E> Set<E> newSandboxSet() {
        return new DefaultSandboxSet<E>();
    }

    public static <E> List<E> newSandboxList() {
        return new DefaultSandboxList<E>();
    }

}
