package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Default formats of the server.
 */
public class DefaultValues {

    /**
     * The same pattern DateUtils.string2Date tries first, so the text parses back.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new format each call, as DateFormat is not thread-safe.
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }
}
