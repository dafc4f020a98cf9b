/*
 * Wraps an ArrayList as an array value, and takes its equality, hash code and text from that list.
 * Two FArrays holding equal elements in the same order are therefore equal.
 */
package com.fr.general;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An array value of formulas and settings.
 */
public class FArray<T> {

    private final List<T> list;

    public FArray() {
        list = new ArrayList<T>();
    }

    public FArray(Collection<T> collection) {
        list = new ArrayList<T>(collection);
    }

    public void add(T element) {
        list.add(element);
    }

    public int length() {
        return list.size();
    }

    public T elementAt(int index) {
        return list.get(index);
    }

    /**
     * Only another FArray can be equal; a plain List with the same elements is not.
     */
    public boolean equals(Object obj) {
        return obj instanceof FArray && list.equals(((FArray) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return list.toString();
    }
}
