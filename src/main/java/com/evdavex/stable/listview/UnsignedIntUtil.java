/*
 * Shifts ints by Integer.MIN_VALUE, so encode(0) is MIN_VALUE and decode reverses the shift with
 * wraparound.
 */
package com.evdavex.stable.listview;

/**
 * 对int类型的高位，借用负数进行了编码，该类用于进行解码，java中除了 == 比较，其它比较均认为是有符号的
 */
public class UnsignedIntUtil {

    public static boolean isNegative(int itemId) {
        return itemId < 0;
    }

    public static int encodeUnsigned(int itemId) {
        return itemId + Integer.MIN_VALUE;
    }

    public static int decodeUnsigned(int itemId) {
        return itemId - Integer.MIN_VALUE;
    }
}
