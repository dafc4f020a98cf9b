package com.fr.general;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Null-safe equality.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * True when both are null, equal, numbers of the same value (1 and 1.0), or arrays with equal
     * elements.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Only mixed number classes go through BigDecimal, so Integer 1 and Double 1.0 are equal;
        // same-class pairs keep their own equals.
        if (obj1 instanceof Number && obj2 instanceof Number && obj1.getClass() != obj2.getClass()) {
            try {
                // compareTo ignores scale, so 1.0 and 1.00 are equal.
                return new BigDecimal(obj1.toString()).compareTo(new BigDecimal(obj2.toString())) == 0;
            } catch (NumberFormatException e) {
                // NaN or infinite
                return obj1.toString().equals(obj2.toString());
            }
        }
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            // Wrapping each in a one-element array lets deepEquals compare primitive and nested
            // arrays alike.
            return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
        }
        return obj1.equals(obj2);
    }

    /**
     * Column names of a data set are compared ignoring case, as databases do.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        // Two nulls are equal; one null is not.
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }
}
