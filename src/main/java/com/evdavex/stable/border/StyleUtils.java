package com.evdavex.stable.border;

import com.evdavex.stable.style.ColorUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
public class StyleUtils {
    public static boolean equalsOrBothZero(int c1, int c2) {
        // Alpha 0 on both sides counts as equal regardless of RGB, since both are invisible.
        return (ColorUtils.getAlpha(c1) == 0 && ColorUtils.getAlpha(c2) == 0) || (c1 == c2);
    }

    //简单浮点值判定
    public static boolean approxEquals(float f1, float f2) {
        if (Float.isNaN(f1) || Float.isNaN(f2)) {
            // NaN equals only NaN here, unlike the == operator.
            return Float.isNaN(f1) && Float.isNaN(f2);
        } else {
            // Differences below 0.00001 count as equal.
            return (Math.abs(f2 - f1) < 0.00001f);
        }
    }

    static String arrayToString(Object[] array) {
        if (array == null) {
            return "[]";
        }
        String value = "[";
        for (int idx = 0; idx < array.length; idx++) {
            // Null slots print as 0.
            value += (array[idx] != null ? array[idx] : 0);
            if (idx != array.length - 1) {
                value += ",";
            }
        }
        value += "]";
        return value;
    }
}
