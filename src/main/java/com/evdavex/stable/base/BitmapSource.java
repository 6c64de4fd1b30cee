/*
 * Declares one method that returns an Android Bitmap.
 */
package com.evdavex.stable.base;

import android.graphics.Bitmap;

public interface BitmapSource {


	public Bitmap getBitmap();

}
