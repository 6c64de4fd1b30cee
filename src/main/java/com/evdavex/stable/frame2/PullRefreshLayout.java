/*
 * A pull-to-refresh frame that moves its own scroll offset. A pull down gives a negative offset
 * and reveals a header placed above the content, and a pull up gives a positive offset. Touch
 * interception starts a pull only while isKeepRefreshing holds and the subclass allows that
 * direction. Moves are damped, and a release either snaps back or, past refreshThreshold, holds
 * the header there and notifies refreshing. The shared Scroller drives every animation through
 * computeScroll, which reads pullingDown, pullingUp and autoRefreshing to decide the sign of the
 * offset. finishRefresh scrolls back to 0.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.h5.ConsoleErrorInfo;
import com.evdavex.stable.menu.PullRefreshHeader;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public abstract class PullRefreshLayout extends AbstractRefreshFrame {

    private boolean autoRefreshing;
    private boolean headerVisible;
    private boolean pullingDown;
    private boolean pullingUp;

    private int headerHeight;
    private int lastY;
    /**
     * Negative scroll offset at which a pull counts as a refresh. A header threshold of 120 px
     * gives -120.
     */
    private int refreshThreshold;

    private Scroller scroller;

    private RefreshHeader header;
    private String headerType;

    private boolean pullRefreshing;

    /**
     * 0 while the pull is short of refreshThreshold, 1 once it has passed. updateRefreshState
     * changes it and reports each change.
     */
    private int state;

    private boolean isState(int state) {
        return this.state == state;
    }

    protected abstract boolean canPullUp();

    protected abstract boolean canPullDown();


    /**
     * Static, so it is computed once from the touch slop. A slop of 16 px means only moves over 8
     * px start a pull.
     */
    private static int swipeThreshold = AppEnvironment.getInstance().touchSlop / 2;

    public void setHeaderType(String headerType) {
        // The value pull is ignored, so the previous type, or the default header when none was
        // set, stays in use.
        if (headerType != null && "pull".equals(headerType)) {
            return;
        }
        this.headerType = headerType;
    }

    @Override
    public void setRefreshVisible(UZModuleContext moduleContext, boolean forceVisible) {
        if (forceVisible) {
            headerVisible = true;
        } else {
            // forceVisible overrides the visible option, which defaults to true.
            headerVisible = moduleContext.optBoolean("visible", true);
        }

        createHeader();
        header.onSetRefreshInfo(moduleContext);

        if (headerVisible) {
            setAutoRefresh(true);
        }

        header.onSetVisibility(headerVisible ? View.VISIBLE : View.GONE);
        setModuleContext(moduleContext);
    }

    @Override
    public void startRefresh() {
        createHeader();
        // Skipped while an automatic or pulled refresh runs, or while an earlier animation is
        // still going.
        if (autoRefreshing || pullRefreshing || !scroller.isFinished()) {
            return;
        }

        autoRefreshing = true;

        if (!headerVisible) {
            headerVisible = true;
            setAutoRefresh(true);
            header.onForceRefresh();
        }

        // Animates to twice the threshold. computeScroll negates currY, so with refreshThreshold
        // -120 the view scrolls to -240. When the scroller finishes, beginRefresh settles it back
        // at -120.
        int y = -refreshThreshold * 2;
        scroller.startScroll(0, 0, 0, y);
        invalidate();

        notifyForceRefresh();
    }

    public PullRefreshLayout(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    private void registerHeader() {
        if (header == null) {
            // Runs right after the factory lookup. A null header here means the named type
            // produced no header; this is reported as a console error before the default header is
            // used.
            String errMsg = UiStrings.refreshPluginUnboundMessage(headerType);
            ConsoleErrorInfo err = new ConsoleErrorInfo(getPageTitle());
            err.setLineNumber(1);
            err.setFallbackMessage(errMsg);
            err.setLevel(Log.ERROR);
            AppCore.getInstance(ActivityUtils.getActivity(getContext())).reportConsoleError(err);
        }
    }

    private void resetRefreshing() {
        pullRefreshing = false;
    }

    private void createHeader() {
        if (header != null) {
            return;
        }

        if (!StringUtils.isEmpty(headerType)) {
            header = PullRefreshHeader.createHeader(headerType);
            registerHeader();
        }

        if (header == null) {
            header = new PullRefreshHeader();
        }

        View headerView = header.onCreateView(getContext());

        int threshold = header.getRefreshingThreshold(getContext());
        // Non-positive values from the header fall back to the toolbar height.
        if (threshold <= 0) {
            threshold = AppEnvironment.getInstance().toolbarHeight;
        }

        refreshThreshold = -threshold;

        int height = header.getViewHeight(getContext());

        if (height <= 0) {
            // The default height is two thirds of the screen, divided first: 1920 gives 640 * 2 =
            // 1280.
            height = AppEnvironment.getInstance().screenHeight / 3 * 2;
        }

        headerHeight = height;

        FrameLayout.LayoutParams layParams = LayoutParamsFactory.newFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The negative top margin keeps the header above the content until the view scrolls to a
        // negative offset.
        layParams.topMargin = -headerHeight;
        layParams.gravity = Gravity.TOP;

        header.onSetVisibility(View.GONE);

        addView(headerView, layParams);
    }

    private void endRefresh() {
        if (!pullRefreshing || header == null) {
            return;
        }

        if (headerVisible) {
            header.onRelease();
        }

        scrollToOrigin();
        resetRefreshing();
        notifyRelease();
    }

    private void beginRefresh() {
        pullRefreshing = true;
        setState(0);

        int startY = getScrollY();
        // Moves from the current offset to the threshold and holds there. For example, from -200
        // with threshold -120, dy is 80.
        int dy = refreshThreshold - startY;

        if (headerVisible) {
            header.onRefresh();
        }

        scroller.startScroll(0, startY, 0, dy);

        invalidate();

        notifyRefreshing();
    }

    private void scrollToTop() {
        int startY = getScrollY();
        // Starts at -startY and ends at 0 because computeScroll negates currY for pull-ups. From
        // an offset of 50, the view scrolls back to 0.
        scroller.startScroll(0, -startY, 0, startY);
        postInvalidate();
    }

    private void scrollToOrigin() {
        int currentY = getScrollY();
        int dy = 0 - currentY;

        scroller.startScroll(0, currentY, 0, dy);
        postInvalidate();
    }

    private void onPullRelease() {
        int scrollY = getScrollY();

        if (pullingDown) {
            // A hidden header never starts a refresh. The offset is negative, so the pull must
            // reach the threshold or go below it.
            if (!headerVisible || scrollY > refreshThreshold) {
                scrollToOrigin();
            } else {
                beginRefresh();
            }
        } else if (pullingUp) {
            scrollToTop();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {

            int currY = scroller.getCurrY();

            if (pullingDown) {

                scrollTo(0, currY);

            } else if (pullingUp) {

                scrollTo(0, -currY);

            } else if (autoRefreshing) {

                scrollTo(0, -currY);
                updateRefreshState(getScrollY());
            }

            postInvalidate();

            // Reaching offset 0 ends the gesture. An animation that stops at the threshold keeps
            // pullingDown set until endRefresh scrolls home.
            if (currY == 0) {
                pullingDown = false;
                pullingUp = false;
            }

        } else {
            // When the automatic pull finishes, it is treated as a released pull-down so that
            // beginRefresh runs.
            if (autoRefreshing) {
                autoRefreshing = false;
                pullingDown = true;
                onPullRelease();
            }
        }
    }

    @Override
    public void finishRefresh() {
        endRefresh();
    }

    private void updateRefreshState(int scrollY) {
        if (!headerVisible) {
            return;
        }

        header.onScrollY(scrollY);

        // Reports only on crossings, so the listener and the header each get one call per change
        // rather than one per move.
        if (scrollY <= refreshThreshold && isState(0)) {
            notifyStateChange(1);
            header.onStateChange(1);
            setState(1);

            if (pullRefreshing) {
                pullRefreshing = false;
            }

        } else if (scrollY > refreshThreshold && isState(1)) {
            notifyStateChange(0);
            header.onStateChange(0);
            setState(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isKeepRefreshing()) {
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        int y = (int) event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                int dy = y - lastY;
                boolean isMove = Math.abs(dy) > swipeThreshold;

                if (dy > 0 && isMove) {
                    if (canPullDown() && !pullRefreshing) {
                        pullingDown = true;
                        // Returning here leaves lastY at the previous event, so the first move in
                        // onTouchEvent includes the distance already travelled.
                        return true;
                    }
                } else if (dy < 0 && isMove) {
                    if (canPullUp() && !pullRefreshing) {
                        pullingUp = true;
                        onPullUpStart();
                        return true;
                    }
                }
                break;

            default:
                return false;
        }
        lastY = y;
        return false;
    }

    private void handlePullDown(int dy) {
        int scrollY = getScrollY();

        int realDy;

        if (dy > 0) {
            // Pulling further moves the view by half the finger distance; moving back moves it by
            // 70%.
            realDy = (int) (dy * 0.5f);
        } else {
            realDy = (int) (dy * 0.7f);

            int tmp = scrollY - realDy;
            // For example, scrollY -10 and dy -20 give realDy -14 and tmp 4, so the view scrolls
            // by 10 and stops at 0. The state check is skipped on this path.
            if (tmp >= 0) {
                // 最多回到原点
                scrollBy(0, -(realDy + tmp));
                return;
            }
        }

        scrollBy(0, -realDy);

        // Uses the offset read before this move.
        updateRefreshState(scrollY);
    }

    private void handlePullUp(int dy) {
        int scrollY = getScrollY();

        int realDy;

        if (dy < 0) {
            realDy = (int) (dy * 0.5f);
        } else {
            realDy = (int) (dy * 0.7f);

            int tmp = scrollY - realDy;
            // Mirrors the pull-down clamp. For example, scrollY 10 and dy 20 give realDy 14, tmp
            // -4 and then realDy 10, so the view stops at 0.
            if (tmp <= 0) {
                realDy += tmp;
            }
        }

        scrollBy(0, -realDy);
    }

    protected abstract void onPullUpStart();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isKeepRefreshing()) {
            return super.onTouchEvent(event);
        }

        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:

                int dy = y - lastY;

                if (pullingDown) {
                    handlePullDown(dy);
                } else if (pullingUp) {
                    handlePullUp(dy);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Lift, cancel and outside all count as a release. Every event is consumed while
                // pulls are being handled.
                onPullRelease();
                return true;

            default:
                return true;
        }
        lastY = y;
        return true;
    }

    private void setState(int state) {
        this.state = state;
    }

}
