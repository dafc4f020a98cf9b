/*
 * Wraps a set created by reflection from a given class and hides elements that CloseableUtils
 * reports as closed. Size, iteration, arrays and containsAll read a filtered copy from
 * CloseableUtils.filterSet, and contains adds an isClosed check. Writes go straight to the inner
 * set, so closed elements stay stored until removed.
 */
package com.fr.plugin.solution.closeable;

import com.fr.plugin.basic.CloseableUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class CloseableContainedSet<E> implements Set<E> {

    private Set<E> innerSet;

    /**
     * The class needs an accessible no-argument constructor; any reflection failure is rethrown as
     * a RuntimeException carrying the same message.
     */
    public CloseableContainedSet(Class<? extends Set> setClazz) {
        try {
            this.innerSet = setClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public int size() {
        return CloseableUtils.filterSet(innerSet).size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        return innerSet.contains(o) && !CloseableUtils.isClosed(o);
    }

    @Override
    public Iterator<E> iterator() {
        return CloseableUtils.filterSet(innerSet).iterator();
    }

    @Override
    public Object[] toArray() {
        return CloseableUtils.filterSet(innerSet).toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return CloseableUtils.filterSet(innerSet).toArray(a);
    }

    @Override
    public boolean add(E e) {
        return innerSet.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return innerSet.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return CloseableUtils.filterSet(innerSet).containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return innerSet.addAll(c);
    }

    /**
     * Acts on the inner set directly, so closed elements not in c are dropped too and count
     * towards the returned flag.
     */
    @Override
    public boolean retainAll(Collection<?> c) {
        return innerSet.retainAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return innerSet.removeAll(c);
    }

    @Override
    public void clear() {
        innerSet.clear();
    }
}
