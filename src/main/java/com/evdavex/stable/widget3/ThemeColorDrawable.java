/*
 * Solid colour drawable whose createThemed factory picks the app theme colour for dark mode and
 * the default colour otherwise.
 */
package com.evdavex.stable.widget3;

import android.graphics.drawable.ColorDrawable;

import com.evdavex.stable.view.ViewColors;

public class ThemeColorDrawable extends ColorDrawable {

    public ThemeColorDrawable(int color) {
        super(color);
    }

    public static ThemeColorDrawable createThemed(boolean isDark) {
        return new ThemeColorDrawable(
                isDark ? ViewColors.themeColor : ViewColors.defaultColor);
    }
}
