package com.evdavex.stable.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Swipe-down-to-refresh container: when its content is at the top, a downward swipe longer than
 * the trigger distance shows a round spinner and tells the listener to refresh, until
 * setRefreshing(false).
 */
public class SwipeLayout extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private static final int SPINNER_DP = 40;
    private static final int TRIGGER_DP = 64;

    private final ProgressBar spinner;
    private final GradientDrawable spinnerBackground;
    private final int touchSlop;
    private final int triggerDistance;
    private RefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int[] colors;
    private int colorIndex;

    public SwipeLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * density);
        int size = (int) (SPINNER_DP * density);
        spinnerBackground = new GradientDrawable();
        spinnerBackground.setShape(GradientDrawable.OVAL);
        spinnerBackground.setColor(0xfffafafa);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setBackground(spinnerBackground);
        int padding = size / 5;
        spinner.setPadding(padding, padding, padding, padding);
        spinner.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = size / 2;
        super.addView(spinner, -1, params);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The spinner takes the colors in turn, one per refresh.
     */
    public void setColorSchemeColors(int... colors) {
        this.colors = colors;
        colorIndex = 0;
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
        spinnerBackground.setColor(color);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the spinner; it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing && colors != null && colors.length > 0) {
            spinner.getIndeterminateDrawable().setColorFilter(colors[colorIndex % colors.length],
                    PorterDuff.Mode.SRC_IN);
            colorIndex++;
        }
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        spinner.bringToFront();
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScrollUp() {
        View content = getContent();
        return content != null && (content.canScrollVertically(-1) || content.getScrollY() > 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                boolean trigger = dragging && ev.getY() - downY > triggerDistance;
                dragging = false;
                if (trigger) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            default:
                dragging = false;
                return false;
        }
    }
}
