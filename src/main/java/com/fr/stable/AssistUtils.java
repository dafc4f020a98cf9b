package com.fr.stable;

import java.util.Arrays;

/**
 * Null-safe helpers for equals and hashCode implementations.
 */
public class AssistUtils {

    private AssistUtils() {
    }

    /**
     * @return true when both are null, or a equals b
     */
    public static boolean equals(Object a, Object b) {
        // The identity check comes first, so two nulls give true without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * @return a hash code made from all the given values, null counting as 0
     */
    public static int hashCode(Object... values) {
        // Order matters: hashCode(a, b) and hashCode(b, a) usually differ.
        return Arrays.hashCode(values);
    }
}
