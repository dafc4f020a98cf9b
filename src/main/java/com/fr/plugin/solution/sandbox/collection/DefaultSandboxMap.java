/*
 * A Map backed by a ConcurrentHashMap. Entries put while a plugin class is on the call stack are
 * registered by key, so rolling back that plugin removes those keys again. put builds a
 * PluginInfluenceDetector from the caller's stack. Removal and clear also drop the key pairings,
 * and reads run under the read lock through safeLock.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class DefaultSandboxMap<K, V> extends AbstractSandboxCollection<K> implements Map<K, V> {

    private final Map<K, V> availableMap = new ConcurrentHashMap<K, V>();

    private V put(final K key, final V value, final PluginInfluenceDetector detector) {
        // Without plugin influence the entry is stored directly and the previous value is
        // returned.
        if (!detector.hasPluginInfluence()) {
            return putToAvailableMap(key, value);
        }

        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                PluginContext pluginContext = detector.getDirectContext();
                // If the plugin's context cannot be found, nothing is stored.
                if (pluginContext != null) {
                    putToAvailableMap(key, value);
                    addWriteLockTask(key, pluginContext);
                }
                return null;
            }
        });
        // Under plugin influence the new value is returned, not the previous one, and this holds
        // even when nothing was stored.
        return value;
    }

    /**
     * Takes the read lock, so plain puts run alongside each other and alongside reads while a
     * holder of the write lock excludes them; the ConcurrentHashMap keeps the puts themselves
     * consistent. A caller already holding the write lock may also take the read lock, so calls
     * from inside put's locked block do not block.
     */
    private V putToAvailableMap(final K key, final V value) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                return availableMap.put(key, value);
            }
        });
    }

    @Override
    public V put(K key, V value) {
        return put(key, value, PluginInfluenceDetector.create());
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> m) {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                // One detector serves every entry, since all come from the same call stack.
                PluginInfluenceDetector detector = PluginInfluenceDetector.create();
                // A null map makes the loop throw, which safeLock logs, leaving the map unchanged.
                for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
                    put(entry.getKey(), entry.getValue(), detector);
                }
                return null;
            }
        });
    }

    @Override
    public V remove(final Object key) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                // Also drops the key's pairing, so a pending undo for it no longer removes
                // anything.
                removePair((K)key);
                return availableMap.remove(key);
            }
        });
    }

    @Override
    protected void innerRemove(Object o) {
        // Used by undo tasks inside the write lock; the reentrant lock lets remove take it again.
        remove(o);
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                clearPairs();
                availableMap.clear();
                return null;
            }
        });
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return availableMap.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.isEmpty();
            }
        });
    }

    @Override
    public boolean containsKey(final Object key) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.containsKey(key);
            }
        });
    }

    @Override
    public boolean containsValue(final Object value) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.containsValue(value);
            }
        });
    }

    @Override
    public V get(final Object key) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                return availableMap.get(key);
            }
        });
    }

    @Override
    public Set<K> keySet() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Set<K>>() {
            @Override
            public Set<K> execute() {
                // Returns a live view of the backing map, readable without the lock once returned.
                return availableMap.keySet();
            }
        });
    }

    @Override
    public Collection<V> values() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Collection<V>>() {
            @Override
            public Collection<V> execute() {
                return availableMap.values();
            }
        });
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Set<Entry<K, V>>>() {
            @Override
            public Set<Entry<K, V>> execute() {
                return availableMap.entrySet();
            }
        });
    }
}
