/*
 * Process-wide default colours in public, non-final statics that any code may reassign, plus an
 * alpha helper.
 */
package com.evdavex.stable.view;

import android.graphics.Color;

/**
 * Colors the runtime's own views use.
 */
public final class ViewColors {

    /** Behind a window while it slides in or out. */
    public static int backgroundColor = Color.WHITE;

    /** Of a web view before its page paints. */
    public static int defaultValue = Color.WHITE;

    /** Of a dark default background (a bar or image with nothing loaded). */
    public static int themeColor = Color.BLACK;

    /** Of a light default background. */
    public static int defaultColor = Color.WHITE;

    private ViewColors() {
    }

    /** The color with its alpha replaced; alpha from 0 to 255. */
    public static int withAlpha(int color, int alpha) {
        // withAlpha(0xFF336699, 0x80) gives 0x80336699; alpha is masked to 8 bits, so 256 gives 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
