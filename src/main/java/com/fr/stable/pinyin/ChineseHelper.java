package com.fr.stable.pinyin;

/**
 * Tells Chinese characters from others.
 */
public class ChineseHelper {

    private ChineseHelper() {
    }

    /**
     * @return whether the character is a CJK ideograph (Han script)
     */
    public static boolean isChineseCharacter(char c) {
        // Only Han counts; punctuation and kana are not taken as Chinese.
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
