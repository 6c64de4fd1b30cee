package com.evdavex.stable.movable;

import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;

/**
 * The movable-area element: the container the movable-views move in. With scale-area set, a
 * gesture anywhere on the area (a pinch, for one) goes to every movable-view in it, not only to
 * the one under the fingers.
 */
public class MovableAreaView extends BaseView {

    private boolean scaleArea;

    public MovableAreaView(RefererListener host) {
        super(host);
    }

    public void setScaleArea(boolean scaleArea) {
        this.scaleArea = scaleArea;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Two fingers on the area: the area takes the gesture and hands it to its movable-views.
        return scaleArea && event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scaleArea) {
            return super.onTouchEvent(event);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MovableView) {
                ((MovableView) child).handleTouch(event);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "[movable-area]";
    }
}
