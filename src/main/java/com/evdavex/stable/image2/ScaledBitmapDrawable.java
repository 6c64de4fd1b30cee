/*
 * Passing the Resources to the BitmapDrawable constructor makes the bitmap take their display
 * density, so it is scaled to match the screen.
 */
package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable whose density follows the resources it was made with.
 */
public class ScaledBitmapDrawable extends BitmapDrawable {
    public ScaledBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
