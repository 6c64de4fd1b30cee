/*
 * Pull-to-refresh layout whose scrollable body is a replaceable scroll host holding one
 * FlexContainer. Child views added to it are routed into that container, while refresher views
 * become header or footer. A direction change rebuilds the host through recreateScrollHost and
 * moves the same content, scrollbar visibility, listeners and styling across. Scroll requests that
 * arrive before attachment wait in a ScrollRequest and are replayed from onAttachedToWindow. Pull
 * callbacks from PullLayout are forwarded to the RefresherEvents object when one is set.
 */
package com.evdavex.stable.scroll;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdavex.stable.base.ItemHolder;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.progress.Cancelable;
import com.evdavex.stable.refresh.PullLayout;
import com.evdavex.stable.refresh.RefreshHeaderView;
import com.evdavex.stable.style.StyleManager;

public class ScrollComponent extends PullLayout implements
        Cancelable,
        ItemHolder, TapListener {
    /**
     * Read by ScrollModule to choose between a posted smooth scroll and an immediate jump.
     */
    private boolean scrollWithAnimation;
    /**
     * The current scroll host, replaced as a whole on each direction change.
     */
    private ScrollDelegate scrollHost;
    /**
     * Created once and moved from host to host, so children added before a direction change stay
     * in place.
     */
    private FlexContainer content;
    /**
     * Both thresholds default to 50 units converted to pixels; see setUpperThreshold and
     * setLowerThreshold for where each one is sent.
     */
    private int upperThreshold;
    private int lowerThreshold;
    private ScrollEventDispatcher scrollListener;
    private ScrollModule module;
    /**
     * Holds scroll-into-view, scroll-top and scroll-left values received before attachment;
     * applyPendingRequest replays them.
     */
    private ScrollRequest pendingRequest;
    private RefresherEvents refresher;


    // direction 0 is horizontal, 2 is vertical
    private void recreateScrollHost(int parentDirection) {
        boolean scrollbar = true;
        // Scrollbar visibility is the one host setting read back from the old host; the first host
        // defaults to visible.
        ScrollDelegate oldHost = scrollHost;
        if (oldHost != null) {
            scrollbar = oldHost.isScrollbarEnabled();
            // super is needed here, because removeView in this class is overridden to remove from
            // the content container instead.
            super.removeView((View) scrollHost);
        }
        if (parentDirection == 0) {
            scrollHost = new HorizontalScrollHost(getContext());
        } else {
            scrollHost = new ScrollContainerView(getContext());
        }
        scrollHost.setScrollbarVisible(scrollbar);
        scrollHost.setScrollListener(scrollListener);
        scrollHost.setTapListener(this);
        // The content must leave the old host before setContent adds it, since a view can have
        // only one parent.
        FlexContainer flexContainer = detachContent();
        if (parentDirection == 0) {
            // Horizontal content lays children out in flex direction 0 with align-items 0; every
            // other direction uses flex direction 2.
            flexContainer.setFlexDirection(0);
            flexContainer.setAlignItems(0);
        } else {
            flexContainer.setFlexDirection(2);
        }
        scrollHost.setContent(flexContainer);
        // Over-scroll mode and edge color come from the module's host, so each new host starts
        // with the same styling.
        applyOverScrollMode(module.getOverScrollMode());
        setEdgeColor(module.getEdgeColor());
        // Added through super, so the host becomes a direct child of this layout rather than of
        // the content.
        super.addView((View) scrollHost, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean canLoadMore() {
        // Load-more is allowed once the host can no longer scroll in direction 1, which is the end
        // of its content.
        return !scrollHost.canScrollAlongAxis(1);
    }

    @Override
    protected boolean canRefresh() {
        // Refresh is allowed only when the scroll offset is exactly 0, the start of the content.
        return scrollHost.getScrollOffset() == 0;
    }

    @Override
    public boolean isCancelable() {
        // Reports cancelable only when a host exists and load-more is enabled. In that case it
        // also scrolls to the top edge as a side effect.
        if (scrollHost == null || !isLoadMoreEnabled()) {
            return false;
        }
        scrollToEdge(View.FOCUS_UP);
        return true;
    }

    @Override
    protected void onLoadMoreStarted() {
        if (refresher != null) {
            refresher.onPullStart();
        }
    }

    @Override
    protected void onLoadMoreReleased() {
        if (refresher != null) {
            refresher.onPullEnd();
        }
    }

    @Override
    protected void onRefreshStarted() {
        if (refresher != null) {
            refresher.fireRefresherRefresh();
        }
    }

    @Override
    protected void onRefreshReleased() {
        if (refresher != null) {
            refresher.fireRefresherRestore();
        }
    }

    private void addChildComponent(RefreshHeaderView view) {
        // Footer loading is switched on for any refresher child, whether it becomes the header or
        // the footer; type 0 is the header.
        setFooterLoading(true);
        if (view.getType() == 0) {
            setHeaderView(view);
        } else {
            setFooterView(view);
        }
    }

    @Override
    public void onTap() {
        // Taps detected by the host become clicks only while this view is clickable.
        if (isClickable()) {
            performClick();
        }
    }

    public final void scrollToPosition(int x, int y) {
        scrollHost.scrollTo(x, y);
    }

    public final void smoothScrollToPosition(final int x, final int y) {
        scrollHost.smoothScrollPosition(x, y);
    }

    public void setRefresherTriggered(boolean triggered) {
        setRefreshing(triggered);

    }

    public void setSmoothScrolling(boolean smoothScrolling) {
        scrollHost.setSmoothScrollingEnabled(smoothScrolling);
    }

    public void setPendingScrollLeft(int scrollLeft) {
        // The left offset is kept in offsetY, which applyPendingRequest passes to
        // ScrollModule.scrollToX.
        pendingRequest.setOffsetY(scrollLeft);
    }

    public void setPendingScrollTop(int scrollTop) {
        // The top offset is kept in offsetX, which applyPendingRequest passes to
        // ScrollModule.scrollToY.
        pendingRequest.setOffsetX(scrollTop);
    }

    public void applyOverScrollMode(final int overScroll) {
        scrollHost.setOverScrollMode(overScroll);
    }

    public void setRefresherBackground(int bgColor) {
        setHeaderBackground(bgColor);
    }


    @Override
    public int getViewType() {
        // Returns the number of children in the content container; refresher views are not
        // counted, because addView sends them to the header or footer.
        return content.getChildCount();
    }

    @Override
    protected void onScrollBackward(int x, int y) {
        if (scrollListener != null) {
            if (isHorizontal()) {
                // In both orientations, the emitted position is x on the scroll axis and 0 on the
                // other axis.
                scrollListener.emitScroll(x, 0);
            } else {
                scrollListener.emitScroll(0, x);
            }
        }
    }

    private void initialize(RefererListener context) {
        content = new FlexContainer(context);
        content.setLayoutType(2);
        // Shrink 0 keeps the content from being shrunk to fit this layout.
        content.setFlexShrink(0F);
        pendingRequest = new ScrollRequest();
        // Starts with direction 2, so a new component uses the non-horizontal host until
        // onStateChanged passes another direction.
        recreateScrollHost(2);
    }

    @Override
    protected void onScrollForward(int dx, int dy) {
        if (scrollListener != null) {
            if (isHorizontal()) {
                // Reports the current offset plus the step; for example, an offset of 300 and dx
                // 20 emit 320 on the scroll axis.
                scrollListener.emitScroll(scrollHost.getScrollOffset() + dx, 0);
            } else {
                scrollListener.emitScroll(0, scrollHost.getScrollOffset() + dx);
            }
        }
    }

    @Override
    public void attachView(View child) {
        // Acts on the content container: the given child is removed from it.
        content.removeView(child);
    }

    public void setPendingScrollIntoView(String viewId) {
        pendingRequest.setViewId(viewId);
    }

    public void setScrollListenerRef(ScrollEventDispatcher scrollListener) {
        this.scrollListener = scrollListener;
        // Applied to the current host now, and by recreateScrollHost to every later host.
        scrollHost.setScrollListener(scrollListener);
        if (this.scrollListener != null) {
            // As in setUpperThreshold and setLowerThreshold below, upperThreshold is passed to
            // setLowerThreshold and lowerThreshold to setUpperThreshold.
            this.scrollListener.setLowerThreshold(upperThreshold);
            this.scrollListener.setUpperThreshold(lowerThreshold);
        }
    }

    public void setRefresherEvents(RefresherEvents events) {
        this.refresher = events;
    }

    public ScrollComponent(ScrollModule module) {
        super(module.getHost());
        this.upperThreshold = StyleManager.roundToPx(50);
        this.lowerThreshold = StyleManager.roundToPx(50);
        this.scrollWithAnimation = false;
        this.module = module;
        initialize(module.getHost());
    }

    // runs scroll requests that arrived before the view was attached
    private void applyPendingRequest() {
        // Nothing is posted when no request is waiting.
        if (pendingRequest.isIdle()) {
            return;
        }
        // Posted, so the scrolls run later from the message queue, after the attach has finished.
        post(new Runnable() {
            @Override
            public void run() {
                if (pendingRequest.hasViewId()) {
                    // Each part is cleared after it runs, so a later reattach does not replay it.
                    // The order is the view id, then the top offset, then the left offset.
                    module.scrollToViewId(ScrollComponent.this, pendingRequest.viewId, isScrollWithAnimation());
                    pendingRequest.setViewId(null);
                }
                if (pendingRequest.hasOffsetX()) {
                    ScrollModule.scrollToY(ScrollComponent.this, pendingRequest.offsetX);
                    pendingRequest.setOffsetX(Integer.MAX_VALUE);
                }
                if (pendingRequest.hasOffsetY()) {
                    ScrollModule.scrollToX(ScrollComponent.this, pendingRequest.offsetY);
                    pendingRequest.setOffsetY(Integer.MAX_VALUE);
                }
            }
        });
    }

    private FlexContainer detachContent() {
        // Removes the content from whichever parent holds it, so it can be given to a new host.
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            parent.removeView(content);
        }
        return content;
    }

    public final int getContentRight() {
        return scrollHost.getContentRight();
    }


    public ScrollEventDispatcher getScrollListener() {
        return scrollListener;
    }

    public RefresherEvents getRefresherEvents() {
        return refresher;
    }

    public final int getViewportSize() {
        // The viewport length is measured along the scroll axis: width when horizontal, height
        // otherwise.
        return isHorizontal() ? getWidth() : getHeight();
    }

    public final int getContentSize() {
        return isHorizontal() ? getHeight() : getContentRight();
    }

    public final int getContentExtent() {
        return isHorizontal() ? getContentRight() : getWidth();
    }

    public final int getScrollPositionX() {
        // Both positions come from the single host offset; the axis that does not scroll always
        // reads 0.
        return isHorizontal() ? scrollHost.getScrollOffset() : 0;
    }

    public final int getScrollPositionY() {
        return isHorizontal() ? 0 : scrollHost.getScrollOffset();
    }

    public final boolean isScrollWithAnimation() {
        return scrollWithAnimation;
    }

    @Override
    public void addView(View child, int index) {
        // Refresher views become the header or footer; all other views go into the content at the
        // given index.
        if (child instanceof RefreshHeaderView) {
            addChildComponent((RefreshHeaderView) child);
        } else {
            content.addView(child, index);
        }

    }

    @Override
    public void onStateChanged(int direction) {
        recreateScrollHost(direction);
    }

    public void setBounces(boolean bounces) {
        if (!isHorizontal()) {
            // Only non-horizontal scrolling honors bounces; in horizontal mode the call does
            // nothing.
            setFooterLoading(bounces);
        }
    }

    public void setPagingEnabled(boolean pagingEnable) {
        scrollHost.setNestedFlag(pagingEnable);
    }

    public void setRefresherEnabled(boolean refresherEnabled) {
        enableHeader(refresherEnabled);
    }

    public void setShowScrollbar(boolean show) {
        scrollHost.setScrollbarVisible(show);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollHost.setTouchEnabled(enabled);
    }

    public final void setScrollWithAnimation(boolean scrollWithAnimation) {
        this.scrollWithAnimation = scrollWithAnimation;
        // Both the host flag and this component's own flag are updated; ScrollModule reads the
        // component's flag.
        scrollHost.setSmoothFlag(scrollWithAnimation);
    }

    public void scrollToEdge(int direction) {
        scrollHost.scrollToEdge(direction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays any scroll requests that were queued while the view was detached.
        applyPendingRequest();
    }

    public void setLowerThreshold(int threshold) {
        this.lowerThreshold = threshold;
        ScrollEventDispatcher scrollEventDispatcher = this.scrollListener;
        if (scrollEventDispatcher != null) {
            // lowerThreshold is passed to the dispatcher's setUpperThreshold; setUpperThreshold
            // below mirrors this.
            scrollEventDispatcher.setUpperThreshold(this.lowerThreshold);
        }
    }

    @Override
    public void removeView(View view) {
        // Removals are routed to the content container, like additions; recreateScrollHost uses
        // super to bypass this.
        content.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        content.removeViewAt(index);
    }

    @Override
    public void requestLayout() {
        ViewParent parent = getParent();
        // The cast requires the parent to be a BaseView. The parent is told about the change
        // before the usual layout request.
        if (parent != null) {
            ((BaseView) parent).onChildChanged(this);
        }
        super.requestLayout();
    }


    public void setEdgeColor(int color) {
        scrollHost.setEdgeColor(color);
    }

    @Override
    public String toString() {
        return "[scroll-view]";
    }

    public void setRefresherThreshold(int value) {
        setHeaderTrigger(value);
    }

    public void setUpperThreshold(int threshold) {
        this.upperThreshold = threshold;
        ScrollEventDispatcher scrollEventDispatcher = this.scrollListener;
        if (scrollEventDispatcher != null) {
            scrollEventDispatcher.setLowerThreshold(this.upperThreshold);
        }
    }
}
