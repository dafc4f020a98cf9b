package com.fr.general;

import java.io.Serializable;

/**
 * The server's logging settings; isRecordErr tells whether logged errors are also handed to the
 * RecordManager.
 */
public class LogConfig implements Serializable {

    /**
     * One shared instance for the whole server; error recording starts on.
     */
    private static final LogConfig LOG_CONFIG = new LogConfig();

    private boolean recordErr = true;

    public static LogConfig getLogConfig() {
        return LOG_CONFIG;
    }

    public boolean isRecordErr() {
        return recordErr;
    }
}
