package com.fr.general;

import java.io.Serializable;

/**
 * When the log database is cleaned: automatically or not, every how many days, and when it was
 * cleaned last.
 */
public class FRLogCleanAttr implements Serializable {

    private static final int DEFAULT_CLEAN_RATE_DAYS = 30;

    /**
     * Cleaning starts on, every 30 days; the shown class has no setter for either.
     */
    private boolean autoClean = true;
    private int frLogCleanRate = DEFAULT_CLEAN_RATE_DAYS;
    private long lastCleanTime;

    public FRLogCleanAttr(long lastCleanTime) {
        this.lastCleanTime = lastCleanTime;
    }

    public boolean isAutoClean() {
        return autoClean;
    }

    /**
     * @return days between two cleanings
     */
    public int getFrLogCleanRate() {
        return frLogCleanRate;
    }

    public long getLastCleanTime() {
        return lastCleanTime;
    }

    /**
     * Only the last clean time changes after construction.
     */
    public void setLastCleanTime(long lastCleanTime) {
        this.lastCleanTime = lastCleanTime;
    }
}
