/*
 * Extends SimpleDateFormat but sends every format, parse and getter call to a per-thread clone of
 * sharedFormat, so no two threads share one formatter's mutable state. Each setter is
 * synchronized: it changes sharedFormat, then calls initFormat, which installs a new ThreadLocal
 * so every thread clones the updated template on its next call. Clones are made under the same
 * lock, so a clone never sees a setter half applied. The pattern field is kept only for equals,
 * hashCode and serialization, and readObject rebuilds the template from it.
 */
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

    /**
     * Last pattern passed to applyPattern or applyLocalizedPattern; it stays null until one of
     * them is called.
     */
    private String pattern;
    /**
     * Holds the pattern and settings; each thread's copy is cloned from it, and a setting made
     * here drops every thread's copy so all threads pick it up.
     */
    private transient SimpleDateFormat sharedFormat;
    /**
     * Setters replace this reference while other threads read it, and volatile makes the new
     * ThreadLocal visible to them.
     */
    private transient volatile ThreadLocal<SimpleDateFormat> localSimpleDateFormat;

    public SimpleDateFormatThreadSafe() {
        super();
        initFormat();
    }

    private void initFormat() {
        // An existing template is kept with its settings, so a new one is created only on first
        // use or after readObject clears it.
        if (sharedFormat == null) {
            sharedFormat = pattern != null ? new SimpleDateFormat(pattern) : new SimpleDateFormat();
        }
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                synchronized (SimpleDateFormatThreadSafe.this) {
                    // The lock is the one the setters hold, so cloning cannot overlap a change to
                    // sharedFormat.
                    return (SimpleDateFormat) sharedFormat.clone();
                }
            }
        };
    }

    protected SimpleDateFormat getFormat() {
        // Superclass code can call an overridden getter before this class has set up its transient
        // fields, as readObject notes, so the ThreadLocal is built on demand.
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

    public synchronized void setCalendar(Calendar newCalendar) {
        sharedFormat.setCalendar(newCalendar);
        // Swapping the ThreadLocal drops every thread's clone made with the old calendar; the same
        // step follows each setter below.
        initFormat();
    }

    public Calendar getCalendar() {
        return getFormat().getCalendar();
    }


    public synchronized void setNumberFormat(NumberFormat newNumberFormat) {
        sharedFormat.setNumberFormat(newNumberFormat);
        initFormat();
    }

    public NumberFormat getNumberFormat() {
        return getFormat().getNumberFormat();
    }

    public synchronized void setTimeZone(TimeZone zone) {
        sharedFormat.setTimeZone(zone);
        initFormat();
    }

    public TimeZone getTimeZone() {
        return getFormat().getTimeZone();
    }


    public synchronized void setLenient(boolean lenient) {
        sharedFormat.setLenient(lenient);
        initFormat();
    }

    public boolean isLenient() {
        return getFormat().isLenient();
    }

    public synchronized void set2DigitYearStart(Date d) {
        sharedFormat.set2DigitYearStart(d);
        initFormat();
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

    public synchronized void applyPattern(String pattern) {
        sharedFormat.applyPattern(pattern);
        initFormat();
        // The pattern is stored after the template is rebuilt, so equals and hashCode use the new
        // value.
        this.pattern = pattern;
    }

    public synchronized void applyLocalizedPattern(String pattern) {
        sharedFormat.applyLocalizedPattern(pattern);
        initFormat();
        this.pattern = pattern;
    }

    public DateFormatSymbols getDateFormatSymbols() {
        return getFormat().getDateFormatSymbols();
    }

    public synchronized void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
        sharedFormat.setDateFormatSymbols(newFormatSymbols);
        initFormat();
    }


    public Object clone() {
        // super.clone copies fields shallowly, so the copy would share the template and
        // ThreadLocal; it gets its own template clone and ThreadLocal.
        SimpleDateFormatThreadSafe other = (SimpleDateFormatThreadSafe) super.clone();
        synchronized (this) {
            other.sharedFormat = (SimpleDateFormat) sharedFormat.clone();
        }
        other.initFormat();
        return other;
    }

    public int hashCode() {
        // Only the pattern counts, so two instances with the same pattern but different time zones
        // are equal.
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
        // The pattern is written after the default fields, and readObject reads it back at the
        // same point.
        out.writeObject(pattern);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        pattern = (String) in.readObject();
        // SimpleDateFormat's readObject calls getTimeZone, which built a format before the pattern was read
        sharedFormat = null;
        // The template is rebuilt from the pattern alone, so settings such as time zone or
        // leniency are not restored.
        initFormat();
    }

}
