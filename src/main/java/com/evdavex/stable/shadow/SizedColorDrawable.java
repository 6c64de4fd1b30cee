/*
 * A solid ColorDrawable whose intrinsic width and height come from two public fields. Both stay -1
 * until set, which Drawable treats as having no intrinsic size.
 */
package com.evdavex.stable.shadow;

import android.graphics.drawable.ColorDrawable;

/**
 * 可指定固有宽高的纯色Drawable
 */
public class SizedColorDrawable extends ColorDrawable {
    // 固有宽高
    public int intrinsicWidth = -1;
    public int intrinsicHeight = -1;

    public SizedColorDrawable(int bgColor) {
        super(bgColor);
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
}
