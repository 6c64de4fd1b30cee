/*
 * Swipe container on SwipeBaseView with switches for left swipes, right swipes and interception.
 * While interception is on, touch handling goes straight to the base class. When
 * setInterceptEnabled(false) is called, a non-capturing ViewDragHelper is created only for hit
 * tests. On a down event, the view then intercepts if the touched child's swipeMode is 0 and
 * canSwipe holds, and it consumes the matching up event under the same conditions.
 * getSwipeDirection overrides the base direction when a side is disabled.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.listener.SwipeBaseView;
import android.support.v4.widget.ViewDragHelper;

public class TouchInterceptView extends SwipeBaseView {

    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean interceptEnabled = true;
    private ViewDragHelper dragHelper;

    public TouchInterceptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public int getSwipeDirection(int size) {
        // With left swipes disabled and no swipe possible, direction 2 is returned. With right
        // swipes disabled and a swipe possible, direction 1 is returned. Otherwise the base class
        // decides.
        if (!leftSwipeEnabled && !canSwipe()) {
            return 2;
        }
        if (!rightSwipeEnabled && canSwipe()) {
            return 1;
        }
        return super.getSwipeDirection(size);
    }

    @Override
    public final void setSwipeDirection(int size) {
        super.setSwipeDirection(size);
    }

    public TouchInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void setRightSwipeEnabled(boolean enabled) {
        if (enabled != rightSwipeEnabled) {
            rightSwipeEnabled = enabled;
        }
    }

    public void setInterceptEnabled(boolean isEnabled) {
        if (isEnabled != interceptEnabled) {
            interceptEnabled = isEnabled;
            if (!interceptEnabled) {
                // The helper is created only when interception is switched off. This is what keeps
                // dragHelper non-null in the touch paths below, which read it only while
                // interceptEnabled is false.
                dragHelper =
                        ViewDragHelper.create(
                                this,
                                1.0f,
                                new ViewDragHelper.Callback() {
                                    @Override
                                    public boolean tryCaptureView(View draggedView, int pointerIndex) {
                                        // It never captures a view, so it is used only for
                                        // findTopChildUnder hit tests, not for dragging.
                                        return false;
                                    }
                                });
                // 3 is EDGE_LEFT | EDGE_RIGHT.
                dragHelper.setEdgeTrackingEnabled(3);
            }
        }
    }

    private void initialize() {
    }

    private boolean isSwipeable(View view) {
        // This cast requires every child to carry SwipeBaseView.LayoutParams, or it throws
        // ClassCastException.
        SwipeBaseView.LayoutParams params = (SwipeBaseView.LayoutParams) view.getLayoutParams();
        return params.swipeMode == 0;
    }

    protected boolean canSwipe() {
        return canSwipeLeft() || canSwipeRight();
    }

    protected boolean canSwipeLeft() {
        throw null;
    }

    protected boolean canSwipeRight() {
        throw null;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        if (enabled != leftSwipeEnabled) {
            leftSwipeEnabled = enabled;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Action 0 is ACTION_DOWN. Intercepting here takes the whole gesture from the child.
        if (event.getAction() == 0) {
            float x = event.getX();
            float y = event.getY();
            int posX = (int) x;
            int posY = (int) y;
            // The float coordinates are truncated toward zero before the hit test.
            View view = dragHelper.findTopChildUnder(posX, posY);
            if (view != null) {
                if (isSwipeable(view)) {
                    if (canSwipe()) {
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Action 1 is ACTION_UP. Returning true consumes the release under the same child and
        // swipe checks used when intercepting.
        if (1 == action) {
            float x = event.getX();
            float y = event.getY();
            int posX = (int) x;
            int posY = (int) y;
            View view = dragHelper.findTopChildUnder(posX, posY);
            if (view != null) {
                if (isSwipeable(view)) {
                    if (canSwipe()) {
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
