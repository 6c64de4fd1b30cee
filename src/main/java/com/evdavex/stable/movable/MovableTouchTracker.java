/*
 * Forwards a movable view's position changes and drag touches to the script subscriptions
 * registered for that view. dispatchChange converts left and top to pixels through StyleManager,
 * labels the change with a source name from EVENT_SOURCES and calls the script's "change"
 * function, but only while tracking is enabled. onTouchEvent fills a reusable touch detail with
 * screen and view coordinates, rounded to two decimals, and calls whichever touch event name
 * setTouchEventName chose. The touch detail is created only by setScaleEnabled or
 * setAnimationEnabled, so one of them has to run before a subscribed touch event is dispatched.
 */
package com.evdavex.stable.movable;

import android.view.MotionEvent;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.style.StyleManager;

import java.math.BigDecimal;

class MovableTouchTracker {
    /**
     * Indexed by dispatchChange's sourceIndex, so valid indexes run from 0 to 4.
     */
    static final String[] EVENT_SOURCES = new String[]{"touch", "touch-out-of-bounds", "out-of-bounds", "friction", ""};
    /**
     * Reused for every change dispatch; x, y and source are overwritten in place each time.
     */
    private final EventDetail changeDetail = new EventDetail();
    private final DefaultSafeTable touchHelper;
    private RefererListener host;
    private ScriptObject listener;
    /**
     * Holds touchmove until setTouchEventName replaces it with vtouchmove or htouchmove.
     */
    private String touchEventName = "touchmove";
    private EventDetail touchDetail;
    private boolean trackingEnabled;
    boolean scaleEnabled;
    private boolean outOfBounds;
    boolean animationEnabled;

    public final void dispatchChange(int sourceIndex, int left, int top, int right, int bottom) {
        if (this.trackingEnabled && this.listener != null) {
            left = StyleManager.convertIntPx(left);
            top = StyleManager.convertIntPx(top);
            this.changeDetail.put("x", left);
            this.changeDetail.put("y", top);
            this.changeDetail.put("source", EVENT_SOURCES[sourceIndex]);
            this.listener.invokeFunction("change", this.changeDetail);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        dispatchTouchEvent(this.touchEventName, event);
        // Always returns false, so the event is never reported as consumed here.
        return false;
    }

    private void dispatchTouchEvent(String eventName, MotionEvent event) {
        // Skips all work when the script has no handler registered under this name.
        if (this.listener.hasEvent(eventName)) {
            this.touchDetail.setDataset(this.touchHelper);
            // clientX and clientY come from screen-relative raw positions, while pageX and pageY
            // below come from positions relative to the view.
            double x = roundToTwoDecimals(event.getRawX());
            double y = roundToTwoDecimals(event.getRawY());
            this.touchDetail.put("clientX", x);
            this.touchDetail.put("clientY", y);
            x = roundToTwoDecimals(event.getX());
            y = roundToTwoDecimals(event.getY());
            this.touchDetail.put("pageX", x);
            this.touchDetail.put("pageY", y);
            this.listener.invokeFunction(eventName, this.touchDetail);
        }
    }

    /**
     * Direction 2 (horizontal) selects htouchmove; every other value, including 0 for all
     * directions, selects vtouchmove.
     */
    public void setTouchEventName(int direction) {
        String name = "vtouchmove";
        if (direction == 2)
            name = "htouchmove";
        this.touchEventName = name;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public MovableTouchTracker(RefererListener host, MovableView view) {
        this.host = host;
        // The subscriptions and the view model are looked up once here and reused for every later
        // dispatch.
        this.listener = host.getRegistry().getSubscriptionsOf(view);
        this.touchHelper = ViewUtils.getViewModel(view);
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
        if (this.touchDetail == null)
            this.touchDetail = new EventDetail();
    }

    public void setOutOfBounds(boolean outOfBounds) {
        this.outOfBounds = outOfBounds;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        if (this.touchDetail == null)
            this.touchDetail = new EventDetail();
    }

    /**
     * Converts pixels to dp first, then rounds half up to two places; for example a dp value of
     * 3.125 becomes 3.13.
     */
    static double roundToTwoDecimals(float value) {
        value = StyleManager.toDpFloat(value);
        return (new BigDecimal(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
