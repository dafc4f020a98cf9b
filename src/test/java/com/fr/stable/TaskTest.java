/*
 * Tests repeatable tasks run through ExecutorUtils. A task runs again until doExecute returns
 * true, and an exception counts as one failed run rather than ending the task. A task given a run
 * limit stops once that many runs are used up. CountingListener counts callbacks with atomic
 * counters, as the callbacks may come from the executor's thread.
 */
package com.fr.stable;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskTest {

    private static class CountingListener implements ExecuteListener {
        final AtomicInteger before = new AtomicInteger();
        final AtomicInteger succeed = new AtomicInteger();
        final AtomicInteger expire = new AtomicInteger();

        public void before(Task task) {
            before.incrementAndGet();
        }

        public void succeed(Task task) {
            succeed.incrementAndGet();
        }

        public void expire(Task task) {
            expire.incrementAndGet();
        }
    }

    @Test
    public void repeatsUntilARunSucceeds() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        CountingListener listener = new CountingListener();
        // Run 1 returns false, run 2 throws, and run 3 returns true, so success comes on the third
        // run.
        Task task = new Task(10L) {
            @Override
            protected boolean doExecute() throws Throwable {
                if (runs.incrementAndGet() == 2) {
                    throw new IllegalStateException("a failing run is retried");
                }
                return runs.get() == 3;
            }
        }.registerListener(listener);

        // The future yields true once a run succeeds.
        assertTrue(ExecutorUtils.addRepeatableTask(task).get(10, TimeUnit.SECONDS));
        assertEquals(3, runs.get());
        // before fires for every run, including the one that threw, while succeed fires only once.
        assertEquals(3, listener.before.get());
        assertEquals(1, listener.succeed.get());
        assertEquals(0, listener.expire.get());
    }

    @Test
    public void stopsWhenItsRunsAreUsedUp() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        CountingListener listener = new CountingListener();
        // Never succeeds, so it ends after four runs.
        Task task = new Task(0L, 4) {
            @Override
            protected boolean doExecute() {
                runs.incrementAndGet();
                return false;
            }
        }.registerListener(listener);

        // The future yields false when the runs run out without success.
        assertFalse(ExecutorUtils.addRepeatableTask(task).get(10, TimeUnit.SECONDS));
        assertEquals(4, runs.get());
        assertEquals(0, listener.succeed.get());
        // expire fires at least once when the task gives up.
        assertTrue(listener.expire.get() >= 1);
    }
}
