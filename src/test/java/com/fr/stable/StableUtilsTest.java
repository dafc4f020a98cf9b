/*
 * Tests column-letter conversion both ways, path joining, string joining and splitting, and
 * conversions between numbers and text.
 */
package com.fr.stable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StableUtilsTest {

    @Test
    public void convertsColumnNumbersToLettersAndBack() {
        // Letters count from 1 with no zero digit: 27 is AA, 702 = 26*26+26 is ZZ, 703 is AAA, and
        // XFD = 24*676 + 6*26 + 4 = 16384.
        int[] columns = {1, 26, 27, 28, 52, 702, 703, 16384};
        String[] letters = {"A", "Z", "AA", "AB", "AZ", "ZZ", "AAA", "XFD"};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(letters[i], StableUtils.convertIntToABC(columns[i]));
            assertEquals(columns[i], StableUtils.convertABCToInt(letters[i]));
        }
        // Lower-case letters are read like upper-case ones.
        assertEquals(28, StableUtils.convertABCToInt("ab"));
        // Column 0 and the empty string map to each other.
        assertEquals("", StableUtils.convertIntToABC(0));
        assertEquals(0, StableUtils.convertABCToInt(""));
        // too long to fit an int: 0
        assertEquals(0, StableUtils.convertABCToInt("ZZZZZZZZ"));
    }

    @Test
    public void joinsPathsAndSplitsStrings() {
        // Repeated slashes collapse, backslashes become forward slashes, and null or empty parts
        // are skipped.
        assertEquals("/env/assist/btrace", StableUtils.pathJoin("/env/", "/assist", "btrace"));
        assertEquals("C:/env/classes", StableUtils.pathJoin("C:\\env", "classes"));
        assertEquals("a/b", StableUtils.pathJoin(null, "a", "", "b"));
        // A null element joins as an empty string between two separators.
        assertEquals("a||b", StableUtils.join(new Object[]{"a", null, "b"}, "|"));
        // The empty field between the commas is kept, giving three parts.
        assertEquals(3, StableUtils.splitString("a,,b", ',').length);
    }

    @Test
    public void writesNumbersWithoutNeedlessDecimals() {
        // A whole double is written without ".0", and a large one without an exponent.
        assertEquals("3", StableUtils.convertNumberStringToString(3.0d));
        assertEquals("0.1", StableUtils.convertNumberStringToString(Double.valueOf(0.1)));
        assertEquals("12345678901", StableUtils.doubleToString(12345678901d));
        // string2Number trims spaces and gives an Integer, or a Long beyond the int range;
        // string2IntegerOrDouble gives a Double there instead; trailing letters give null.
        assertEquals(Integer.valueOf(12), StableUtils.string2Number(" 12 "));
        assertEquals(Long.valueOf(12345678901L), StableUtils.string2Number("12345678901"));
        assertEquals(Double.valueOf(12345678901d), StableUtils.string2IntegerOrDouble("12345678901"));
        assertEquals(null, StableUtils.string2Number("12a"));
    }
}
