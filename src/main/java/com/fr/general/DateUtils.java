package com.fr.general;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates to and from text.
 */
public class DateUtils {

    /**
     * The first pattern that uses the whole text wins, so the longer forms come before their
     * shorter ones.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            "yyyy.MM.dd.HH.mm.ss", "yyyy.MM.dd", "yyyyMMddHHmmss", "yyyyMMdd"
    };

    private DateUtils() {
    }

    public static String getDate2Str(String pattern, Date date) {
        // A new format on each call, as SimpleDateFormat is not thread-safe; date must not be
        // null.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads a date in one of the usual forms (yyyy-MM-dd[ HH:mm[:ss]], the same with '/',
     * yyyy.MM.dd[.HH.mm.ss], yyyyMMdd[HHmmss]); the longest form that matches the whole text wins.
     *
     * @param returnNull whether text that is no date gives null; otherwise it gives the current date
     */
    public static Date string2Date(String str, boolean returnNull) {
        if (str != null) {
            String text = str.trim();
            for (String pattern : PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // Non-lenient, so "2020-02-30" is refused rather than rolled over to March 1.
                format.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date date = format.parse(text, pos);
                // Without the whole-text check, "2020-01-02abc" would be read by "yyyy-MM-dd".
                if (date != null && pos.getIndex() == text.length()) {
                    return date;
                }
            }
        }
        // null, blank or unmatched text all end here.
        return returnNull ? null : new Date();
    }
}
