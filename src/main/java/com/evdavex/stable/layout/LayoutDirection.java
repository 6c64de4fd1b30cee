/*
 * Static helpers that read a context's layout direction and display metrics, or set a view's
 * elevation. Each is a single call into the Android framework, and no state is kept between calls.
 */
package com.evdavex.stable.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Layout direction and display metrics of the views made in code.
 */
public final class LayoutDirection {

	private LayoutDirection() {
	}

	public static boolean isRtl(Context context) {
		// Reads the configuration of the context's own resources, so the result follows whatever
		// configuration that context carries.
		return context.getResources().getConfiguration().getLayoutDirection()
				== View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * The drawable's layout direction: 0 left to right, 1 right to left.
	 */
	public static int resolve(Drawable drawable) {
		return drawable.getLayoutDirection();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static void setElevation(View view, float elevation) {
		view.setElevation(elevation);
	}
}
