/*
 * Formats any object as plain text and parses text back by taking the rest of the source string
 * unchanged.
 */
package com.fr.base;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * 文本格式: 值按原样显示为文本, 数字不用科学计数法.
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    private TextFormat() {
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // NaN and the infinities cannot become a BigDecimal, so they fall through to toString
            // and appear as "NaN" or "Infinity".
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                // For example, 1.0E10 becomes "10000000000" and 2.50 becomes "2.5". A Float goes
                // through Float.toString, so 0.1f prints as "0.1".
                return toAppendTo.append(new BigDecimal(obj.toString()).stripTrailingZeros().toPlainString());
            }
        }
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Parsing never fails: it returns everything from the index onward and moves the index to
        // the end.
        String text = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return text;
    }
}
