/*
 * Abstract container that lets the user drag past its content to show a header indicator above it
 * (negative scrollY) or a footer indicator below it (positive scrollY). Touches are taken over
 * only while isLoading() is true. onInterceptTouchEvent picks a direction once the finger passes
 * the touch slop and the subclass allows it. onTouchEvent then feeds damped deltas to dragHeader
 * or dragFooter, which scroll the view and move the indicator between state 0 and 1 at the trigger
 * offset. On release, finishPull either animates to the trigger and calls onRefreshStarted or
 * onLoadMoreStarted, or scrolls back to 0. A shared Scroller, driven through computeScroll, runs
 * every animation; the flags pullingDown, pullingUp, animatingHeader and animatingFooter decide
 * how its value maps onto scrollY.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.evdavex.stable.config.RefererListener;

public abstract class PullLayout extends GravityLayout {
    /**
     * Half the platform touch slop. It is static, so each new instance overwrites it for all of
     * them.
     */
    private static int touchSlop;

    private RefererListener host;
    private Scroller scroller;
    private PullIndicator headerView;
    private PullIndicator footerView;
    /**
     * Stored negative (scroll offset at or below which the header arms); footerTrigger is stored
     * positive.
     */
    private int headerTrigger;
    private int footerTrigger;
    private int footerHeight;
    private int headerHeight;
    /**
     * 0 is below the trigger and 1 is past it and armed; updateHeader and updateFooter switch
     * between them.
     */
    private int headerState = 0;
    private int footerState = 0;
    /**
     * Set by setHeaderVisible and by startRefresh. It gates header updates and, through isLoading,
     * all touch handling.
     */
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    private boolean loadMoreEnabled;
    private int lastTouchY;
    private boolean footerLoading;
    private boolean pullingDown;
    private Integer headerColor;
    private boolean pullingUp;
    private boolean animatingFooter;
    private boolean animatingHeader;
    /**
     * True from the start of a refresh animation until a release or until a new drag passes the
     * trigger; it blocks starting another pull.
     */
    private boolean refreshing;
    /**
     * Orientation code read by isHorizontal, where 0 means horizontal; it starts as 2.
     */
    private int state = 2;

    private boolean isFooterState(int state) {
        return footerState == state;
    }

    private boolean isHeaderState(int state) {
        return headerState == state;
    }


    /**
     * Positive deltaY (finger moving down) scrolls upward by half the movement to reveal the
     * header. A move back up scrolls at 0.7 and is clamped at 0. Example: scrollY -10 and deltaY
     * -20 give drag -14 and newY 4, so drag becomes -10 and the view stops at 0 without updating
     * the header.
     */
    private void dragHeader(int deltaY) {
        final int scrollY = getScrollY();
        int drag;
        if (deltaY > 0) {
            // The cast truncates toward zero, so a 1 px move does nothing.
            drag = (int) (deltaY * 0.5f);
        } else {
            drag = (int) (deltaY * 0.7f);
            int newY = scrollY - drag;
            if (newY >= 0) {
                drag += newY;
                scrollBy(0, -drag);
                return;
            }
        }

        scrollBy(0, -drag);
        // Reports the offset as it was before this scrollBy.
        updateHeader(scrollY);
    }

    /**
     * Mirror of dragHeader: moving up by deltaY below 0 scrolls down by half to reveal the footer,
     * and moving back down is damped by 0.7 and clamped at scrollY 0.
     */
    private void dragFooter(int deltaY) {
        final int scrollY = getScrollY();
        int drag;
        if (deltaY < 0) {
            drag = (int) (deltaY * 0.5f);
        } else {
            drag = (int) (deltaY * 0.7f);
            int newY = scrollY - drag;
            if (newY <= 0) {
                {
                    drag += newY;
                    scrollBy(0, -drag);
                    return;
                }
            }

        }
        scrollBy(0, -drag);
        updateFooter(scrollY);
    }

    private void resetRefreshing() {
        refreshing = false;
    }

    /**
     * Needs the parent to be a ViewGroup, since the cast would fail otherwise.
     */
    private void clipChildren() {
        ((ViewGroup) getParent()).setClipChildren(true);
    }

    /**
     * Acts only while a load is running and the footer is enabled: scrolls back to 0, ends the
     * refreshing phase and notifies the subclass.
     */
    private void releaseFooter() {
        if (refreshing && footerRefreshing) {
            footerView.onRelease();
            resetFooterScroll();
            resetRefreshing();
            onLoadMoreReleased();
        }
    }

    private void releaseHeader() {
        if (refreshing && headerRefreshing) {
            headerView.onRelease();
            resetHeaderScroll();
            resetRefreshing();
            onRefreshReleased();
        }
    }

    // 0 releases the header, any other value the footer
    public void onTouchRelease(int state) {
        if (state == 0) {
            releaseHeader();
        } else {
            releaseFooter();
        }
    }

    /**
     * Starts a load from code: it makes sure a footer exists, then scrolls to one and a half times
     * the trigger. Example: a trigger of 100 moves scrollY from 0 to 150. When the Scroller ends,
     * computeScroll switches to pullingUp and finishPull settles at the trigger. It is ignored
     * while an auto-scroll, a refresh or any Scroller animation is running.
     */
    public void startLoadMore() {
        attachFooter(null);
        if (animatingFooter || refreshing || !scroller.isFinished()) return;
        animatingFooter = true;

        if (!footerRefreshing) {
            setFooterLoading(true);
            footerView.onForceRefresh();
            footerRefreshing = true;
        }

        scroller.startScroll(0, 0, 0, (int) (footerTrigger * 1.5f));
        postInvalidate();
    }

    public void startRefresh() {
        attachHeader(null);
        // Same guards as startLoadMore. The scroll distance is positive because headerTrigger is
        // negative, e.g. -100 gives 150, and computeScroll negates it into scrollY -150.
        if (animatingHeader || refreshing || !scroller.isFinished()) return;
        animatingHeader = true;
        if (!headerRefreshing) {
            setFooterLoading(true);
            headerView.onForceRefresh();
            headerRefreshing = true;
        }

        scroller.startScroll(0, 0, 0, (int) (-headerTrigger * 1.5f));
        postInvalidate();
    }


    protected RefererListener getHost() {
        return host;
    }

    public PullLayout(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Stored in a static field, so the slop from the most recently built instance applies
        // everywhere.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
    }

    public PullLayout(RefererListener host) {
        this(host.getContext());
        this.host = host;
    }

    /**
     * Runs only while no footer is attached; later calls, including ones with a new footer, do
     * nothing. A threshold of zero or less falls back to PullIndicator.FOOTER_HEIGHT, and the
     * height falls back to the threshold.
     */
    private void attachFooter(PullIndicator footer) {
        if (footerView == null) {
            if (footer == null) {
                footer = new RefreshHeaderView(host, 1);
            }
            footerView = footer;
            int threshold = footerView.getThreshold();
            if (threshold <= 0) {
                threshold = PullIndicator.FOOTER_HEIGHT;
            }
            footerTrigger = threshold;
            int height = footerView.getPreferredHeight();
            if (height <= 0) {
                height = threshold;
            }
            footerHeight = height;
            GravityLayoutParams params = new GravityLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // With BOTTOM gravity, layoutChildren gives top = parentBottom - height + height =
            // parentBottom, so the footer sits just below the visible area until scrollY turns
            // positive.
            params.bottomMargin = -height;
            params.gravity = Gravity.BOTTOM;
            super.addView((View) footerView, params);
            footerView.addOffsetListener(new OffsetListener() {
                @Override
                public void onOffsetChanged(int offsetStatus) {
                    // Status 0 from the indicator ends a load and status 2 starts one; other
                    // values are ignored.
                    switch (offsetStatus) {
                        case 0:
                            onTouchRelease(1);
                            break;
                        case 2:
                            startLoadMore();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Attaches once, like attachFooter. A default header also gets any colour set earlier through
     * setHeaderBackground. This call sets headerTrigger to minus the threshold, replacing any
     * value given to setHeaderTrigger before the header existed.
     */
    private void attachHeader(PullIndicator header) {
        if (headerView == null) {
            if (header == null) {
                header = new DefaultRefreshHeader(host);
                Integer headerColor = this.headerColor;
                if (headerColor != null) ((DefaultRefreshHeader) header).setHeaderColor(headerColor);
            }
            headerView = header;
            int threshold = headerView.getThreshold();
            if (threshold <= 0) {
                threshold = PullIndicator.HEADER_HEIGHT;
            }
            headerTrigger = -threshold;
            int height = headerView.getPreferredHeight();
            if (height <= 0) {
                height = threshold;
            }
            headerHeight = height;
            GravityLayoutParams params = new GravityLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // TOP gravity with a -height margin puts the header's top at parentTop - height, just
            // above the content, so a negative scrollY reveals it.
            params.topMargin = -height;
            params.gravity = Gravity.TOP;
            super.addView((View) headerView, params);

            headerView.addOffsetListener(new OffsetListener() {
                @Override
                public void onOffsetChanged(int offsetStatus) {
                    switch (offsetStatus) {
                        case 0:
                            onTouchRelease(0);
                            break;
                        case 2:
                            startRefresh();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Offset 0 is decided by the sign of delta: a positive delta counts as backward. Otherwise a
     * negative offset is backward and a positive one forward.
     */
    private void dispatchScroll(int offset, int delta) {
        if (offset == 0) {
            if (delta > 0)
                onScrollBackward(offset, delta);
            else onScrollForward(offset, delta);
        } else if (offset < 0)
            onScrollBackward(offset, delta);
        else onScrollForward(offset, delta);
    }

    /**
     * footerRefreshing also works as the footer's enabled flag: when false, updateFooter and
     * finishPull leave the footer alone.
     */
    private void setFooterVisible(boolean visible) {
        footerRefreshing = visible;
        if (footerView != null) {
            ((View) footerView).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setHeaderVisible(boolean visible) {
        headerRefreshing = visible;
        if (headerView != null) {
            ((View) headerView).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setFooterState(int footerState) {
        this.footerState = footerState;
    }

    private void setHeaderState(int headerState) {
        this.headerState = headerState;
    }

    private void updateFooter(int scrollY) {
        if (!footerRefreshing) {
            return;
        }
        footerView.onPulling(scrollY);
        // footerTrigger is positive, so passing it means scrollY >= footerTrigger, the same test
        // that finishPull uses.
        if (scrollY >= footerTrigger && isFooterState(0)) {
            // The indicator hears of the change before the local state is saved. Passing the
            // trigger again during a drag also clears refreshing.
            footerView.onStateChanged(1);
            setFooterState(1);
            if (refreshing) {
                refreshing = false;
            }
        } else if (scrollY < footerTrigger && isFooterState(1)) {
            footerView.onStateChanged(0);
            setFooterState(0);
        }
    }

    private void updateHeader(int scrollY) {
        if (!headerRefreshing) {
            return;
        }
        headerView.onPulling(scrollY);
        // headerTrigger is negative, so scrollY <= headerTrigger means the pull went past it.
        // Example: a trigger of -100 arms the header at -120 and disarms it again at -80.
        if (scrollY <= headerTrigger && isHeaderState(0)) {
            headerView.onStateChanged(1);
            setHeaderState(1);
            if (refreshing) {
                refreshing = false;
            }
        } else if (scrollY > headerTrigger && isHeaderState(1)) {
            headerView.onStateChanged(0);
            setHeaderState(0);
        }
    }

    public final void setRefreshing(boolean refreshing) {
        if (refreshing) {
            startRefresh();
        } else {
            // Stopping goes through releaseHeader, which does nothing unless a header refresh is
            // running.
            onTouchRelease(0);
        }
    }

    public final void setHeaderBackground(int color) {
        // Saved so that a default header created later also gets this colour.
        headerColor = color;
        if (this.headerView instanceof DefaultRefreshHeader) {
            ((DefaultRefreshHeader) this.headerView).setHeaderColor(color);
        }
    }

    /**
     * Compared against scrollY with <=, so it should be negative. attachHeader overwrites it when
     * it first attaches a header.
     */
    public final void setHeaderTrigger(int headerTrigger) {
        this.headerTrigger = headerTrigger;
    }

    public void setLoadMoreEnabled(boolean loadMoreHeader) {
        this.loadMoreEnabled = loadMoreHeader;
    }

    protected void setFooterLoading(boolean loading) {
        this.footerLoading = loading;
    }

    /**
     * An already attached header is kept, so the new default header is used only when none exists
     * yet.
     */
    public final void enableHeader(boolean enable) {
        if (enable) {
            attachHeader(new DefaultRefreshHeader(host));
        }
        setHeaderVisible(enable);
    }

    public final void setHeaderView(PullIndicator header) {
        attachHeader(header);
        setHeaderVisible(true);
    }

    public final void setFooterView(PullIndicator footer) {
        attachFooter(footer);
        setFooterVisible(true);
    }

    /**
     * Starts the Scroller at -scrollY and ends it at -footerTrigger, which computeScroll negates
     * while pullingUp. Example: scrollY 150 and a trigger of 100 settle the view at 100.
     */
    private void animateFooterRefresh() {
        refreshing = true;
        setFooterState(0);
        int scrollY = getScrollY();
        int endScrollY = scrollY - footerTrigger;
        if (footerRefreshing) {
            footerView.onRefreshing();
        }
        scroller.startScroll(0, -scrollY, 0, endScrollY);
        postInvalidate();

        onLoadMoreStarted();
    }

    private void animateHeaderRefresh() {
        refreshing = true;
        setHeaderState(0);
        int scrollY = getScrollY();
        // Scroller values map straight onto scrollY while pullingDown. Example: -150 settles at a
        // trigger of -100.
        int endScrollY = headerTrigger - scrollY;
        if (headerRefreshing) {
            headerView.onRefreshing();
        }
        scroller.startScroll(0, scrollY, 0, endScrollY);
        postInvalidate();

        onRefreshStarted();
    }

    private void resetFooterScroll() {
        int scrollY = getScrollY();
        // Runs from -scrollY to 0 in the negated mapping that pullingUp uses, bringing the footer
        // back to rest.
        scroller.startScroll(0, -scrollY, 0, scrollY);
        postInvalidate();
    }

    private void resetHeaderScroll() {
        final int scrollY = getScrollY();
        scroller.startScroll(0, scrollY, 0, 0 - scrollY);
        postInvalidate();
    }

    /**
     * Does nothing unless a pull direction is set. A disabled indicator, or a pull short of the
     * trigger, scrolls back to 0.
     */
    private void finishPull() {
        final int scrollY = getScrollY();
        if (pullingDown) {
            if (headerRefreshing && scrollY <= headerTrigger) {
                animateHeaderRefresh();
            } else {
                resetHeaderScroll();
            }
        } else if (pullingUp) {
            if (footerRefreshing && scrollY >= footerTrigger) {
                animateFooterRefresh();
            } else {
                resetFooterScroll();
            }
        }
    }

    protected final boolean isLoading() {
        // Despite the name, this is true whenever a footer load is flagged or the header is
        // enabled, and it switches on all custom touch handling.
        return footerLoading || headerRefreshing;
    }

    protected abstract void onScrollForward(int offset, int delta);

    protected abstract void onScrollBackward(int offset, int delta);

    @Override
    public void computeScroll() {
        // A manual pull or a refresh settle uses the Scroller value as it stands (header) or
        // negated (footer). An automatic start uses the opposite signs and updates the indicator
        // every frame. Reaching 0 clears both pull flags so the next gesture starts fresh;
        // settling at a trigger keeps them for the later reset.
        if (scroller.computeScrollOffset()) {
            final int currY = scroller.getCurrY();
            if (pullingDown) {
                scrollTo(0, currY);
            } else if (pullingUp) {
                scrollTo(0, -currY);
            } else if (animatingHeader) {
                scrollTo(0, -currY);
                int scrollY = getScrollY();
                updateHeader(scrollY);
            } else if (animatingFooter) {
                scrollTo(0, currY);
                int scrollY = getScrollY();
                updateFooter(scrollY);
            }
            postInvalidate();
            if (currY == 0) {
                pullingUp = pullingDown = false;
            }
        } else {
            if (animatingHeader) {
                animatingHeader = false;
                pullingDown = true;
                finishPull();
            }
            if (animatingFooter) {
                animatingFooter = false;
                pullingUp = true;
                finishPull();
            }
        }
    }

    protected abstract boolean canLoadMore();

    protected abstract boolean canRefresh();

    protected abstract void onStateChanged(int state);

    /**
     * Calls the subclass hook only when the value really changes.
     */
    public final void setState(int state) {
        int oldState = this.state;
        this.state = state;
        if (oldState != state) {
            onStateChanged(state);
        }
    }

    public boolean isHorizontal() {
        return state == 0;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clipChildren();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a loading mode, the default ViewGroup handling applies. Raw screen Y is used so
        // this view's own scrolling does not change the deltas.
        if (!isLoading()) return super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        final int y = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                boolean judge = (Math.abs(y - lastTouchY) > touchSlop);
                // lastTouchY is not updated here, so small moves add up from the last recorded
                // point until they pass the slop.
                if (!judge) return false;
                int deltaY = y - lastTouchY;
                boolean isDown = (deltaY > 0);
                if (isDown && judge) {
                    if (canRefresh() && !refreshing) {
                        pullingDown = true;
                        onPullDownStart();
                        // Returning true takes the gesture, and later events go to onTouchEvent. A
                        // pull is refused while refreshing.
                        return true;
                    }
                } else if (deltaY < 0 && judge) {
                    if (canLoadMore()) {
                        if (!refreshing) {
                            pullingUp = true;
                            onPullUpStart();
                            return true;
                        }

                    }
                }
                break;
            }
            default:
                // UP, CANCEL and other actions leave lastTouchY unchanged.
                return false;
        }
        lastTouchY = y;
        return false;
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal mode reports x offsets; any other state reports y offsets.
        if (isHorizontal()) {
            dispatchScroll(l, l - oldl);
        } else {
            dispatchScroll(t, t - oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event while loading. ACTION_DOWN only records the starting Y, and each
        // MOVE drags from the last Y.
        if (!isLoading()) return super.onTouchEvent(event);
        final int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaY = y - lastTouchY;
                if (pullingDown) {
                    dragHeader(deltaY);
                } else if (pullingUp) {
                    dragFooter(deltaY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Lifting the finger, a cancel or an outside touch settles the pull the same way.
                finishPull();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                finishPull();
                return true;
            }
            default:
                return true;
        }
        lastTouchY = y;
        return true;
    }

    protected abstract void onLoadMoreStarted();

    protected abstract void onLoadMoreReleased();

    protected void onPullUpStart() {
    }

    protected void onPullDownStart() {
    }

    protected abstract void onRefreshStarted();

    protected abstract void onRefreshReleased();

}
