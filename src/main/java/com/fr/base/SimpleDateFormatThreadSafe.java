package com.fr.base;

import com.fr.stable.AssistUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * SimpleDateFormat是线程不安全的，这里创建一个类，解决copy引用带来的线程安全问题
 */
public final class SimpleDateFormatThreadSafe extends SimpleDateFormat implements Serializable {
    private static final long serialVersionUID = 5448371898056188202L;

    private String pattern;
    private transient ThreadLocal<SimpleDateFormat> localSimpleDateFormat;

    public SimpleDateFormatThreadSafe() {
        super();
        initFormat();
    }

    private void initFormat() {
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                if (pattern != null) {
                    return new SimpleDateFormat(pattern);
                } else {
                    return new SimpleDateFormat();
                }
            }
        };
    }

    protected SimpleDateFormat getFormat() {
        if (localSimpleDateFormat == null) {
            initFormat();
        }
        return localSimpleDateFormat.get();
    }

    public Object parseObject(String source) throws ParseException {
        return getFormat().parseObject(source);
    }

    public String toString() {
        return getFormat().toString();
    }

    public Date parse(String text) throws ParseException {
        return getFormat().parse(text);
    }

    public Object parseObject(String source, ParsePosition pos) {
        return getFormat().parseObject(source, pos);
    }

    public void setCalendar(Calendar newCalendar) {
        getFormat().setCalendar(newCalendar);
    }

    public Calendar getCalendar() {
        return getFormat().getCalendar();
    }


    public void setNumberFormat(NumberFormat newNumberFormat) {
        getFormat().setNumberFormat(newNumberFormat);
    }

    public NumberFormat getNumberFormat() {
        return getFormat().getNumberFormat();
    }

    public void setTimeZone(TimeZone zone) {
        getFormat().setTimeZone(zone);
    }

    public TimeZone getTimeZone() {
        return getFormat().getTimeZone();
    }


    public void setLenient(boolean lenient) {
        getFormat().setLenient(lenient);
    }

    public boolean isLenient() {
        return getFormat().isLenient();
    }

    public void set2DigitYearStart(Date d) {
        getFormat().set2DigitYearStart(d);
    }

    public Date get2DigitYearStart() {
        return getFormat().get2DigitYearStart();
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return getFormat().format(date, toAppendTo, fieldPosition);
    }

    public AttributedCharacterIterator formatToCharacterIterator(Object obj) {
        return getFormat().formatToCharacterIterator(obj);
    }

    public Date parse(String text, ParsePosition pos) {
        return getFormat().parse(text, pos);
    }

    public String toPattern() {
        return getFormat().toPattern();
    }

    public String toLocalizedPattern() {
        return getFormat().toLocalizedPattern();
    }

    public void applyPattern(String pattern) {
        getFormat().applyPattern(pattern);
        this.pattern = pattern;
    }

    public void applyLocalizedPattern(String pattern) {
        getFormat().applyLocalizedPattern(pattern);
        this.pattern = pattern;
    }

    public DateFormatSymbols getDateFormatSymbols() {
        return getFormat().getDateFormatSymbols();
    }

    public void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
        getFormat().setDateFormatSymbols(newFormatSymbols);
    }


    public Object clone() {
        SimpleDateFormatThreadSafe other = (SimpleDateFormatThreadSafe) super.clone();
        other.applyPattern(pattern);
        return other;
    }

    public int hashCode() {
        return AssistUtils.hashCode(pattern);
    }

    public boolean equals(Object obj) {
        return obj instanceof SimpleDateFormatThreadSafe && AssistUtils.equals(pattern, ((SimpleDateFormatThreadSafe) obj).pattern);
    }

    //----------------------------
    // 序列化----------------------
    //---------------------------
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(pattern);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        pattern = (String) in.readObject();
        initFormat();
    }

}
