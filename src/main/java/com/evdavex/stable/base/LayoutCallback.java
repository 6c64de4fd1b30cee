package com.evdavex.stable.base;

import android.view.View;

/**
 * Gives the container size and puts a child at x, y in it.
 */
public interface LayoutCallback {

	public int getWidth();
	public int getHeight();

	public void onChildLayout( View child, int x, int y );

}
