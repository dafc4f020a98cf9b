/*
 * Gives sandbox collections a registry that pairs each element added under plugin influence with a
 * fresh numeric id, kept in both directions, plus one shared read/write lock. addWriteLockTask
 * registers the element and hands the plugin context an undo task. Under the write lock, that task
 * looks the element up by id and removes it through the subclass's innerRemove.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.log.FRLoggerFactory;
import com.fr.plugin.context.PluginContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AbstractSandboxCollection<E> {

    private final Map<Long, E> map = new ConcurrentHashMap<Long, E>();

    private final Map<E, Long> inverseMap = new ConcurrentHashMap<E, Long>();

    private AtomicLong idGenerator = new AtomicLong(0);

    private ReentrantReadWriteLock lockGroup = new ReentrantReadWriteLock();

    protected ReentrantReadWriteLock.WriteLock writeLock = lockGroup.writeLock();

    protected ReentrantReadWriteLock.ReadLock readLock = lockGroup.readLock();


    /**
     * Re-adding an element drops its old id and issues a new one, so an undo task still holding
     * the old id finds nothing and leaves the element alone. For example, ids 1 and then 2 for the
     * same element leave only 2 live.
     */
    Long comparedAndHandle(E e) {
        Long oldId = inverseMap.get(e);
        if (oldId != null) {
            map.remove(oldId);
            inverseMap.remove(e);
        }

        long newId = idGenerator.incrementAndGet();
        map.put(newId, e);
        inverseMap.put(e, newId);

        return newId;
    }

    void removePair(E e) {
        Long id = inverseMap.get(e);
        if (id != null) {
            map.remove(id);
            inverseMap.remove(e);
        }
    }

    E getByID(long id) {
        return map.get(id);
    }

    void clearPairs() {
        map.clear();
        inverseMap.clear();
    }

    // registers an undo step that removes the element again when the plugin's changes are rolled back
    protected void addWriteLockTask(final E e, PluginContext pluginContext) {
        final Long id = comparedAndHandle(e);
        pluginContext.executeRecoverable(new RemoveTask() {
            @Override
            public void undo() {
                safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
                    @Override
                    public Void execute() {
                        E old = getByID(id);
                        if (old != null) {
                            innerRemove(old);
                        }
                        return null;
                    }
                });

            }
        });
    }

    protected abstract void innerRemove(Object o);

    /**
     * Any exception from the executor is logged and turns into a null result; the lock is released
     * in every case.
     */
    protected <T> T safeLock(Lock lock, AbstractSandboxLockExecutor<T> executor) {
        try {
            lock.lock();
            return executor.execute();
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error("sandbox occurs some errors , please check it", e);
        } finally {
            lock.unlock();
        }
        return null;
    }

    protected abstract class AbstractSandboxLockExecutor<T> {
        public abstract T execute();
    }
}
