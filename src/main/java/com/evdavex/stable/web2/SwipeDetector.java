/*
 * Classifies a touch stream as a tap or a swipe and reports it through onTap or onSwipe. Each
 * event is fed to a VelocityTracker, and the focal point of the pointers still down is computed.
 * ACTION_DOWN arms a tap; moving past touch slop or adding a pointer disarms it. An UP that is
 * still armed is checked as a tap, while a disarmed UP or a CANCEL measures velocity for a swipe.
 * Every path returns false.
 */
package com.evdavex.stable.web2;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detect the swipe action and trigger the callback.
 */
public abstract class SwipeDetector {
	private VelocityTracker velocityTracker;

	/**
	 * True from ACTION_DOWN until the focal point moves past touch slop or a second pointer goes
	 * down.
	 */
	private boolean swipeArmed;
	private float density;
	private float downY;
	private float downX;
	private float startY;
	private int touchSlopSq;
	private float startX;

	private void clearTapPending() {
		swipeArmed = false;
	}

	private void computeSwipe() {
		VelocityTracker vt = velocityTracker;
		// Units of 1000 give pixels per second. Dividing by density makes the 1000 thresholds
		// below dp per second.
		vt.computeCurrentVelocity(1000);

		final float xVelocity = vt.getXVelocity() / density;
		final float yVelocity = vt.getYVelocity() / density;

		int vx = (int) (xVelocity);
		int vy = (int) (yVelocity);
		// Recycled after each swipe check; onTouchEvent obtains a new tracker on the next event.
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}

		String swipe = null;
		int absVy = vy < 0 ? -vy : vy;
		int absVx = vx < 0 ? -vx : vx;

		// Needs more than 1000 on one axis, and that axis must dominate. Example: vx=1500, vy=-800
		// gives swiperight, while vx=1500, vy=1600 gives swipedown. Equal magnitudes give no
		// swipe.
		if (vx > 1000 && absVx > absVy) {
			swipe = "swiperight";
		} else if (vx < -1000 && absVx > absVy) {
			swipe = "swipeleft";
		} else if (vy > 1000 && absVy > absVx) {
			swipe = "swipedown";
		} else if (vy < -1000 && absVy > absVx) {
			swipe = "swipeup";
		}

		if (swipe != null) {
			onSwipe(swipe);
		}
	}

	private void checkTap(MotionEvent me) {
		int interval = ViewConfiguration.getTapTimeout();
		long duration = me.getEventTime() - me.getDownTime();
		// A tap only when the whole gesture lasted no longer than the system tap timeout.
		if (duration <= interval) {
			onTap();
		}
	}

	public boolean onTouchEvent(MotionEvent me) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(me);

		final int action = me.getAction() & MotionEvent.ACTION_MASK;
		final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? me.getActionIndex() : -1;

		// Determine focal point
		float sumX = 0, sumY = 0;
		final int count = me.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}
			sumX += me.getX(i);
			sumY += me.getY(i);
		}
		// On ACTION_POINTER_UP the lifting pointer is left out of both the sums and the divisor.
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				onPointerDown(focusX, focusY);
				return false;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(focusX, focusY);
				return false;
			case MotionEvent.ACTION_DOWN:
				onDown(focusX, focusY);
				return false;

			case MotionEvent.ACTION_MOVE: {
				final float downDistanceX = downX - focusX;
				final float downDistanceY = downY - focusY;

				if (swipeArmed) {
					final int moveX = (int) (focusX - startX);
					final int moveY = (int) (focusY - startY);
					// Compares the squared distance with the squared slop stored by the
					// constructor, so no square root is needed.
					if (moveX * moveX + moveY * moveY > touchSlopSq) {
						downX = focusX;
						downY = focusY;
						clearTapPending();
					}
				} else if (Math.abs(downDistanceX) >= 1
						|| Math.abs(downDistanceY) >= 1) {
					downX = focusX;
					downY = focusY;
				}
				return false;
			}

			case MotionEvent.ACTION_UP:
				if (swipeArmed) {
					checkTap(me);
					return false;
				}

				// Intentional fall through.
			case MotionEvent.ACTION_CANCEL:
				computeSwipe();
				return false;
		}

		return false;
	}

	private void onPointerUp(float x, float y) {
		downX = x;
		startX = x;
		downY = y;
		startY = y;
	}

	private void onDown(float x, float y) {
		downX = x;
		startX = x;
		downY = y;
		startY = y;
		swipeArmed = true;
	}

	private void onPointerDown(float x, float y) {
		downX = x;
		startX = x;
		downY = y;
		startY = y;
		clearTapPending();
	}

	public SwipeDetector(int touchSlop, float density) {
		this.density = density;
		this.touchSlopSq = touchSlop * touchSlop;
	}

	public abstract void onSwipe(String swipe);

	public abstract void onTap();
}
