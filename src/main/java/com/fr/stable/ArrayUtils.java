package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers.
 */
public class ArrayUtils {

    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private ArrayUtils() {
    }

    /**
     * @return the length of an array, 0 for null
     * @throws IllegalArgumentException if the object is not an array
     */
    public static int getLength(Object array) {
        // Array.getLength throws IllegalArgumentException for an object that is not an array.
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * Joins two arrays into a new one of the first one's component type. A null array counts as
     * empty; when one side is null a copy of the other is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] array1, T... array2) {
        // When both are null the result is null, not an empty array.
        if (array1 == null) {
            // The array is cloned, so the result is never the caller's array.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // The first array's component type is used. Example: {"a"} and {"b","c"} give a new
        // String[3]. A String[] joined with Integer values throws ArrayStoreException in the
        // second copy.
        T[] joined = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * @return the bytes from startIndex (inclusive) to endIndex (exclusive), both clipped to the
     * array; null for null
     */
    public static byte[] subarray(byte[] array, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        // Out-of-range indexes are clipped, not rejected. Example: subarray({1,2,3}, -1, 5) gives
        // {1,2,3}, and subarray({1,2,3}, 2, 1) gives an empty array.
        int start = Math.max(startIndex, 0);
        int end = Math.min(endIndex, array.length);
        if (end <= start) {
            return new byte[0];
        }
        byte[] sub = new byte[end - start];
        System.arraycopy(array, start, sub, 0, sub.length);
        return sub;
    }
}
