/*
 * Resets per-thread state left by a request: calculator parameters and namespace, the logger
 * session, and performance data.
 */
package com.fr.web.utils;

import com.fr.log.FRLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;

public class ThreadLocalUtils {

    public static void clear() {
        clearCalculator();
        PerformanceManager.clearThreadLocal();
        // Runs after the performance reset and releases the logger session and namespace a second
        // time.
        clearOther();
    }

    private static void clearCalculator() {
        Calculator.clearThreadSavedParameter();
        FRLoggerFactory.getLogger().releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }

    private static void clearOther() {
        FRLoggerFactory.getLogger().releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }
}
