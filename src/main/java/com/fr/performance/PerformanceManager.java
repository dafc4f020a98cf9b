/*
 * Gives the performance recorder. This is the one a plugin registered with ExtraClassManager under
 * PerformanceRecorder.MARK_STRING, and otherwise a built-in recorder that logs at debug level. The
 * built-in one keeps a map per thread from data set name to start time. A begin records the time,
 * and the matching end removes it and logs the elapsed milliseconds. clearThreadLocal drops the
 * whole map of the calling thread.
 */
package com.fr.performance;

import com.fr.log.FRLoggerFactory;
import com.fr.plugin.ExtraClassManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the performance recorder: a plugin's, when one is installed, and otherwise one that only
 * logs at debug level how long each data set took to load in the current thread.
 */
public abstract class PerformanceManager {

    /**
     * One instance is shared by every thread; its timing state is kept apart per thread by the
     * ThreadLocal.
     */
    private static final PerformanceRecorder DEFAULT = new TimeLogRecorder();

    /**
     * @return whether a plugin records performance; only then are the counts of a data set
     * worked out
     */
    public static boolean isUsePerformanceRecorder() {
        // The check asks without a default, so the built-in recorder never makes this true.
        return ExtraClassManager.getInstance().getSingle(PerformanceRecorder.MARK_STRING) != null;
    }

    public static PerformanceRecorder getRecorder() {
        return ExtraClassManager.getInstance().getSingle(PerformanceRecorder.MARK_STRING, DEFAULT);
    }

    public static void clearThreadLocal() {
        getRecorder().clearThreadLocal();
    }

    private static class TimeLogRecorder implements PerformanceRecorder {
        /**
         * Each thread gets its own map on first use, so loads in different threads never mix.
         * Beginning the same name twice in one thread overwrites the first start time.
         */
        private final ThreadLocal<Map<String, Long>> begins = new ThreadLocal<Map<String, Long>>() {
            @Override
            protected Map<String, Long> initialValue() {
                return new HashMap<String, Long>();
            }
        };

        @Override
        public int currentAPILevel() {
            return 1;
        }

        @Override
        public int layerIndex() {
            return 0;
        }

        @Override
        public void beginDataSourceRecord(String dsName) {
            begins.get().put(dsName, System.currentTimeMillis());
        }

        @Override
        public void endDataSourceRecord(String dsName) {
            // remove means an end with no begin, or a second end, logs nothing.
            Long begin = begins.get().remove(dsName);
            if (begin != null) {
                FRLoggerFactory.getLogger().debug("Data set " + dsName + " loaded in " + (System.currentTimeMillis() - begin) + "ms");
            }
        }

        @Override
        public void recordSqlExecuteTime(String dsName, long nanos) {
            FRLoggerFactory.getLogger().debug("Data set " + dsName + " executed in " + nanos + "ns");
        }

        @Override
        public void recordDataModelColCount(String dsName, int count) {
            FRLoggerFactory.getLogger().debug("Data set " + dsName + " has " + count + " columns");
        }

        @Override
        public void recordDataModelRowCount(String dsName, int count) {
            FRLoggerFactory.getLogger().debug("Data set " + dsName + " has " + count + " rows");
        }

        @Override
        public void clearThreadLocal() {
            // Dropping the map from the thread means starts that were never ended do not stay with
            // a thread that is reused.
            begins.remove();
        }
    }
}
