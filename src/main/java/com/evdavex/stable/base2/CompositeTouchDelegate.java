/*
 * Lets one view hold several touch delegates. Each touch is offered to them in turn, highest
 * ChildTouchDelegate index first, and the first that handles it ends the loop. Its own bounds are
 * an empty rect because onTouchEvent is replaced.
 */
package com.evdavex.stable.base2;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompositeTouchDelegate extends TouchDelegate {
	private static final Rect EMPTY_RECT = new Rect();
	private static final DelegateComparator COMPARATOR = new DelegateComparator();
	private final List<TouchDelegate> delegates = new ArrayList<>();
	
	public CompositeTouchDelegate(View delegateView) {
		super(EMPTY_RECT, delegateView);
	}
	
	public void addDelegate(TouchDelegate delegate) {
		if (delegate == null) return;
		// A detached ChildTouchDelegate passed in is a removal request and is not added back.
		if (delegate instanceof ChildTouchDelegate && ((ChildTouchDelegate) delegate).isDetached()) {
			delegates.remove(delegate);
			return;
		}
		
		delegates.add(delegate);
		Collections.sort(delegates, COMPARATOR);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hit = false;
		float touchX = event.getX();
		float touchY = event.getY();
		int action = event.getAction();
		for (TouchDelegate delegate : delegates) {
			// Each delegate may shift and transform the shared event, so the action and location
			// are restored before every attempt.
			event.setAction(action);
			event.setLocation(touchX, touchY);
			boolean handled = delegate.onTouchEvent(event);
			if (handled) return true;
			if (handled || hit) hit = true;
		}
		
		return hit;
	}
	
	private static class DelegateComparator implements Comparator<TouchDelegate> {
		
		public int compare(TouchDelegate lhs, TouchDelegate rhs) {
			if (lhs instanceof ChildTouchDelegate && rhs instanceof ChildTouchDelegate) {
				int lhsIndex = ((ChildTouchDelegate) lhs).getIndex();
				int rhsIndex = ((ChildTouchDelegate) rhs).getIndex();
				// A higher index sorts first: indexes 0, 3, 1 order as 3, 1, 0. Pairs involving
				// another delegate type compare equal.
				return rhsIndex - lhsIndex;
			}
			return 0;
		}
	}
}
