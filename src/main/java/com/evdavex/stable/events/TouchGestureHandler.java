/*
 * Turns raw touches on one view into touchstart, touchmove, touchend, touchcancel and longpress
 * script events, each with the raw screen position in dp rounded to two places. Every event also
 * goes to a GestureDetector, whose long-press callback sets a flag that onTouch returns, so after
 * a long press the rest of that gesture is consumed. One EventDetail is reused for every dispatch,
 * and events the script does not handle are not sent.
 */
package com.evdavex.stable.events;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.image.ViewHost;
import com.evdavex.stable.style.StyleManager;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchGestureHandler extends BaseTouchListener {


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent event) {
            handleLongPress(event);
        }
    }

    /**
     * Converts pixels to dp and rounds half-up to two decimals; a dp value of 10.125, for example,
     * becomes 10.13.
     */
    static double roundToDp(float value) {
        float dpValue = StyleManager.toDpFloat(value);
        BigDecimal decimal = new BigDecimal(dpValue);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private boolean longPressed;
    /**
     * Shared across dispatches: x and y are overwritten each time, and dataset is set only when it
     * is non-null.
     */
    private final EventDetail eventDetail = new EventDetail();
    private final Map<String, Object> eventParams = new HashMap<>();
    final List<Map<String, Object>> eventParamsView = Collections.<Map<String, Object>>singletonList(eventParams);
    private final GestureDetector gestureDetector;
    private final ScriptObject element;
    private final DefaultSafeTable dataset;
    private final ViewHost host;
    final View view;
    final View containerView;
    final int[] location;
    private final Rect hitRect = new Rect();

    private void handleLongPress(MotionEvent event) {
        longPressed = true;
        // Haptic feedback happens only when the script handles longpress, though the flag is set
        // either way.
        if (element.hasEvent("longpress")) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            dispatchEvent("longpress", event);
        }
    }

    private void dispatchEvent(String eventType, MotionEvent event) {
        if (element.hasEvent(eventType)) {
            eventDetail.setDataset(dataset);
            double x = roundToDp(event.getRawX());
            double y = roundToDp(event.getRawY());
            eventDetail.put("x", x);
            eventDetail.put("y", y);
            element.invokeFunction(eventType, eventDetail);
        }
    }

    // 抬起点在视图范围内为touchend，否则为touchcancel
    private void dispatchTouchEnd(View view, MotionEvent event) {
        view.getHitRect(hitRect);
        // Event coordinates are relative to the view, so adding its x and y moves them into the
        // parent's frame that getHitRect uses. For example, a view at x=100 that is 50 wide and
        // released at local x=60 gives 160, which lies outside 100..150, so touchcancel is sent.
        int globalX = Math.round(view.getX() + event.getX());
        int globalY = Math.round(view.getY() + event.getY());
        boolean inside = hitRect.contains(globalX, globalY);
        String eventType = inside ? "touchend" : "touchcancel";
        dispatchEvent(eventType, event);
    }


    public TouchGestureHandler(ViewHost host, View view) {
        this.view = view;
        this.host = host;
        this.element = host.getObjectRegistry().getSubscriptionsOf(view);
        containerView = host.getParentGroup();
        this.location = new int[2];
        this.gestureDetector = new GestureDetector(host.getContext(), new GestureListener());
        this.dataset = ViewUtils.getViewModel(view);
    }

    private void resetLongPress() {
        longPressed = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees every event first so it can time the long press.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The flag is cleared at the start of each new gesture.
                resetLongPress();
                dispatchEvent("touchstart", event);
                break;

            case MotionEvent.ACTION_MOVE:
                dispatchEvent("touchmove", event);
                break;

            case MotionEvent.ACTION_UP:
                dispatchTouchEnd(view, event);
                break;

            // A cancel is always reported as touchcancel.
            case MotionEvent.ACTION_CANCEL:
                dispatchEvent("touchcancel", event);
                break;
        }

        return longPressed;
    }
}
