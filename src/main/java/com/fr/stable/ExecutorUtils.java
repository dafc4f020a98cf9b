package com.fr.stable;

import com.fr.log.FRLoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Background runs of tasks.
 */
public class ExecutorUtils {

    /**
     * Cached pool: each task gets a thread for its whole series, so no task waits behind another's
     * retries.
     */
    private static final ExecutorService REPEATABLE_POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FR-RepeatableTask");
            // Daemon threads, so a task still retrying never keeps the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorUtils() {
    }

    /**
     * Runs the task in the background again and again until a run succeeds or the task expires. A
     * run that throws is logged and counts as failed.
     *
     * @return the future of the whole series, true when a run succeeded
     */
    public static Future<Boolean> addRepeatableTask(final Task task) {
        return REPEATABLE_POOL.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No pause here; without one inside the task, runs follow back to back.
                while (!task.isExpired()) {
                    try {
                        if (task.execute()) {
                            return true;
                        }
                    } catch (Throwable e) {
                        // A throwing run counts as failed and the loop carries on.
                        FRLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
                return false;
            }
        });
    }
}
