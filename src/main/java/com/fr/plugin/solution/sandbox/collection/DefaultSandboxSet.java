/*
 * Wraps a LinkedHashSet so that every read runs under the read lock and every write under the
 * write lock, through the base class's safeLock. When PluginInfluenceDetector finds that the
 * caller is plugin code, each element added is recorded against that plugin's context with
 * addWriteLockTask. remove, removeAll and clear drop those records with removePair or clearPairs
 * as they change the set. Reads give plain answers or copies, so callers never hold the inner set.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set where elements added from plugin code are tracked and removed again when that plugin is
 * rolled back; additions from non-plugin code stay.
 */
class DefaultSandboxSet<E> extends AbstractSandboxCollection<E> implements Set<E> {

    /**
     * Keeps insertion order, which iterator and toArray pass on to callers.
     */
    private final Set<E> innerSet = new LinkedHashSet<E>();

    /**
     * Shared by add and addAll so that a batch uses one detector. Under plugin influence with no
     * direct context nothing is added and the answer is false. Otherwise the element is tracked
     * even when the set already held it, so the plugin's rollback can take it out.
     */
    private boolean add(final E e, final PluginInfluenceDetector detector) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                if (!detector.hasPluginInfluence()) {
                    return innerSet.add(e);
                }
                PluginContext pluginContext = detector.getDirectContext();
                if (pluginContext == null) {
                    return false;
                }
                boolean added = innerSet.add(e);
                addWriteLockTask(e, pluginContext);
                return added;
            }
        });
    }

    @Override
    public boolean add(E e) {
        // A fresh detector judges the caller of this one call.
        return add(e, PluginInfluenceDetector.create());
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                boolean changed = false;
                // Created once, before the loop, so every element of the batch is put down to the
                // same caller.
                PluginInfluenceDetector detector = PluginInfluenceDetector.create();
                for (E e : c) {
                    // The |= goes on past a false, so every element is tried, and the result is
                    // true if any one of them was new.
                    changed |= add(e, detector);
                }
                return changed;
            }
        });
    }

    @Override
    public boolean remove(final Object o) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // The plugin record for the element goes with the element, so no record outlives
                // its value.
                removePair((E) o);
                return innerSet.remove(o);
            }
        });
    }

    @Override
    protected void innerRemove(Object o) {
        // Sends the base class's removal through remove, so the record and the element leave
        // together under the write lock.
        remove(o);
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                boolean changed = false;
                for (Object o : c) {
                    changed |= remove(o);
                }
                return changed;
            }
        });
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                // Records are cleared along with the elements, so none is left pointing at a
                // removed value.
                clearPairs();
                innerSet.clear();
                return null;
            }
        });
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerSet.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.contains(o);
            }
        });
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.containsAll(c);
            }
        });
    }

    /**
     * Iterates over a copy, so later changes do not affect it and its writes do not reach this set.
     */
    @Override
    public Iterator<E> iterator() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Iterator<E>>() {
            @Override
            public Iterator<E> execute() {
                // The copy is made under the read lock: later writes do not change what the
                // iterator yields, and its remove touches only the copy.
                return new LinkedHashSet<E>(innerSet).iterator();
            }
        });
    }

    @Override
    public Object[] toArray() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Object[]>() {
            @Override
            public Object[] execute() {
                return innerSet.toArray();
            }
        });
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<T[]>() {
            @Override
            public T[] execute() {
                return innerSet.toArray(a);
            }
        });
    }
}
