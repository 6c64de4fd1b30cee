/*
 * Turns RecyclerView scroll callbacks for one CellListView into script events. onScrolled adds
 * each dx/dy to running offsets and, while scroll events are on, sends "scroll" with those totals
 * and the visible size, converted by StyleManager. When scrolling settles, onScrollStateChanged
 * sends "scrolltolower" if the last item is reached, or otherwise "scrolltoupper" if the list
 * cannot scroll further up; both pass through one shared 200 ms throttle. The three setters switch
 * events on and fetch the script subscriptions if construction found none. The running offsets
 * persist until reset is called.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import android.support.v7.widget.RecyclerView;
import com.evdavex.stable.style.StyleManager;

/**
 * 监听列表滚动并分发事件
 */
public class ListScrollEmitter extends RecyclerView.OnScrollListener
{

    private final CellListView node;
    /**
     * A single map is reused for every scroll event, and its keys are overwritten on each emit.
     */
    private final EventDetail scrollParams = new EventDetail();

    private RefererListener context;
    private long lastEmitTime;

    private ScriptObject eventEmitter;
    private RecyclerView.LayoutManager layoutManager;

    private boolean scrollToLowerEnabled;
    private boolean scrollToUpperEnabled;
    private boolean scrollEventEnabled;
    private int offsetY;
    private int offsetX;

    /**
     * The first onScrolled callback is dropped, so offsets count from the second callback onward.
     */
    private boolean skipFirstScroll = true;

    public ListScrollEmitter(RefererListener context, CellListView list)
    {
        this.context = context;
        this.node = list;
        // This may be null if the list has no subscriptions yet; ensureEmitter retries the lookup
        // whenever an event is switched on.
        this.eventEmitter = context.getRegistry().getSubscriptionsOf(list);
        this.layoutManager = list.getLayoutManager();
    }

    /**
     * 限制事件触发频率，两次触发间隔需超过200毫秒
     */
    private boolean shouldEmitScroll()
    {
        long currentTime = System.currentTimeMillis();
        // Both edge events share lastEmitTime, which is updated even when the call is suppressed.
        // For example, calls at 0, 150 and 300 ms let only the first through, because 300 is
        // measured against 150, a gap of 150 ms.
        boolean result = currentTime - lastEmitTime > 200;
        lastEmitTime = currentTime;
        return result;
    }

    private void ensureEmitter()
    {
        if (this.eventEmitter == null)
        {
            this.eventEmitter = context.getRegistry().getSubscriptionsOf(node);
        }
    }

    public final int getOffsetX()
    {
        return offsetX;
    }

    public final int getOffsetY()
    {
        return offsetY;
    }

    public final void reset()
    {
        offsetX = offsetY = 0;
    }

    /**
     * 累计一次滚动距离
     */
    public final void accumulateScroll(int dx, int dy)
    {
        // Offsets accumulate even while the scroll event is off, so enabling it later reports
        // totals since the last reset, not since enabling.
        offsetX = offsetX + dx;
        offsetY = offsetY + dy;

        if (scrollEventEnabled && eventEmitter != null)
        {
            int x = StyleManager.convertIntPx(offsetX);
            int y = StyleManager.convertIntPx(offsetY);
            // x, scrollLeft and deltaX all carry the same converted running total rather than this
            // call's dx, and the same holds for the y keys.
            scrollParams.put("x", x);
            scrollParams.put("y", y);
            scrollParams.put("scrollLeft", x);
            scrollParams.put("scrollTop", y);
            scrollParams.put("deltaX", x);
            scrollParams.put("deltaY", y);

            int scrollHeight = StyleManager.convertIntPx(node.getVisibleHeight());
            int scrollWidth = StyleManager.convertIntPx(node.getVisibleWidth());
            scrollParams.put("scrollHeight", scrollHeight);
            scrollParams.put("scrollWidth", scrollWidth);
            eventEmitter.invokeFunction("scroll", scrollParams);
        }
    }

    /**
     * 是否触发Scroll事件
     */
    public final void setScrollEventEnabled(boolean enabled)
    {
        scrollEventEnabled = enabled;
        ensureEmitter();
    }

    /**
     * 是否触发Scrolltolower事件
     */
    public final void setScrollToLowerEnabled(boolean enabled)
    {
        scrollToLowerEnabled = enabled;
        ensureEmitter();
    }

    /**
     * 是否触发scrolltoupper事件
     */
    public final void setScrollToUpperEnabled(boolean enabled)
    {
        scrollToUpperEnabled = enabled;
        ensureEmitter();
    }

    private void emitScrollToLower()
    {
        if (scrollToLowerEnabled && eventEmitter != null && shouldEmitScroll()) {
            eventEmitter.invokeFunction("scrolltolower", null);
        }
    }

    private void emitScrollToUpper()
    {
        if (scrollToUpperEnabled && eventEmitter != null && shouldEmitScroll()) {
            eventEmitter.invokeFunction("scrolltoupper", null);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,
                                     int newState)
    {
        switch (newState)
        {
            // State 0 is RecyclerView.SCROLL_STATE_IDLE. The end check runs first, so on a list
            // too short to scroll, only scrolltolower fires.
            case 0:
                if (isAtEnd()) {
                    emitScrollToLower();
                } else if (!recyclerView.canScrollVertically(-1)) {
                    emitScrollToUpper();
                }
                break;
        }
    }

    private boolean isAtEnd()
    {
        // This scans the values from computeTopOffsets for one equal to the last adapter position.
        // With 5 items it looks for 4; an empty array yields false.
        final int[] topOffsets = node.computeTopOffsets();
        int lastPosition = layoutManager.getItemCount() - 1;
        for (int topOffset : topOffsets) {
            if (topOffset == lastPosition) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        // 忽略第一次滚动回调
        if (skipFirstScroll)
        {
            skipFirstScroll = false;
            return;
        }
        accumulateScroll(dx, dy);
    }

}
