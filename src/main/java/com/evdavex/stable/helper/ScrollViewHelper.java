package com.evdavex.stable.helper;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hears a scroll view's content children, layout, scrolling, touches and drawing, to draw over
 * the scrolled content what stays in the viewport. No style marks such a child (position fixed
 * reaches the layout as absolute), so every child scrolls with the content, the content draws it
 * and there is nothing to keep or draw here.
 */
public class ScrollViewHelper {

	public ScrollViewHelper(View host) {
	}

	public void onChildAdded(View child) {
	}

	public void onChildRemoved(View child) {
	}

	public void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	public void draw(Canvas canvas) {
	}

	public void onTouch(MotionEvent event) {
	}

	public void onDispatchTouch(MotionEvent event) {
	}

	public void setClipToPadding(boolean clipToPadding) {
	}
}
