package com.evdavex.stable.safearea;

import android.content.Context;
import android.os.Build;

public class SafeAreaInsets {
	
	static int cachedTop;

	/**
	 * return safe area of top.
	 * NOTE: the returned value is in pixel
	 */
	public static int getSafeAreaTop(Context context) {
		// A positive value is cached for the process lifetime, so later calls ignore rotation or
		// window changes; a zero result is recomputed each time.
		if (cachedTop > 0) {
			return cachedTop;
		}
		int top = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			top = DisplayCutoutHelper.getCutoutTop(context);
		}
		// Devices without a cutout, or below API 28, fall back to the status bar height.
		if (top == 0) {
			int statusBarHeight = com.evdavex.stable.device.ScreenBars.getStatusBarHeight(context);
			top = statusBarHeight;
		}
		cachedTop = top;
		return top;
	}
}
