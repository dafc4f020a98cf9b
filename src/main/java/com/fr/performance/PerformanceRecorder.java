package com.fr.performance;

import com.fr.stable.fun.mark.Immutable;

/**
 * Records what loading a data set costs; a performance plugin supplies one under the tag
 * "PerformanceRecorder".
 */
public interface PerformanceRecorder extends Immutable {

    /**
     * The tag a performance plugin registers its recorder under. It must match the tag named in
     * the interface comment.
     */
    String MARK_STRING = "PerformanceRecorder";

    void beginDataSourceRecord(String dsName);

    void endDataSourceRecord(String dsName);

    /**
     * nanos is a duration in nanoseconds, recorded for the data set named dsName.
     */
    void recordSqlExecuteTime(String dsName, long nanos);

    void recordDataModelColCount(String dsName, int count);

    void recordDataModelRowCount(String dsName, int count);

    /**
     * Drops what the recorder keeps for the current thread, at the end of a request.
     */
    void clearThreadLocal();
}
