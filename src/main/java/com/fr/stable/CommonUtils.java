package com.fr.stable;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The common helpers behind StableUtils: strings, numbers, colours, files, reflection and cloning.
 */
public class CommonUtils {

    /**
     * Accepts "1.", ".5", "+3e-2"; rejects ".", "e5", hex and "Infinity".
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");
    /**
     * Group 1 holds all after the '<', so the replacement keeps the tag text and only the '<' is
     * escaped.
     */
    private static final Pattern XSS_TAG = Pattern.compile("<(\\s*/?\\s*(script|iframe|frame|frameset|object|embed)\\b)", Pattern.CASE_INSENSITIVE);
    private static final char[] RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final Random RANDOM = new SecureRandom();

    /**
     * Image layouts (as ImageBackground uses them): 1 centre, 3 top-left.
     */
    private static final int LAYOUT_CENTER = 1;
    private static final int LAYOUT_DEFAULT = 3;

    private static final Map<Class, Object> INSTANCES = new ConcurrentHashMap<Class, Object>();

    private CommonUtils() {
    }

    /**
     * @param str a folder path
     * @return whether the folder holds the designer launcher (designer.exe / designer.app)
     */
    public static boolean checkDesignerActive(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        // File.list gives null when the path is no folder or cannot be read.
        String[] names = new File(str).list();
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (name.contains("designer.exe") || name.contains("designer.app")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the non-empty parts of a path split at '/' and '\'
     */
    public static String[] pathSplit(String filename) {
        if (filename == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        List<String> parts = new ArrayList<String>();
        // split drops trailing empty pieces and the length check drops the rest, so "/a//b\\c"
        // gives [a, b, c].
        for (String part : filename.split("[/\\\\]")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }

    public static String join(Collection collection, String connectstr) {
        return collection == null ? StringUtils.EMPTY : join(collection.toArray(), connectstr);
    }

    /**
     * Joins the elements' strings with connectstr between them; a null element gives "".
     */
    public static String join(Object[] array, String connectstr) {
        if (array == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0 && connectstr != null) {
                sb.append(connectstr);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] array) {
        return join(array, StringUtils.EMPTY);
    }

    /**
     * @return the plain decimal form (no exponent, no ".0" for whole numbers); Infinity and NaN as
     * Java writes them
     */
    public static String doubleToString(double doubleValue) {
        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
            return Double.toString(doubleValue);
        }
        // This also matches -0.0, so both zeros give "0" and never "-0".
        if (doubleValue == 0) {
            return "0";
        }
        // BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1", not its binary
        // expansion. 1e20 gives "100000000000000000000" and 2.50 gives "2.5".
        return BigDecimal.valueOf(doubleValue).stripTrailingZeros().toPlainString();
    }

    public static String convertNumberStringToString(Number number) {
        return convertNumberStringToString(number, false);
    }

    public static String convertNumberStringToString(double doubleValue) {
        return doubleToString(doubleValue);
    }

    /**
     * Whole numbers come without a decimal point. With checked, an infinite value is written as
     * checkInfinity writes it.
     */
    public static String convertNumberStringToString(Number number, boolean checked) {
        if (number == null) {
            return StringUtils.EMPTY;
        }
        if (number instanceof BigDecimal) {
            BigDecimal bd = (BigDecimal) number;
            // Every zero gives "0", whatever its scale.
            return bd.signum() == 0 ? "0" : bd.stripTrailingZeros().toPlainString();
        }
        if (number instanceof Double || number instanceof Float) {
            // A Float is widened first, so 0.1f comes out as "0.10000000149011612".
            double d = number.doubleValue();
            // NaN is not caught here and reaches doubleToString as "NaN".
            if (checked && Double.isInfinite(d)) {
                return checkInfinity(d);
            }
            return doubleToString(d);
        }
        // Integer, Long and other Number types keep their own toString.
        return number.toString();
    }

    /**
     * @return "∞" / "-∞" for infinite numbers, otherwise the plain string of the value
     */
    public static String checkInfinity(Object doubleValue) {
        if (doubleValue instanceof Number) {
            return checkInfinity(((Number) doubleValue).doubleValue());
        }
        return doubleValue == null ? StringUtils.EMPTY : doubleValue.toString();
    }

    public static String checkInfinity(double doubleValue) {
        if (Double.isInfinite(doubleValue)) {
            return doubleValue > 0 ? "\u221E" : "-\u221E";
        }
        return doubleToString(doubleValue);
    }

    /**
     * @return "Infinity" / "-Infinity" / "NaN" for values that are not finite, otherwise the plain
     * string of the value
     */
    public static String checkDoubleInfinity(double doubleValue) {
        if (Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
            return Double.toString(doubleValue);
        }
        return doubleToString(doubleValue);
    }

    public static boolean isNum(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * @return the values both ascending arrays hold, ascending
     */
    public static int[] intersectSortedIntArray(int[] array1, int[] array2) {
        if (array1 == null || array2 == null) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }
        // Sized for the most matches there can be. Each equal pair is used once, so [1,1,2] and
        // [1,1] give [1,1]. Input that is not ascending drops common values.
        int[] result = new int[Math.min(array1.length, array2.length)];
        int i = 0, j = 0, n = 0;
        while (i < array1.length && j < array2.length) {
            if (array1[i] < array2[j]) {
                i++;
            } else if (array1[i] > array2[j]) {
                j++;
            } else {
                result[n++] = array1[i];
                i++;
                j++;
            }
        }
        int[] out = new int[n];
        System.arraycopy(result, 0, out, 0, n);
        return out;
    }

    /**
     * @return whether the (trimmed) string is a decimal number, optionally signed and with exponent
     */
    public static boolean isNumber(String intStr) {
        return intStr != null && NUMBER.matcher(intStr.trim()).matches();
    }

    /**
     * @return Integer, Long or Double as the value needs; null when it is no number
     */
    public static Number string2Number(String str) {
        if (!isNumber(str)) {
            return null;
        }
        String s = str.trim();
        // More than about 19 digits overflows long, and the catch falls back to Double.
        // "3000000000" gives a Long, "99999999999999999999" gives a Double.
        if (INTEGER.matcher(s).matches()) {
            try {
                long l = Long.parseLong(s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            } catch (NumberFormatException e) {
                return Double.valueOf(s);
            }
        }
        return Double.valueOf(s);
    }

    /**
     * @return an Integer when the value is whole and in int range, otherwise a Double; null when it
     * is no number
     */
    public static Number string2IntegerOrDouble(String str) {
        Number n = string2Number(str);
        if (n instanceof Long) {
            // Longs beyond 2^53 lose their last digits here.
            return Double.valueOf(n.doubleValue());
        }
        return n;
    }

    public static String replaceAllString(String str, String[] strArray, String[] replaceArray) {
        if (str == null || strArray == null || replaceArray == null) {
            return str;
        }
        // Extra entries of the longer array are ignored. Pairs are applied in order, so {"a","b"}
        // to {"b","c"} turns "a" into "c".
        int len = Math.min(strArray.length, replaceArray.length);
        for (int i = 0; i < len; i++) {
            str = replaceAllString(str, strArray[i], replaceArray[i]);
        }
        return str;
    }

    /**
     * Replaces every occurrence of searchStr (taken literally, not as a pattern).
     */
    public static String replaceAllString(String str, String searchStr, String replaceStr) {
        // An empty search text would make String.replace put replaceStr between every character,
        // so it is refused.
        if (str == null || StringUtils.isEmpty(searchStr) || replaceStr == null) {
            return str;
        }
        return str.replace(searchStr, replaceStr);
    }

    /**
     * @return "#rrggbb", or "" for null
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        // Lower-case hex with no alpha. The method below writes upper case with alpha.
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * @return "#RRGGBBAA", or "" for null
     */
    public static String javaColor2JSColorWithAlpha(Color c) {
        if (c == null) {
            return StringUtils.EMPTY;
        }
        return String.format("#%02X%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }

    /**
     * @return "rgb(r,g,b)", or "rgba(r,g,b,a)" with a from 0 to 1 when not opaque; "" for null
     */
    public static String javaColor2String(Color col) {
        if (col == null) {
            return StringUtils.EMPTY;
        }
        if (col.getAlpha() == 255) {
            return "rgb(" + col.getRed() + "," + col.getGreen() + "," + col.getBlue() + ")";
        }
        // Alpha 128 gives 128 * 100 / 255 = 50.2, rounded to 50, so "0.5".
        return "rgba(" + col.getRed() + "," + col.getGreen() + "," + col.getBlue() + ","
                + doubleToString(Math.round(col.getAlpha() * 100 / 255.0) / 100.0) + ")";
    }

    /**
     * A centred image that does not fit the area in either direction is drawn from the top-left
     * instead, so that its start stays visible; every other case keeps the default layout.
     */
    public static int changeImageLayout4Draw(Image image, int width, int height, int defaultLayout) {
        // Only the centre layout is ever changed.
        if (image == null || defaultLayout != LAYOUT_CENTER) {
            return defaultLayout;
        }
        // AWT gives -1 while a size is not yet known. That is not larger than any size from 0 up,
        // so the layout stays.
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth > width || imageHeight > height) {
            return LAYOUT_DEFAULT;
        }
        return defaultLayout;
    }

    /**
     * Reads a string written by writeSpecialString.
     */
    public static String readSpecialString(String str) throws Exception {
        if (str == null) {
            return null;
        }
        // Throws IllegalArgumentException for text that is not Base64. It decodes as UTF-8 to
        // match writeSpecialString.
        return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
    }

    /**
     * Writes a string in a form that holds only letters, digits and '+', '/', '=' (Base64 of its
     * UTF-8 bytes), so that it survives any text file.
     */
    public static String writeSpecialString(String str) {
        if (str == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the method declared on cls or one of its super classes, or null
     */
    public static Method getDeclaredMethod(Class cls, String name, Class[] paramTypes) {
        // Goes up the super classes, finding non-public methods too. Interfaces are not searched.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException ignore) {
                // try the super class
            }
        }
        return null;
    }

    /**
     * Joins path parts with '/', turning '\' into '/' and leaving one separator between parts.
     * Null and empty parts are skipped; a leading separator of the first part stays.
     */
    public static String pathJoin(String... p) {
        if (p == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : p) {
            if (StringUtils.isEmpty(part)) {
                continue;
            }
            String s = part.replace('\\', '/');
            if (sb.length() > 0) {
                // Separators at the start of later parts are stripped, so ("a/", "/b", "c\\d")
                // gives "a/b/c/d". Doubled separators inside a part stay.
                while (s.startsWith("/")) {
                    s = s.substring(1);
                }
                if (sb.charAt(sb.length() - 1) != '/' && s.length() > 0) {
                    sb.append('/');
                }
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Splits at each occurrence of regex (taken literally); empty pieces stay.
     */
    public static String[] splitString(String str, String regex) {
        if (str == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        // indexOf with an empty text never moves past start, so the loop below would never end.
        if (StringUtils.isEmpty(regex)) {
            return new String[]{str};
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        // "a,,b," split at "," gives [a, "", b, ""]. Unlike String.split, trailing empties stay.
        while ((index = str.indexOf(regex, start)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + regex.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    public static String[] splitString(String str, char regchar) {
        return splitString(str, String.valueOf(regchar));
    }

    /**
     * Escapes the opening '<' of script, iframe, frame, frameset, object and embed tags.
     */
    public static String replaceScript4Xss(String str) {
        if (str == null) {
            return null;
        }
        // "<script>" becomes "&lt;script>". The \b keeps "<scripts" untouched.
        return XSS_TAG.matcher(str).replaceAll("&lt;$1");
    }

    /**
     * @return whether the JVM was started with -Ddebug=true
     */
    public static boolean isDebug() {
        // True only for the value "true", in any case.
        return Boolean.getBoolean("debug");
    }

    /**
     * @return the one instance of cls, made with its no-argument constructor on first use
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<? extends T> cls) {
        // A ConcurrentHashMap read needs no lock. The second get under the lock keeps two threads
        // from both constructing. When construct throws, nothing is stored and the next call tries
        // again.
        Object o = INSTANCES.get(cls);
        if (o == null) {
            synchronized (INSTANCES) {
                o = INSTANCES.get(cls);
                if (o == null) {
                    o = construct(cls);
                    INSTANCES.put(cls, o);
                }
            }
        }
        return (T) o;
    }

    /**
     * The next getInstance makes a new object, while earlier callers keep the old one.
     */
    public static void clearInstance(Class cls) {
        INSTANCES.remove(cls);
    }

    /**
     * Makes an instance through the (possibly non-public) constructor that takes the arguments.
     *
     * @throws RuntimeException when there is no such constructor or it fails
     */
    @SuppressWarnings("unchecked")
    public static <T> T construct(Class<? extends T> cls, Object... args) {
        // A null varargs array, as in construct(cls, (Object[]) null), is taken as no arguments.
        Object[] params = args == null ? new Object[0] : args;
        // The first fitting constructor wins. Since the order of getDeclaredConstructors is not
        // specified, the choice between overloads that both fit is not fixed.
        for (Constructor c : cls.getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), params)) {
                try {
                    c.setAccessible(true);
                    return (T) c.newInstance(params);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
        throw new RuntimeException("No constructor of " + cls.getName() + " takes " + params.length + " such argument(s).");
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @return whether the file is gone
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file. Failures on children are not checked here, but
        // the delete below then fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A file already gone, for instance removed meanwhile, counts as success.
        return file.delete() || !file.exists();
    }

    /**
     * @return whether the folder exists afterwards
     */
    public static boolean mkdirs(File folder) {
        if (folder == null) {
            return false;
        }
        // mkdirs gives false when the folder already exists, so the last check covers a folder
        // made in between.
        return folder.isDirectory() || folder.mkdirs() || folder.isDirectory();
    }

    /**
     * Creates the file, and its parent folders, when it is not there.
     *
     * @return whether the file exists afterwards
     */
    public static boolean makeSureFileExist(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        // The absolute path gives even a bare name like "x.txt" a parent, the working folder.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        // createNewFile gives false when the file appeared meanwhile. It still counts as existing.
        return file.createNewFile() || file.exists();
    }

    /**
     * Creates name + ext, or name(1) + ext, name(2) + ext ... whichever does not exist yet.
     */
    public static File createDistinctFile(String name, String ext) throws IOException {
        String suffix = ext == null ? StringUtils.EMPTY : ext;
        File file = new File(name + suffix);
        // With report.txt and report(1).txt present, ("report", ".txt") gives report(2).txt.
        for (int i = 1; file.exists(); i++) {
            file = new File(name + "(" + i + ")" + suffix);
        }
        makeSureFileExist(file);
        return file;
    }

    /**
     * @return the path without the extension of its last part ("a/b.cpt" gives "a/b")
     */
    public static String getFileNameWithOutPostfix(String file) throws IOException {
        if (file == null) {
            return null;
        }
        int dot = postfixDot(file);
        return dot < 0 ? file : file.substring(0, dot);
    }

    /**
     * @return the extension of the last path part without its dot ("a/b.cpt" gives "cpt"), or ""
     */
    public static String getFileNamePostfix(String file) throws IOException {
        if (file == null) {
            return null;
        }
        int dot = postfixDot(file);
        return dot < 0 ? StringUtils.EMPTY : file.substring(dot + 1);
    }

    private static int postfixDot(String file) {
        int dot = file.lastIndexOf('.');
        int sep = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
        // Only a dot after the last separator counts, so "a.b/c" has no extension.
        return dot > sep ? dot : -1;
    }

    /**
     * @return a new list of mapper.map(element) for each element
     */
    public static List map(List objectList, Mapper mapper) {
        List result = new ArrayList();
        if (objectList == null) {
            return result;
        }
        for (Object o : objectList) {
            result.add(mapper.map(o));
        }
        return result;
    }

    /**
     * @return whether the text starts with "=" (ignoring leading blanks) and has something after it
     */
    public static boolean maybeFormula(String value) {
        if (value == null) {
            return false;
        }
        String s = value.trim();
        // "=" alone is not a formula; "  =A1" is.
        return s.length() > 1 && s.charAt(0) == '=';
    }

    public static boolean canBeFormula(final Object object) {
        return object instanceof String && maybeFormula((String) object);
    }

    /**
     * @return 8 for "1.8", 17 for "17" ...
     */
    public static int getMajorJavaVersion() {
        // A missing property gives "0" and so 0. "1.8" gives 8, "17" stays 17.
        String v = System.getProperty("java.specification.version", "0");
        if (v.startsWith("1.")) {
            v = v.substring(2);
        }
        int dot = v.indexOf('.');
        if (dot > 0) {
            v = v.substring(0, dot);
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Calls a static method of a class loaded by classLoader.
     *
     * @return the method's result, or null when the class, the method or the call fails
     */
    public static Object invokeMethod(ClassLoader classLoader, String name, String method, Class[] paramTypes, Object[] params) {
        try {
            // Class.forName with a loader runs static initialisers. Without a loader the class is
            // found through the loader of CommonUtils.
            Class cls = classLoader == null ? Class.forName(name) : Class.forName(name, true, classLoader);
            Method m = getDeclaredMethod(cls, method, paramTypes == null ? new Class[0] : paramTypes);
            if (m == null) {
                return null;
            }
            // trySetAccessible gives false instead of throwing. invoke may then fail and the catch
            // returns null.
            m.trySetAccessible();
            // The target is null, so an instance method throws and yields null. Only static
            // methods work.
            return m.invoke(null, params == null ? new Object[0] : params);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeMethod(String name, String method, Class[] paramTypes, Object[] params) {
        return invokeMethod(CommonUtils.class.getClassLoader(), name, method, paramTypes, params);
    }

    public static Object invokeMethod(ClassLoader classLoader, String name, String method) {
        return invokeMethod(classLoader, name, method, null, null);
    }

    public static Object invokeMethod(String name, String method) {
        return invokeMethod(name, method, null, null);
    }

    /**
     * Calls the method of the object (a static one when the object is a Class) whose parameters
     * take the arguments.
     */
    public static Object invokeMethod(Object object, String name, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] params = args == null ? new Object[0] : args;
        // A Class argument always means a static call, so methods of Class itself cannot be
        // reached this way.
        boolean isStatic = object instanceof Class;
        Class cls = isStatic ? (Class) object : object.getClass();
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            // Subclass methods are seen before those of super classes. Within one class the order
            // of getDeclaredMethods is not specified.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), params)
                        && (!isStatic || Modifier.isStatic(m.getModifiers()))) {
                    m.trySetAccessible();
                    return m.invoke(isStatic ? null : object, params);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    private static boolean fits(Class[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class type = types[i].isPrimitive() ? wrapper(types[i]) : types[i];
            // null fits any non-primitive parameter. A primitive parameter takes only its own
            // wrapper: there is no widening, so an Integer does not fit a long.
            if (params[i] == null ? types[i].isPrimitive() : !type.isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrapper(Class primitive) {
        // A new one-element primitive array holds the default value, whose box class is the
        // wrapper: int gives Integer.class.
        return Array.get(Array.newInstance(primitive, 1), 0).getClass();
    }

    /**
     * @return ".png", ".jpg", ".gif", ".bmp" or ".tif" by the leading bytes of an image, or ""
     */
    public static String getFileTypeFromBytes(final byte[] bytes) {
        // Four bytes are needed for the PNG and TIFF checks, so even 2-byte JPEG or BMP data
        // shorter than that gives "".
        if (bytes == null || bytes.length < 4) {
            return StringUtils.EMPTY;
        }
        // Java bytes are signed; masking lets values above 0x7F compare as written.
        int b0 = bytes[0] & 0xFF, b1 = bytes[1] & 0xFF, b2 = bytes[2] & 0xFF, b3 = bytes[3] & 0xFF;
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return ".png";
        }
        if (b0 == 0xFF && b1 == 0xD8) {
            return ".jpg";
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return ".gif";
        }
        if (b0 == 'B' && b1 == 'M') {
            return ".bmp";
        }
        if ((b0 == 'I' && b1 == 'I' && b2 == 42 && b3 == 0) || (b0 == 'M' && b1 == 'M' && b2 == 0 && b3 == 42)) {
            return ".tif";
        }
        return StringUtils.EMPTY;
    }

    /**
     * Reads the stream to its end (it is not closed); a null encoding means UTF-8.
     */
    public static String inputStream2String(InputStream in, String encoding) throws IOException {
        if (in == null) {
            return StringUtils.EMPTY;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Throws UnsupportedEncodingException for an unknown encoding name.
        return encoding == null ? out.toString("UTF-8") : out.toString(encoding);
    }

    /**
     * Copies an object: arrays element by element, Cloneable objects through their clone();
     * other objects (strings, numbers ...) are returned as they are.
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        Class cls = obj.getClass();
        if (cls.isArray()) {
            int len = Array.getLength(obj);
            Object copy = Array.newInstance(cls.getComponentType(), len);
            for (int i = 0; i < len; i++) {
                Object element = Array.get(obj, i);
                // Primitive elements are boxed by get and unboxed by set. Nested arrays are copied
                // in depth, and the copy keeps the runtime component type.
                Array.set(copy, i, cls.getComponentType().isPrimitive() ? element : cloneObject(element));
            }
            return copy;
        }
        if (obj instanceof Cloneable) {
            try {
                // The walk up the super classes finds at worst Object.clone, which is protected,
                // hence setAccessible.
                Method clone = getDeclaredMethod(cls, "clone", new Class[0]);
                clone.setAccessible(true);
                return clone.invoke(obj);
            } catch (InvocationTargetException e) {
                // A CloneNotSupportedException from clone itself passes through unwrapped. Other
                // failures inside clone become RuntimeException.
                if (e.getCause() instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            } catch (Exception e) {
                // Any reflection failure, including the accessibility check, is reported as
                // CloneNotSupportedException with the cause attached.
                CloneNotSupportedException ex = new CloneNotSupportedException(cls.getName());
                ex.initCause(e);
                throw ex;
            }
        }
        // Objects that are not Cloneable are shared between original and copy.
        return obj;
    }

    public static HashSet<String> cloneHashSet(HashSet<String> set) {
        return set == null ? null : new HashSet<String>(set);
    }

    /**
     * @return a new map whose values are copies made by cloneObject
     */
    public static HashMap<String, Object> cloneHashMap(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        HashMap<String, Object> copy = new HashMap<String, Object>();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Keys are shared. A value that cannot be copied aborts the whole copy.
                copy.put(entry.getKey(), cloneObject(entry.getValue()));
            }
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return copy;
    }

    public static boolean isArray(Object o) {
        return o != null && o.getClass().isArray();
    }

    /**
     * @return true for null and for the empty string
     */
    public static boolean isNull(Object o) {
        return o == null || (o instanceof String && ((String) o).length() == 0);
    }

    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        // The nearest declaring class wins, so a subclass field hides a super class field of the
        // same name. A null obj throws.
        findField(obj.getClass(), fieldName).set(obj, value);
    }

    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        return findField(obj.getClass(), fieldName).get(obj);
    }

    private static Field findField(Class cls, String fieldName) throws NoSuchFieldException {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignore) {
                // try the super class
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * @return a random string of letters and digits
     */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn from 62 on its own, so 10 characters give 62^10 strings. A
            // length of 0 or less gives "".
            sb.append(RANDOM_CHARS[RANDOM.nextInt(RANDOM_CHARS.length)]);
        }
        return sb.toString();
    }

    public static boolean classInstanceOf(Class cls, Class iflass) {
        // True when cls is iflass or a subtype of it.
        return cls != null && iflass != null && iflass.isAssignableFrom(cls);
    }

    public static boolean objectInstanceOf(Object object, Class iflass) {
        return object != null && iflass != null && iflass.isInstance(object);
    }

    /**
     * @return a view of the object that shows only the interface iflass (its other types are
     * hidden); the object itself when iflass is no interface; null for null
     */
    @SuppressWarnings("unchecked")
    public static <T, K extends T> T narrowInterface(final K object, Class<T> iflass) {
        if (object == null || !iflass.isInterface()) {
            return object;
        }
        return (T) Proxy.newProxyInstance(iflass.getClassLoader(), new Class[]{iflass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // A proxy equals itself, which the object's own equals would not know. hashCode
                // and toString go to the object.
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return args[0] == proxy || object.equals(args[0]);
                    }
                }
                try {
                    method.trySetAccessible();
                    return method.invoke(object, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping makes callers see the object's own exception, not
                    // InvocationTargetException.
                    throw e.getCause();
                }
            }
        });
    }

    /**
     * @return the mark a class goes by: its full name
     */
    public static String classNameAsMark(Class cls) {
        return cls.getName();
    }
}
