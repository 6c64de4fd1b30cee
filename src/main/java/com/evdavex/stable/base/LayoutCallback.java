package com.evdavex.stable.base;

import android.view.View;

/**
 * Gives the container size and receives each child measured during layout.
 */
public interface LayoutCallback {

	public int getWidth();
	public int getHeight();

	public void onChildLayout( View child, int childWidth, int childHeight );

}
