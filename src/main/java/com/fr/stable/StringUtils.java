package com.fr.stable;

import java.io.UnsupportedEncodingException;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * @return true for null, "" and strings of whitespace only
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Uses Character.isWhitespace, so a non-breaking space counts as content.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * @return true when both are null or equal
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * @return the length, 0 for null
     */
    public static int getLength(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * Joins the strings with the separator between them; null elements are left out.
     */
    public static String join(String separator, String[] strings) {
        if (strings == null) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            if (s == null) {
                continue;
            }
            // Separator only between kept elements: join(",", {"a", null, "b"}) gives "a,b". An
            // empty first element leaves the builder empty, so no separator follows it; a null
            // separator joins directly.
            if (sb.length() > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * @return str starting with the given prefix: unchanged when it already does, else prefixed
     */
    public static String perfectStart(String str, String prefix) {
        // A null str returns the prefix as is, even when that is null.
        if (str == null) {
            return prefix;
        }
        if (prefix == null || str.startsWith(prefix)) {
            return str;
        }
        return prefix + str;
    }

    /**
     * Cuts the string so that it takes at most maxLength bytes in the given charset, never cutting
     * a character in half.
     */
    public static String subStringByByteLength(String str, String charset, int maxLength) throws UnsupportedEncodingException {
        // A negative limit means no cut.
        if (str == null || maxLength < 0) {
            return str;
        }
        if (str.getBytes(charset).length <= maxLength) {
            return str;
        }
        int bytes = 0;
        int i = 0;
        while (i < str.length()) {
            // Step by code point so a surrogate pair is measured and kept or dropped whole. In
            // UTF-8, "aé" with limit 2 gives "a": a takes 1 byte, é 2.
            int cp = str.codePointAt(i);
            int n = Character.charCount(cp);
            int len = str.substring(i, i + n).getBytes(charset).length;
            if (bytes + len > maxLength) {
                break;
            }
            bytes += len;
            i += n;
        }
        return str.substring(0, i);
    }
}
