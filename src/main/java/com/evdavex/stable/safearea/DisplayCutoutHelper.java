/*
 * Reads the display cutout from the window insets of the activity behind a Context. It returns 0
 * or null when anything is unavailable.
 */
package com.evdavex.stable.safearea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

class DisplayCutoutHelper {
	
	/**
	 * get cutout safe insets Top. 
	 */
	@SuppressLint("NewApi")
	public static int getCutoutTop(Context context) {
		DisplayCutout displayCutout = getDisplayCutout(context);
		if (displayCutout != null) {
			// Only a positive safe inset is returned; zero or a missing cutout both give 0.
			if (displayCutout.getSafeInsetTop() > 0) {
				return displayCutout.getSafeInsetTop();
			}
		}
		return 0;
	}
	
	/**
	 * get display cutout of the activity window.
	 */
	@SuppressLint("NewApi")
	public static DisplayCutout getDisplayCutout(Context context) {
		DisplayCutout displayCutout = null;
		// Any exception while resolving the activity or its window is swallowed, so the method
		// returns null instead of throwing.
		try {
			Activity activity = com.evdavex.stable.util.ActivityUtils.getActivity(context);
			View rootView = activity.getWindow().getDecorView();
							
			if (rootView != null) {
				// getRootWindowInsets returns null while the view is detached.
				WindowInsets windowInsets = rootView.getRootWindowInsets();
				if (windowInsets != null) {
					displayCutout = windowInsets.getDisplayCutout();
				}
			}
		} catch (Exception e) {
		}
		return displayCutout;
	}

}
