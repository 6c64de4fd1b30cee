/*
 * Copies a raw List into a typed array, reusing the given array when it is large enough.
 */
package com.evdavex.stable.util2;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    public static String[] toStringArray(List list) {
        return toArrayInto(list, new String[list.size()]);
    }

    public static <T> T[] toArrayInto(List list, T[] outArray) {
        int size = list.size();
        int outSize = outArray.length;
        Object[] inArray = list.toArray();
        if (outSize < size) {
            // When the given array is too small, a new array with its runtime component type and
            // exactly the list's size is returned instead.
            return (T[])Arrays.copyOf(inArray, size,outArray.getClass());
        }
        System.arraycopy(inArray, 0, outArray, 0, size);
        if (outArray.length > size) {
            outArray[size] = null;
        }
        return outArray;
    }
}
