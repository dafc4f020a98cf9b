/*
 * A List backed by an ArrayList in which elements added or set while a plugin class is on the call
 * stack are recorded, so rolling back that plugin removes them again. Each public write builds a
 * PluginInfluenceDetector from its own call stack. Reads run under the read lock and writes under
 * the write lock through safeLock, and removals also drop the element's id pairing. Iterators work
 * on copies, and addAll at an index and retainAll are not supported.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class DefaultSandboxList<E> extends AbstractSandboxCollection<E> implements List<E> {

    private final List<E> innerList = new ArrayList<E>();

    /**
     * Without plugin influence the element is simply appended. With it, the element is appended
     * and registered for undo only if the plugin's context is found; otherwise nothing is added,
     * yet true is still returned.
     */
    private boolean add(final E e, final PluginInfluenceDetector detector) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                if (!detector.hasPluginInfluence()) {
                    return innerList.add(e);
                }

                PluginContext pluginContext = detector.getDirectContext();
                if (pluginContext != null) {
                    addToInner(e);
                    addWriteLockTask(e, pluginContext);
                }
                return true;
            }
        });
    }

    /**
     * Serves both set (replace) and add(index) (insert); returns the element replaced, if any.
     */
    private E add(final int index, final E element, final boolean replace, final PluginInfluenceDetector detector) {
        // Calls without plugin influence change the list without taking the write lock.
        if (!detector.hasPluginInfluence()) {
            // addToInner with an index always returns null, so insertion yields null while
            // replacement yields the previous element.
            return replace ? innerList.set(index, element) : addToInner(index, element);
        }

        return safeLock(writeLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                PluginContext pluginContext = detector.getDirectContext();
                E old = null;
                // If the plugin's context cannot be found, the list is left unchanged and null is
                // returned.
                if (pluginContext != null) {
                    old = replace ? innerList.set(index, element) : addToInner(index, element);
                    addWriteLockTask(element, pluginContext);
                }
                return old;
            }
        });
    }

    @Override
    public E remove(final int index) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                // Removes by position, then drops the removed element's pairing so a pending undo
                // no longer finds it.
                E result = innerList.remove(index);
                removePair(result);
                return result;
            }
        });
    }

    @Override
    public boolean remove(final Object o) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // The pairing is dropped before removal, and only the first equal occurrence
                // leaves the list.
                removePair((E) o);
                return innerList.remove(o);
            }
        });
    }

    @Override
    protected void innerRemove(Object o) {
        // Called by undo tasks while they hold the write lock; the write lock is reentrant, so
        // remove can take it again.
        remove(o);
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // Removes one occurrence of each element of c, ignores a null c, and reports true
                // whether or not anything changed.
                if (c != null) {
                    for (Object o : c) {
                        remove(o);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Object>() {
            @Override
            public Object execute() {
                clearPairs();
                innerList.clear();
                return null;
            }
        });
    }

    private void addToInner(E result) {
        innerList.add(result);
    }

    /**
     * Returns null so it fits the set-or-insert expression, which must yield the replaced element.
     */
    private E addToInner(int index, E result) {
        innerList.add(index, result);
        return null;
    }

    @Override
    public boolean add(E e) {
        return add(e, PluginInfluenceDetector.create());
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.isEmpty();
            }
        });
    }

    @Override
    public boolean contains(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.contains(o);
            }
        });
    }

    @Override
    public Iterator<E> iterator() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Iterator<E>>() {
            @Override
            public Iterator<E> execute() {
                // Iterates over a snapshot copy, so later changes do not affect it and its remove
                // does not touch this list.
                return new LinkedList<E>(innerList).iterator();
            }
        });
    }

    @Override
    public Object[] toArray() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Object[]>() {
            @Override
            public Object[] execute() {
                return innerList.toArray();
            }
        });
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<T[]>() {
            @Override
            public T[] execute() {
                return innerList.toArray(a);
            }
        });
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.containsAll(c);
            }
        });
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                if (c == null) {
                    return false;
                }

                // One detector serves every element, since all come from the same call stack, and
                // all are added under the one write lock.
                PluginInfluenceDetector detector = PluginInfluenceDetector.create();
                for (E e : c) {
                    add(e, detector);
                }
                return true;
            }
        });
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public E get(final int index) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                return innerList.get(index);
            }
        });

    }

    @Override
    public E set(final int index, final E element) {
        // Returns the replaced element. Under plugin influence the new element is registered for
        // undo, and undo removes it rather than restoring the old one, leaving the list one
        // shorter.
        return add(index, element, true, PluginInfluenceDetector.create());
    }

    @Override
    public void add(final int index, final E element) {
        add(index, element, false, PluginInfluenceDetector.create());
    }

    @Override
    public int indexOf(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.indexOf(o);
            }
        });
    }

    @Override
    public int lastIndexOf(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.lastIndexOf(o);
            }
        });
    }

    @Override
    public ListIterator<E> listIterator() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<ListIterator<E>>() {
            @Override
            public ListIterator<E> execute() {
                // Like iterator, works on a copy, so set and add through it change only the copy.
                return new ArrayList<E>(innerList).listIterator();
            }
        });
    }

    @Override
    public ListIterator<E> listIterator(final int index) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<ListIterator<E>>() {
            @Override
            public ListIterator<E> execute() {
                return new ArrayList<E>(innerList).listIterator(index);
            }
        });
    }

    @Override
    public List<E> subList(final int fromIndex, final int toIndex) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<List<E>>() {
            @Override
            public List<E> execute() {
                // Returns a view backed by the inner list rather than a copy, unlike the
                // iterators.
                return innerList.subList(fromIndex, toIndex);
            }
        });
    }
}
