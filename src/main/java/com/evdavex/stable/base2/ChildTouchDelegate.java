/*
 * Forwards a gesture that starts inside a child's hit rect to that child, for a child lying
 * outside an ancestor that does not clip it. The bounds are in the coordinates of the group
 * holding this delegate, and before dispatch the event is shifted and run through the inverse of
 * the child's matrix into the child's own coordinates. The index sets the order inside
 * CompositeTouchDelegate, and the detached flag asks it to drop this delegate.
 */
package com.evdavex.stable.base2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class ChildTouchDelegate extends TouchDelegate {
	private Rect bounds;
	private View view;
	/**
	 * Set by an ACTION_DOWN inside the bounds and cleared by UP or CANCEL; MOVE and UP reach the
	 * child only while it is set.
	 */
	private boolean touching;
	private boolean detached;
	private int index;
	
	final int getIndex() { return index; }
	
	final void setDetached(boolean detached) {
		this.detached = detached;
	}
	
	final void update(Rect r, int index) {
		bounds = r;
		this.index = index;
	}
	
	public ChildTouchDelegate(Rect bounds, View delegate, int index) {
		super(bounds, delegate);
		this.bounds = bounds;
		this.view = delegate;
		this.index = index;
	}
	
	final boolean isDetached() {
		return detached;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		boolean hit = false;
		int action = event.getAction();
		
		// getAction keeps the pointer index bits, so pointer down and up events match no case and
		// are not forwarded.
		switch (action) {
			case MotionEvent.ACTION_CANCEL:
				hit = touching;
				touching = false;
				break;
			case MotionEvent.ACTION_DOWN:
				hit = bounds.contains(eventX, eventY);
				if (hit) {
					touching = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				hit = touching;
				break;
		}
		
		if (hit) {
			View child = view;
			Rect ct = bounds;
			// Moves the event into child coordinates, then undoes the child's transform; the
			// bounds are the transformed box, so the event first goes back to the child's corner.
			event.offsetLocation(-ct.left, -ct.top);
			
			Matrix matrix = child.getMatrix();
			if (matrix != null) {
				RectF box = new RectF(0, 0, child.getWidth(), child.getHeight());
				matrix.mapRect(box);
				event.offsetLocation(box.left, box.top);
				Matrix inverse = new Matrix();
				if (matrix.invert(inverse)) {
					event.transform(inverse);
				}
			}
			
			hit = child.dispatchTouchEvent(event);
		}
		
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		
		return hit;
	}
}
