package com.fr.stable.fun;

import com.fr.general.LogRecordTime;
import com.fr.stable.fun.mark.Mutable;

/**
 * Receives the log records of the server, e.g. to keep them elsewhere.
 */
public interface LogProvider extends Mutable {

    /**
     * Receives one log record together with its time.
     */
    void record(LogRecordTime time);
}
