/*
 * Supplies the preset format patterns offered for each format category, maps localized category
 * labels to the integer codes in FormatContents and back, and builds Format objects and preview
 * strings from a category code plus a pattern. One lazily created instance holds the labels and
 * pattern arrays, and FormatMap fetches that same instance through getInstance() while
 * createJSONArray builds one JSON object per category. getFormatValue and getFormat treat codes 1
 * to 4 as numeric and 5 and 6 as date/time, so the order of codes in FormatContents matters to
 * both.
 */
package com.fr.data.core;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TextFormat;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatField {
    /**
     * The shared instance handed out by getInstance(); it is created on the first call and reused
     * afterwards.
     */
    private static FormatField format;

    /**
     * Sample number that getFormatValue renders with a numeric pattern. It is returned as the
     * plain string "12345.6789" when no pattern or a non-numeric category is given.
     */
    private static final double DOUBLE_VALUE = 12345.6789;
    /**
     * Localized category labels, resolved once when the instance is built and kept for its
     * lifetime. getContents matches incoming values against them and getName returns them.
     */
    private final String NULL = InterProviderFactory.getProvider().getLocText("StyleFormat-None");
    private final String NUMBER = InterProviderFactory.getProvider().getLocText("Number");
    private final String CURRENCY = InterProviderFactory.getProvider().getLocText("StyleFormat-Currency");
    private final String PERCENT = InterProviderFactory.getProvider().getLocText("StyleFormat-Percent");
    private final String SCIENTIFIC = InterProviderFactory.getProvider().getLocText("StyleFormat-Scientific");
    private final String DATE = InterProviderFactory.getProvider().getLocText("StyleFormat-Date");
    private final String TIME = InterProviderFactory.getProvider().getLocText("StyleFormat-Time");
    private final String TEXT = InterProviderFactory.getProvider().getLocText("StyleFormat-Text");

    /**
     * Empty pattern lists for the none and text categories. getFormatArray returns these same
     * array objects, as it does for every list, so a caller that modifies a returned array changes
     * the shared lists.
     */
    private final String[] noneArray = new String[]{};
    private final String[] numberArray = new String[]{"#0", "#0.00", "#0.0#", "#,##0", "#,##0.00"};
    /**
     * The part after ';' is the negative subpattern, as DecimalFormat defines. For example,
     * "¤#,##0.00;(¤#,##0.00)" wraps negative amounts in parentheses.
     */
    private final String[] currencyArray = new String[]{"¤#0", "¤#0.00", "¤#,##0", "¤#,##0.0", "¤#,##0.00",
            "¤#,##0;¤-#,##0", "¤#,##0.00;¤-#,##0.00", "¤#,##0.00;(¤#,##0.00)", "$#,##0;($#,##0)",
            "$#,##0.00;($#,##0.00)", "#,##0;-#,##0"};
    private final String[] percentArray = new String[]{"#0%", "#0.0%", "#0.00%", "#0.000%", "#0.0000%"};
    private final String[] scientficArray = new String[]{"0.00E00", "##0.0E0"};
    private final String[] dateArray = new String[]{"yyyy-MM-dd", "yyyy/MM/dd", "yyyy-M-d", "yyyy/M/d", "yyyy-MM", "yyyy/MM",
            "MM/dd/yyyy", "EEEEE, MMMMM dd, yyyy", "MMMM d, yyyy",
            "MM/d/yy", "d-MMM-yy",
            "MM.d.yyyy", "MMM. d, yyyy",
            "d MMMMM yyyy", "MMMMM yy", "MM-yy", "d-MMM", "M-d-yy"};
    private final String[] timeArray = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd hh:mm:ss", "yyyy-M-d h:mm", "yyyy-M-d H:mm",
            "HH:mm:ss", "hh:mm:ss",
            "MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy h:mm a", "MM/dd/yyyy H:mm a",
            "h:mm", "H:mm", "h:mm:ss", "H:mm:ss",
            "hh:mm", "HH:mm",
            "mm:ss", "mm:ss.0",
            "[h]:mm:ss", "[H]:mm:ss",
            "h:mm:ss a", "HH:mm:ss a",
            "h:mm:ss a, z", "HH:mm:ss a, z"};

    /**
     * Date patterns offered when isWidget is true. Three entries are localized texts fetched at
     * construction rather than fixed pattern strings.
     */
    private final String[] dateArray4Widget = new String [] {"yyyy-MM-dd", "yyyy/MM/dd", InterProviderFactory.getProvider().getLocText("DateFormat-yyyyMMdd"),
                                                    "yyyy-M-d", "yyyy/M/d", InterProviderFactory.getProvider().getLocText("DateFormat-yyyyMd"),
                                                    "yyyy-MM", "yyyy/MM", InterProviderFactory.getProvider().getLocText("DateFormat-yyyyMM"),"MM/dd/yyyy",
                                                    "MM/d/yy",
                                                    "MM.dd.yyyy", "MM.d.yyyy",
                                                    "MM-yy", "M-d-yy"};
    /**
     * Time patterns offered when isWidget is true. getFormatArray(int), and through it
     * createJSONArray and getDateFormatArray, uses this list instead of timeArray.
     */
    private final String[] timeArray4Widget = new String [] {"yyyy-MM-dd HH:mm:ss","yyyy/MM/dd HH:mm:ss",
												        "yyyy-MM-dd hh:mm:ss","yyyy/MM/dd hh:mm:ss",
												        "yyyy-MM-dd HH:mm:ss a" ,"yyyy/MM/dd HH:mm:ss a",
												        "yyyy-MM-dd hh:mm:ss a"   ,"yyyy/MM/dd hh:mm:ss a",
												        "MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy HH:mm:ss",      
												        "MM/dd/yyyy hh:mm:ss a","MM/dd/yyyy HH:mm:ss a",
												        "MM/dd/yyyy h:mm a", "MM/dd/yyyy H:mm a",
												        "yyyy-M-d h:mm", "yyyy-M-d H:mm",
												        "h:mm:ss a", "HH:mm:ss a",
												        "HH:mm:ss", "hh:mm:ss",
												        "h:mm","H:mm",
												        "h:mm:ss", "H:mm:ss",
												        "hh:mm","HH:mm",
												        "mm:ss"};

    private final String[] textArray = new String[]{};

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FormatField getInstance() {
        if (format == null) {
            format = new FormatField();
        }
        return format;
    }

    /**
     * Constructs one FormatMap per category in code order NULL to TEXT, so index i of the result
     * holds the entry whose contents is i. The date and time entries carry the widget lists,
     * because FormatMap uses getFormatArray(int).
     */
    public JSONArray createJSONArray() throws Exception {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(new FormatMap(FormatContents.NULL).createJSON());
        jsonArray.put(new FormatMap(FormatContents.NUMBER).createJSON());
        jsonArray.put(new FormatMap(FormatContents.CURRENCY).createJSON());
        jsonArray.put(new FormatMap(FormatContents.PERCENT).createJSON());
        jsonArray.put(new FormatMap(FormatContents.SCIENTIFIC).createJSON());
        jsonArray.put(new FormatMap(FormatContents.DATE).createJSON());
        jsonArray.put(new FormatMap(FormatContents.TIME).createJSON());
        jsonArray.put(new FormatMap(FormatContents.TEXT).createJSON());
        return jsonArray;
    }

    /**
     * Maps a localized label back to its code by testing it against each cached label in turn. Any
     * value that matches no label yields NULL (0).
     */
    public int getContents(Object type) {
        if (ComparatorUtils.equals(NULL, type)) {
            return FormatContents.NULL;
        } else if (ComparatorUtils.equals(NUMBER, type)) {
            return FormatContents.NUMBER;
        } else if (ComparatorUtils.equals(CURRENCY, type)) {
            return FormatContents.CURRENCY;
        } else if (ComparatorUtils.equals(PERCENT, type)) {
            return FormatContents.PERCENT;
        } else if (ComparatorUtils.equals(SCIENTIFIC, type)) {
            return FormatContents.SCIENTIFIC;
        } else if (ComparatorUtils.equals(DATE, type)) {
            return FormatContents.DATE;
        } else if (ComparatorUtils.equals(TEXT, type)) {
            return FormatContents.TEXT;
        } else if (ComparatorUtils.equals(TIME, type)) {
            return FormatContents.TIME;
        }
        return FormatContents.NULL;
    }

    /**
     * Inverse of getContents: returns the cached label for a code, and the none label for any code
     * outside 0 to 7.
     */
    public String getName(int type) {
        switch (type) {
            case FormatContents.NULL:
                return NULL;
            case FormatContents.NUMBER:
                return NUMBER;
            case FormatContents.CURRENCY:
                return CURRENCY;
            case FormatContents.PERCENT:
                return PERCENT;
            case FormatContents.SCIENTIFIC:
                return SCIENTIFIC;
            case FormatContents.DATE:
                return DATE;
            case FormatContents.TIME:
                return TIME;
            case FormatContents.TEXT:
                return TEXT;
        }
        return NULL;
    }

    /**
     * Defaults isWidget to true, so DATE and TIME yield dateArray4Widget and timeArray4Widget.
     */
    public String[] getFormatArray(int type) {
    	return this.getFormatArray(type, true);
    }

    /**
     * Only DATE and TIME depend on isWidget. An unknown code gives the empty noneArray.
     */
    public String[] getFormatArray(int type, boolean isWidget) {
        switch (type) {
            case FormatContents.NULL:
                return noneArray;
            case FormatContents.NUMBER:
                return numberArray;
            case FormatContents.CURRENCY:
                return currencyArray;
            case FormatContents.PERCENT:
                return percentArray;
            case FormatContents.SCIENTIFIC:
                return scientficArray;
            case FormatContents.DATE:
            	if (isWidget){
            		return dateArray4Widget;
            	}
                return dateArray;
            case FormatContents.TIME:
            	if (isWidget){
            		return timeArray4Widget;
            	}
                return timeArray;
            case FormatContents.TEXT:
                return textArray;
        }
        return noneArray;
    }

    /**
     * Joins the widget date list and then the widget time list with ArrayUtils.addAll: 15 date
     * entries followed by 27 time entries, 42 in all.
     */
    public String[] getDateFormatArray() {
        return ArrayUtils.addAll(getFormatArray(FormatContents.DATE), getFormatArray(FormatField.FormatContents.TIME));
    }

    /**
     * Returns "12345.6789", because NULL falls through to the final branch of getFormatValue(int,
     * String).
     */
    public String getFormatValue() {
        return getFormatValue(FormatContents.NULL, null);
    }

    /**
     * Codes 1 to 4 format DOUBLE_VALUE through a CoreDecimalFormat built on the pattern, and codes
     * 5 and 6 format the current date and time. Any other code returns "12345.6789". A null or
     * empty pattern gives "12345.6789" for numeric codes and Date.toString() of the current time
     * for date/time codes. Nothing is caught here, so a pattern rejected by DecimalFormat or
     * SimpleDateFormat throws to the caller.
     */
    public String getFormatValue(int type, String format) {
        if (type <= FormatContents.SCIENTIFIC && type > FormatContents.NULL) {
            if (format != null && format.length() > 0) {
                DecimalFormat df = new DecimalFormat(format);
                return new CoreDecimalFormat(df, format).formatRoundingModeUp(new Double(DOUBLE_VALUE));
            }
            return String.valueOf(DOUBLE_VALUE);
        } else if (type == FormatContents.DATE || type == FormatContents.TIME) {
            if (format != null && format.length() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                return simpleDateFormat.format(new Date());
            }
            return new Date().toString();
        }
        return String.valueOf(DOUBLE_VALUE);
    }

    /**
     * Unlike getFormatValue, this catches pattern errors and falls back to an empty-pattern
     * DecimalFormat or SimpleDateFormat. Codes 1 to 4 give a CoreDecimalFormat, 5 and 6 a
     * SimpleDateFormat, and TEXT the shared TextFormat instance. NULL or any other code returns
     * null.
     */
    public Format getFormat(int type, String format) {
        if (type <= FormatContents.SCIENTIFIC && type > FormatContents.NULL) {
            if (format != null && format.length() > 0) {
                try {
                    return new CoreDecimalFormat(new DecimalFormat(format), format);
                } catch (Exception ignore) {
                    return new DecimalFormat("");
                }
            }
            return new DecimalFormat("");
        } else if (type == FormatContents.DATE || type == FormatContents.TIME) {
            if (format != null && format.length() > 0) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                    // Trial-formats the current date, so a pattern that constructs but fails on
                    // use is caught here. That pattern is then replaced by the empty fallback
                    // instead of failing later in the caller.
                    simpleDateFormat.format(new Date());
                    return simpleDateFormat;
                } catch (Exception ignore) {
                    return new SimpleDateFormat("");
                }
            }
            return new SimpleDateFormat("");
        } else if (type == FormatContents.TEXT) {
            return TextFormat.getInstance();
        }
        return null;
    }

    /**
     * Integer category codes. getFormatValue and getFormat rely on NUMBER to SCIENTIFIC being the
     * contiguous range 1 to 4, and createJSONArray emits its entries in this order.
     */
    public static class FormatContents {
        public static final int NULL = 0;
        public static final int NUMBER = 1;
        public static final int CURRENCY = 2;
        public static final int PERCENT = 3;
        public static final int SCIENTIFIC = 4;
        public static final int DATE = 5;
        public static final int TIME = 6;
        public static final int TEXT = 7;
    }

    /**
     * Pairs a category code with its label and pattern list, then serializes them as one JSON
     * object with the keys "key", "value" and "contents".
     */
    private static class FormatMap {
        private int contents;
        private String key;
        private String[] value;

        /**
         * Reads from the instance returned by getInstance(), not from whichever FormatField called
         * createJSONArray. It uses getFormatArray(int), so DATE and TIME get the widget lists.
         */
        public FormatMap(int contents) {
            this.contents = contents;
            this.setKey(FormatField.getInstance().getName(contents));
            this.setValue(FormatField.getInstance().getFormatArray(contents));
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", this.getKey());
            jsonObject.put("value", this.getValue());
            jsonObject.put("contents", contents);
            return jsonObject;
        }

        public String getKey() {
            return key;
        }

        private void setKey(String key) {
            this.key = key;
        }

        public String[] getValue() {
            return value;
        }

        private void setValue(String[] value) {
            this.value = value;
        }
    }

}
