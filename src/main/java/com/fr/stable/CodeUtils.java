package com.fr.stable;

/**
 * Encodings of text: passwords kept in configuration files, text sent by the web client, HTML.
 */
public class CodeUtils {

    /**
     * Marks an encoded password; text without it is taken as a plain password when decoding.
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * Each character takes exactly four hex digits, enough for any 16-bit char.
     */
    private static final int HEX_DIGITS = 4;
    private static final int[] PASSWORD_MASK = {0x2A5B, 0x71C3, 0x0E94, 0x5D37, 0x63F1, 0x18AE, 0x4C62};

    private CodeUtils() {
    }

    /**
     * Hides a password for storing in a configuration file: each character becomes four hex digits,
     * masked by its position. This keeps it from plain sight; it is no encryption.
     *
     * @return the encoded text, "___" followed by the digits; null for null
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // The mask is chosen by position modulo its length, so the same character encodes
            // differently at different places.
            int masked = (password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length]) & 0xFFFF;
            String hex = Integer.toHexString(masked);
            // Values are left-padded with zeros to four digits so decoding can split at a fixed
            // width. Example: 0x2f becomes "002f".
            for (int pad = hex.length(); pad < HEX_DIGITS; pad++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reverses passwordEncode. Text that is not in the encoded form is returned unchanged.
     */
    public static String passwordDecode(String text) {
        // Text with the prefix but a digit count that is not a multiple of four is returned whole
        // instead of cut.
        if (text == null || !text.startsWith(PASSWORD_PREFIX)
                || (text.length() - PASSWORD_PREFIX.length()) % HEX_DIGITS != 0) {
            return text;
        }
        String digits = text.substring(PASSWORD_PREFIX.length());
        StringBuilder sb = new StringBuilder();
        // i is the character index, the same as in encoding, so the mask lines up.
        for (int i = 0; i < digits.length() / HEX_DIGITS; i++) {
            int masked;
            try {
                masked = Integer.parseInt(digits.substring(i * HEX_DIGITS, (i + 1) * HEX_DIGITS), 16);
            } catch (NumberFormatException e) {
                // A group that is not hex means the text was not encoded; it is returned whole,
                // never partly decoded.
                return text;
            }
            sb.append((char) (masked ^ PASSWORD_MASK[i % PASSWORD_MASK.length]));
        }
        return sb.toString();
    }

    /**
     * Decodes text the web client sent with its characters written as "[hex code]" (e.g. "[4e2d]"
     * for 中, "[5b]" for '['); other text is left as it is.
     */
    public static String decodeText(String text) {
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Only the first ']' after the '[' is considered.
            int end = c == '[' ? text.indexOf(']', i) : -1;
            // One to four hex digits between brackets count; "[]", "[12345]" and "[xy]" stay as
            // literal text. Example: "a[4e2d]b" becomes "a中b".
            if (end > i + 1 && end - i - 1 <= HEX_DIGITS && isHex(text, i + 1, end)) {
                // Four hex digits at most, so the value always fits in a char.
                sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the text with &amp;, &lt;, &gt;, " and ' written as HTML entities; "" for null
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // This is a single pass, so an existing "&amp;" becomes "&amp;amp;". Text must not be
            // encoded twice.
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    // The numeric reference is used because &apos; is not an HTML 4 entity.
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
