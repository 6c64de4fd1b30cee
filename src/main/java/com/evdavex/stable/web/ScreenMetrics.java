/*
 * Converts sizes between dp, pixels and screen-relative units using system display metrics read
 * once at class load. toPx and toDp branch on the UnitValue unit code: 2 is a percent of screen
 * width and 3 a percent of height. Code 4 is first scaled by TextStyle.scaleFloat, and other codes
 * are taken as dp.
 */
package com.evdavex.stable.web;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evdavex.stable.style.UnitValue;
import com.evdavex.stable.style3.TextStyle;

public class ScreenMetrics {

    public static final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    public static final float density = displayMetrics.density;
    public static final int screenWidth = displayMetrics.widthPixels;
    public static final int screenHeight = displayMetrics.heightPixels;
    /**
     * For a 1080-pixel-wide screen widthUnit is 10.8, so a width value of 50 maps to 540 pixels.
     */
    public static final float widthUnit = screenWidth / 100f;
    public static final float heightUnit = screenHeight / 100f;
    public static int defaultDensity = (int) (density * 1.5f);
    static final float pixelUnit = screenWidth / 750f;

    public static float dpToPx(float value) {
        return density * value;
    }

    public static float pxToDp(float value) {
        return value / density;
    }

    public static int dpToPx(int value) {
        return (int) (value * density);
    }

    public static int pxToDp(int value) {
        // Adding 0.49 before rounding pushes most fractions up: at density 3, 10px is 3.33 + 0.49
        // = 3.82, giving 4.
        return Math.round(value / density + 0.49f);
    }

    public static float toDp(UnitValue value) {
        float num = value.floatValue();
        switch (value.getUnit()) {
            case 2:
                num = widthToPx(num);
                return pxToDp(num);
            case 3:
                num = heightToPx(num);
                return pxToDp(num);
            case 4:
                // Scaled values fall through and are returned as dp, while toPx passes them on to
                // dpToPx.
                num = TextStyle.scaleFloat(num);
        }
        return num;
    }

    public static float toPx(UnitValue value) {
        float num = value.floatValue();
        switch (value.getUnit()) {
            case 3:
                return heightToPx(num);
            case 2:
                return widthToPx(num);
            case 4:
                num = TextStyle.scaleFloat(num);
        }
        return dpToPx(num);
    }

    private static float heightToPx(float value) {
        return heightUnit * value;
    }

    private static float widthToPx(float value) {
        return widthUnit * value;
    }

}
