/*
 * Runs the given Runnable and logs any Throwable with its message instead of passing it on, so the
 * wrapper's caller never receives an exception from the wrapped task.
 */
package com.fr.license.selector;

import com.fr.log.FRLoggerFactory;

/**
 * 执行被包装的任务，任何异常只记录日志
 */
final class SafeRunnable implements Runnable {
    final Runnable runnable;

    SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            FRLoggerFactory.getLogger().error(t.getMessage(), t);
        }
    }
}
