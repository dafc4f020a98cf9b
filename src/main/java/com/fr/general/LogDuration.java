package com.fr.general;

import java.util.HashMap;
import java.util.Map;

/**
 * One logged session of work (e.g. a template run): its prefix names the work in error records,
 * its parameters (ip, username, userrole, browser, ...) go into the records made during it.
 */
public class LogDuration {

    private final String durationPrefix;
    private final Map durationParameters;

    public LogDuration(String durationPrefix, Map durationParameters) {
        this.durationPrefix = durationPrefix;
        // The map is copied, so later changes to the caller's map do not reach the records; null
        // gives an empty map.
        this.durationParameters = durationParameters == null ? new HashMap() : new HashMap(durationParameters);
    }

    public String getDurationPrefix() {
        return durationPrefix;
    }

    public Map durationParameters() {
        // Returns the held map itself, so changes made through it show in later records.
        return durationParameters;
    }
}
