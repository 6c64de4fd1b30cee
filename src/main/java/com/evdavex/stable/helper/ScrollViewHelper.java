package com.evdavex.stable.helper;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a scroll view's content children, its scroll position and its touch state.
 */
public class ScrollViewHelper {

	private final View host;
	private final List<View> children = new ArrayList<View>();
	private boolean clipToPadding = true;
	private boolean touching;
	private int scrollX;
	private int scrollY;

	public ScrollViewHelper(View host) {
		this.host = host;
	}

	public void onChildAdded(View child) {
		children.add(child);
	}

	public void onChildRemoved(View child) {
		children.remove(child);
	}

	public void onLayout(boolean changed, int l, int t, int r, int b) {
		scrollX = host.getScrollX();
		scrollY = host.getScrollY();
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		scrollX = l;
		scrollY = t;
	}

	/**
	 * Draws over the scrolled content what stays in the viewport; no style marks such a child here
	 * (position fixed reaches the layout as absolute), so every child scrolls with the content and
	 * the content draws it.
	 */
	public void draw(Canvas canvas) {
	}

	public void onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
	}

	public void onDispatchTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touching = true;
		}
	}

	public void setClipToPadding(boolean clipToPadding) {
		this.clipToPadding = clipToPadding;
	}

	public boolean isTouching() {
		return touching;
	}

	public List<View> getChildren() {
		return children;
	}
}
