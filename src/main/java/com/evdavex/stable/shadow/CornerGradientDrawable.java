/*
 * A GradientDrawable subtype that ClippedDrawable stretches over its whole bounds, setting the
 * corner radii and stroke on it.
 */
package com.evdavex.stable.shadow;

import android.graphics.drawable.GradientDrawable;

public class CornerGradientDrawable extends GradientDrawable {
    public CornerGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }
}
