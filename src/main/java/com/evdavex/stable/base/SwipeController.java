package com.evdavex.stable.base;

import android.view.MotionEvent;

/**
 * Paging control: index state, looping, touch handling and child layout; layout results go to the
 * callback set by setLayoutCallback.
 */
public interface SwipeController {


	public boolean isIndexEnabled( int position );
	public boolean isLooping();
	public boolean isAnimating();
	public boolean canScroll();
	public int getCurrentIndex();
	public int getIndexCount();
	public int getOffsetX();
	public int getOffsetY();
	public void setCurrentIndex( int index );

	public void handleTouch( MotionEvent event );
	public void layoutChildren(int contentLeft, int contentTop, int contentWidth, int contentHeight, int settleTargetX );
	public void setLayoutCallback(LayoutCallback callback );

}
