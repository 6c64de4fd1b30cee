/*
 * Turns scroll callbacks from a ScrollComponent into the script events "scroll", "scrolltolower"
 * and "scrolltoupper", sent through the ScriptObject the registry returns for that view. Each
 * event kind is sent only while its setter has enabled it, and the two edge events share one 200
 * ms throttle. onOverScrolled picks the edge event from clamping, offset, thresholds and
 * direction, using lastX, lastY and lastOffset kept from the previous call.
 */
package com.evdavex.stable.scroll;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.web.ScreenMetrics;

class ScrollEventDispatcher {
	
	private final ScrollComponent scrollView;
	private RefererListener componentContext;
	private ScriptObject eventEmitter;
	private boolean scrollEventsEnabled;
	private boolean lowerEdgeEnabled;
	private boolean upperEdgeEnabled;
	private int lastX, lastY; // for onOverScroll
	private int lastOffset; // for calculating speed
	private final EventDetail eventData = new EventDetail();
	private int lowerThreshold = 0;
	private int upperThreshold = 0;
	private long lastEventTime;

    /**
     * The timestamp is updated on every call, even a rejected one, so calls arriving in a steady
     * stream less than 200 ms apart keep being suppressed. For example, calls at 0, 150 and 300 ms
     * pass, fail and fail (300 − 150 = 150). The first call passes because lastEventTime starts at
     * 0, and upper and lower share the window.
     */
    private boolean isThrottleElapsed() {
        long current = System.currentTimeMillis();
        boolean result = current - lastEventTime > 200L;
        lastEventTime = current;
        return result;
    }

    public ScrollEventDispatcher(RefererListener componentContext, ScrollComponent scrollView) {
		this.componentContext = componentContext;
		this.scrollView = scrollView;
		// The emitter is looked up once; if it is null, every emit method returns without sending.
		this.eventEmitter = componentContext.getRegistry().getSubscriptionsOf(scrollView);
	}

	public void setScrollEventsEnabled(boolean enabled) {
		this.scrollEventsEnabled = enabled;
	}
	
	public void setLowerEdgeEnabled(boolean enabled) {
		this.lowerEdgeEnabled = enabled;
	}
	
	public void setUpperEdgeEnabled(boolean enabled) {
		this.upperEdgeEnabled = enabled;
	}

	public void setLowerThreshold(int threshold) {
		this.lowerThreshold = threshold;
	}
	
	public void setUpperThreshold(int threshold) {
		this.upperThreshold = threshold;
	}

	void emitScrollToLower() {
		// The flags are checked before the throttle, so a disabled event does not use up the
		// throttle window.
		if (!lowerEdgeEnabled || eventEmitter == null) return;
        if (!isThrottleElapsed()) return;
        eventEmitter.invokeFunction("scrolltolower", null);
	}
	
	void emitScrollToUpper() {
		if (!upperEdgeEnabled || eventEmitter == null) return;
        if (!isThrottleElapsed()) return;
        eventEmitter.invokeFunction("scrolltoupper", null);
    }
	
	final void emitScroll(int x, int y) {
		if (!scrollEventsEnabled || eventEmitter == null) {
			return;
		}
		
		// Positions are converted from pixels with StyleManager before being sent. The same
		// EventDetail is refilled on every event, and the deltas are always 0.
		x = StyleManager.convertIntPx(x);
		y = StyleManager.convertIntPx(y);
		eventData.put("scrollLeft", x);
		eventData.put("scrollTop", y);
		
		eventData.put("x", x);
		eventData.put("y", y);
		eventData.put("deltaX", 0);
		eventData.put("deltaY", 0);
		
		int scrollHeight = StyleManager.convertIntPx(scrollView.getContentSize());
		int scrollWidth = StyleManager.convertIntPx(scrollView.getContentExtent());
		eventData.put("scrollHeight", scrollHeight);
		eventData.put("scrollWidth", scrollWidth);
		
		eventEmitter.invokeFunction("scroll", eventData);
	}
	
	public final void onScrollChanged(int l, int t, int oldl, int oldt) {
		emitScroll(l, t);
	}

	public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Direction is measured against the previous call's position on the active axis; lastX and
		// lastY start at 0.
		boolean scrollingUp = scrollView.isHorizontal() ? scrollX < lastX : scrollY < lastY;
		lastX = scrollX;
		lastY = scrollY;

		int onEdge = scrollView.isHorizontal() ? scrollX : scrollY;
		boolean clamped = scrollView.isHorizontal() ? clampedX : clampedY;
		// Clamped at a positive offset means the far end was reached.
		if (clamped && onEdge > 0) {
			emitScrollToLower();
			return;
		}
		
		// && binds tighter than ||: upper fires when clamped at 0, or when the offset is below
		// lowerThreshold while moving toward the start, e.g. a threshold of 50 and an offset of 30
		// after 40.
		if (clamped && onEdge == 0 || onEdge < lowerThreshold && scrollingUp) {
			emitScrollToUpper();
			return;
		}

		// For example, with an extent of 2000, an upperThreshold of 100, an 800 viewport and an
		// offset of 1150, bottom is 1950, which is at least 1900, so lower fires. It is held back
		// when the offset advanced by no more than ScreenMetrics.defaultDensity since the last
		// call and bottom is not exactly at the extent.
		int extent = scrollView.getContentRight();
		int lowerNormalEdge = extent - upperThreshold;
		int bottom = scrollView.getViewportSize() + onEdge;
		boolean clickScroll = onEdge - lastOffset <= ScreenMetrics.defaultDensity && bottom != extent;
		lastOffset = onEdge;

		if (bottom >= lowerNormalEdge && !clickScroll) {
			emitScrollToLower();
		}
	}
}
