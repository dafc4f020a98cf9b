package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were first put.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Insertion order: putting a key again keeps its first position.
     */
    public ListMap() {
        super();
    }
}
