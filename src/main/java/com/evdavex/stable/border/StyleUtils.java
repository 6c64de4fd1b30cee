/*
 * Static helpers for the border classes. They compare colors so that fully transparent ones count
 * as equal, compare floats with a tolerance, and format arrays.
 */
package com.evdavex.stable.border;

import com.evdavex.stable.style.ColorUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
public class StyleUtils {
    public static boolean equalsOrBothZero(int color1, int color2) {
        return (ColorUtils.getAlpha(color1) == 0 && ColorUtils.getAlpha(color2) == 0) || (color1 == color2);
    }

    //简单浮点值判定
    public static boolean approxEquals(float a, float b) {
        if (Float.isNaN(a) || Float.isNaN(b)) {
            // Two NaNs count as equal, while NaN against any number does not.
            return Float.isNaN(a) && Float.isNaN(b);
        } else {
            return (Math.abs(b - a) < 0.00001f);
        }
    }

    static String arrayToString(Object[] array) {
        if (array == null) {
            return "[]";
        }
        String value = "[";
        for (int idx = 0; idx < array.length; idx++) {
            // Null entries print as 0, so {1, null} becomes [1,0].
            value += (array[idx] != null ? array[idx] : 0);
            if (idx != array.length - 1) {
                value += ",";
            }
        }
        value += "]";
        return value;
    }
}
