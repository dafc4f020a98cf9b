/*
 * Wraps a DecimalFormat together with its pattern text, forwards formatting and parsing to it, and
 * shows the pattern as its string form.
 */
package com.fr.base;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * 数字格式: 包装一个 DecimalFormat 并记住它的样式.
 */
public class CoreDecimalFormat extends Format {

    private DecimalFormat format;
    private String pattern;

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        this.format = format;
        this.pattern = pattern;
    }

    /**
     * 按四舍五入(而不是 DecimalFormat 默认的银行家舍入)格式化
     *
     * @param obj 数字
     * @return 格式化后的文本
     */
    public String formatRoundingModeUp(Object obj) {
        // A clone is changed, not the wrapped format, so other callers keep its rounding; with
        // pattern "0.0", 0.25 gives "0.3" here, where HALF_EVEN gives "0.2".
        DecimalFormat df = (DecimalFormat) format.clone();
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(obj);
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return format.format(obj, toAppendTo, pos);
    }

    public Object parseObject(String source, ParsePosition pos) {
        return format.parseObject(source, pos);
    }

    public boolean equals(Object obj) {
        return obj instanceof CoreDecimalFormat && ((CoreDecimalFormat) obj).format.equals(format)
                && java.util.Objects.equals(((CoreDecimalFormat) obj).pattern, pattern);
    }

    public int hashCode() {
        // Only the format is hashed; objects that are equal also have equal formats, so this stays
        // consistent with equals.
        return format.hashCode();
    }

    public String toString() {
        return pattern;
    }
}
