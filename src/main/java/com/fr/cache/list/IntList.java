/*
 * A growable int list backed by an array that doubles when full, plus a helper that builds
 * 0..count-1.
 */
package com.fr.cache.list;

import java.util.Arrays;

/**
 * 可增长的 int 列表.
 */
public class IntList {

    private int[] data = new int[8];
    private int size;

    /**
     * @param count 个数
     * @return 0, 1, ..., count-1
     */
    public static int[] range(int count) {
        // A negative count gives an empty array instead of an exception.
        int[] result = new int[Math.max(count, 0)];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    public void add(int value) {
        if (size == data.length) {
            // Starting from 8 slots, the 9th add grows the array to 16 and the 17th to 32.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
