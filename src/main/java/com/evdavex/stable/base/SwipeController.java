package com.evdavex.stable.base;

import android.view.MotionEvent;

/**
 * A view that is dragged within a parent: allowed directions, inertia and out-of-bounds settings,
 * last place, scaled size, touch handling and change reports; new places go to the callback set by
 * setLayoutCallback.
 */
public interface SwipeController {


	public boolean isDirectionAllowed( int direction );
	public boolean isInertiaEnabled();
	public boolean isOutOfBoundsEnabled();
	public boolean canScroll();
	public int getLastY();
	public int getScaledHeight();
	public int getLastX();
	public int getScaledWidth();
	public void setDragDirection( int direction );

	public void handleTouch( MotionEvent event );
	public void dispatchChange(int source, int left, int top, int right, int bottom );
	public void setLayoutCallback(LayoutCallback callback );

}
