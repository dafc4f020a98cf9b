/*
 * Wraps PiracyChecker.doCheck() as a Runnable; catching Throwable also swallows Errors, so whoever
 * runs it never sees a failure.
 */
package com.fr.license.selector;

/**
 * 执行一次破解检查，忽略任何异常
 */
class PiracyCheckTask implements Runnable {
    final PiracyChecker checker;

    PiracyCheckTask(PiracyChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        try {
            checker.doCheck();
        } catch (Throwable ignore) {
        }
    }
}
