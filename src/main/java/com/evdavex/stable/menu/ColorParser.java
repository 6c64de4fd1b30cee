/*
 * Turns bar option strings into Android values with a fallback instead of an error. A color is
 * parsed only when StringUtils accepts it as one, and the weight is bold only for the exact
 * lowercase word, so "Bold" gives normal.
 */
package com.evdavex.stable.menu;

import android.graphics.Typeface;

import com.evdavex.stable.util2.StringUtils;

/**
 * Colors and font weights of bar options.
 */
final class ColorParser {

    private ColorParser() {
    }

    /**
     * An empty value or one that is no color gives the fallback.
     */
    static int parseColor(String value, int fallback) {
        return StringUtils.isColor(value) ? StringUtils.parseColor(value) : fallback;
    }

    /**
     * "bold" gives the bold style, anything else the normal one.
     */
    static int parseFontWeight(String value) {
        return "bold".equals(value) ? Typeface.BOLD : Typeface.NORMAL;
    }
}
