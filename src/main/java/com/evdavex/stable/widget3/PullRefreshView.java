/*
 * Pull-to-refresh container built on RefreshBaseView. The constructor sets a left-to-right shadow
 * gradient as the indicator and selects refresh mode 0. It then registers a callback that routes
 * refresh, pull and release events into the protected hooks onRefresh, onPullProgress and
 * onRelease. The touch overrides catch any exception from the base class and report the event as
 * not handled.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.refresh.RefreshBaseView;

public class PullRefreshView extends RefreshBaseView {

    public PullRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The colours go from fully transparent to darker translucent black, so the indicator's
        // shadow is heaviest at its right edge.
        int[] colors = {0x00000000, 0x11000000, 0x33000000};
        setIndicatorDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        setRefreshMode(0);
        setRefreshCallback(
                new RefreshCallback() {
                    @Override
                    public void onRefresh(View view) {
                        PullRefreshView.this.onRefresh();
                    }

                    @Override
                    public void onPull(View view, float offset) {
                        // The offset is passed to onPullProgress unchanged.
                        PullRefreshView.this.onPullProgress(offset);
                    }

                    @Override
                    public void onRelease(View view) {
                        PullRefreshView.this.onRelease();
                    }
                }
        );
    }

    protected void onRelease() {
        throw null;
    }

    protected void onRefresh() {
        throw null;
    }

    protected void onPullProgress(float pullOffset) {
        throw null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any exception from the base class means the event is not intercepted, so it stays with
        // the children.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base class throws, the event is reported as not consumed.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }
}
