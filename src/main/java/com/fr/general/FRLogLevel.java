/*
 * Adds DEBUG, ERROR and SEVERE levels to java.util.logging and maps levels both ways to log4j.
 * convertLevelToLog4j tests thresholds from the highest down, so any int value lands in one band.
 * convertLog4jToJava matches exact log4j constants and falls back to FINEST.
 */
package com.fr.general;

import java.util.logging.Level;

/**
 * The java.util.logging levels the logger takes, and their log4j counterparts: DEBUG, INFO,
 * ERROR, and SEVERE (the server level, always written: log4j FATAL).
 */
public class FRLogLevel extends Level {

    public static final Level DEBUG = new FRLogLevel("DEBUG", Level.FINE.intValue());
    public static final Level INFO = Level.INFO;
    /**
     * 950 lies between WARNING (900) and the standard Level.SEVERE (1000). A standard SEVERE
     * therefore maps to log4j ERROR: 1000 is below 1100 but at least 950.
     */
    public static final Level ERROR = new FRLogLevel("ERROR", 950);
    /**
     * 1100 is above the standard Level.SEVERE, so only this level and higher values become log4j
     * FATAL.
     */
    public static final Level SEVERE = new FRLogLevel("SERVER", 1100);

    protected FRLogLevel(String name, int value) {
        super(name, value);
    }

    public static org.apache.log4j.Level convertLevelToLog4j(Level level) {
        int value = level.intValue();
        // OFF is Integer.MAX_VALUE, so it must be tested before the SEVERE threshold, which it
        // would otherwise pass as FATAL.
        if (value == Level.OFF.intValue()) {
            return org.apache.log4j.Level.OFF;
        } else if (value >= SEVERE.intValue()) {
            return org.apache.log4j.Level.FATAL;
        } else if (value >= ERROR.intValue()) {
            return org.apache.log4j.Level.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return org.apache.log4j.Level.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return org.apache.log4j.Level.INFO;
        } else if (value >= DEBUG.intValue()) {
            return org.apache.log4j.Level.DEBUG;
        } else if (value == Level.ALL.intValue()) {
            return org.apache.log4j.Level.ALL;
        }
        return org.apache.log4j.Level.TRACE;
    }

    /**
     * @return null for null
     */
    public static Level convertLog4jToJava(org.apache.log4j.Level level) {
        if (level == null) {
            return null;
        }
        // FATAL comes back as this class's SEVERE (1100), not the standard one; any other value,
        // such as TRACE, gives FINEST.
        switch (level.toInt()) {
            case org.apache.log4j.Level.OFF_INT:
                return Level.OFF;
            case org.apache.log4j.Level.FATAL_INT:
                return SEVERE;
            case org.apache.log4j.Level.ERROR_INT:
                return ERROR;
            case org.apache.log4j.Level.WARN_INT:
                return Level.WARNING;
            case org.apache.log4j.Level.INFO_INT:
                return INFO;
            case org.apache.log4j.Level.DEBUG_INT:
                return DEBUG;
            case org.apache.log4j.Level.ALL_INT:
                return Level.ALL;
            default:
                return Level.FINEST;
        }
    }
}
