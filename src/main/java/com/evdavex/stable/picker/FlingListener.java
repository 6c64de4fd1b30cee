/*
 * Forwards each fling's vertical velocity to WheelView.startFling and ignores horizontal velocity;
 * returning true marks the gesture consumed, so WheelView.onTouchEvent skips its tap snap.
 */
package com.evdavex.stable.picker;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final WheelView wheelView;

    FlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.wheelView.startFling(velocityY);
        return true;
    }
}
