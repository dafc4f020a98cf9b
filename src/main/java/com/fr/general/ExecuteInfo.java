package com.fr.general;

/**
 * What a template record tells about one run: its parameters (as text), how long it took, the SQL
 * it ran, and the heap in use (KB) when the info was taken.
 */
public class ExecuteInfo {

    private final String parameterMapString;
    private final long executeTime;
    private final String sqlInfo;
    private final Long memory;

    public ExecuteInfo(String parameterMapString) {
        // Parameters only: time 0 and no SQL.
        this(parameterMapString, 0L, null);
    }

    public ExecuteInfo(String parameterMapString, long executeTime, String sqlInfo) {
        this.parameterMapString = parameterMapString;
        this.executeTime = executeTime;
        this.sqlInfo = sqlInfo;
        // The heap is measured when the info is built, not when the run began.
        Runtime runtime = Runtime.getRuntime();
        // Used heap in whole KB, rounded down: 3,000,000 bytes in use gives 2929.
        this.memory = (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
    }

    public String getParameterMapString() {
        return parameterMapString;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getSqlInfo() {
        return sqlInfo;
    }

    public Long getMemory() {
        return memory;
    }
}
