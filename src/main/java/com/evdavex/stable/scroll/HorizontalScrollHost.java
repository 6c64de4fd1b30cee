/*
 * Horizontal scroll host for a ScrollComponent, scrolling one FlexContainer. Scroll and
 * over-scroll callbacks go to the ScrollEventDispatcher, except the first scroll change after
 * scrollTo, fullScroll or smoothScrollPosition, which a shared flag hides. Each touch passes
 * through handleTouch, which turns a short, still press into a TapListener call. Before each
 * measure it rewrites percentage widths of the content's Yoga children into points against the
 * offered width, and setEdgeColor tints the overscroll glow in a way that depends on the API
 * level.
 */
package com.evdavex.stable.scroll;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import com.dorrobex.third.yoga.YogaNode;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;

import com.evdavex.stable.style.StyleManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

class HorizontalScrollHost extends HorizontalScrollView implements ScrollDelegate {
    /**
     * Set from the scaled touch slop of the context when a host is created.
     */
    private static int tapSlop;
    /**
     * Longest press, in milliseconds, that isTap still accepts as a tap; read once and shared by
     * all instances.
     */
    private static final int tapTimeout = ViewConfiguration.getJumpTapTimeout();
    private ScrollEventDispatcher scrollListener;
    /**
     * Single EdgeEffect installed into both private glow fields on devices before Q; once it
     * exists, later color changes only recolor it.
     */
    private EdgeEffect edgeGlow;
    private FlexContainer content;
    /**
     * Raw screen position and elapsed-realtime clock of the last ACTION_DOWN, compared with the
     * ACTION_UP in isTap.
     */
    private float downX;
    private float downY;
    private long downTime;
    private TapListener tapListener;
    // set by programmatic scrolls so the next scroll change is not reported
    private boolean suppressNextScroll;
    private boolean nestedFlag;
    private boolean smoothFlag;
    /**
     * When false, onTouchEvent consumes touches without scrolling, though tap detection still
     * runs.
     */
    private boolean touchEnabled;
    // percentage width of a child and the last pixel width applied for it
    private final Map<YogaNode, float[]> percentWidths = new WeakHashMap<>();

    public HorizontalScrollHost(Context context) {
        super(context, null, android.R.attr.horizontalScrollViewStyle);
        // tapSlop is static, so each new host overwrites the value shared by all hosts with the
        // slop of its own context.
        tapSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.touchEnabled = true;
        // Fill viewport stretches the content to at least the host's width, so a short row still
        // spans it.
        setFillViewport(true);
        setClipToPadding(false);
        setNestedScrolling(true);
        setHorizontalScrollBarEnabled(true);
        // The scrollbar thickness is 4 units, converted into pixels by StyleManager.roundToPx.
        setScrollBarSize(StyleManager.roundToPx(4));
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalFadingEdgeEnabled(false);
    }

    public final void setNestedScrolling(boolean nestedScrolling) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public boolean fullScroll(int direction) {
        // fullScroll jumps programmatically, so the scroll change it causes is kept from the
        // listener.
        this.suppressNextScroll = true;
        return super.fullScroll(direction);
    }

    // resolves percentage widths of the children against the viewport width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken whatever the spec mode is, and it is the width that percentages
        // resolve against.
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the direct Yoga children of the content node are visited; deeper descendants keep
        // their percentages.
        YogaNode layout = this.content.getYogaNode();
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            YogaNode child = layout.getChildAt(i);
            YogaValue  w = child.getWidth();
            if (w != null) {
                float[] pct = this.percentWidths.get(child);
                // A percent width is recorded as {percent, 0}. For example, 50% in a 400 px spec
                // gives {50, 0}, then pct[1] = 0.5 * 400 = 200, and the node's width becomes 200
                // points.
                if (YogaUnit.PERCENT == w.unit) {
                    pct = new float[] {w.value, 0};
                    this.percentWidths.put(child, pct);
                } else if (pct != null && !(YogaUnit.POINT == w.unit && w.value == pct[1])) {
                    pct = null;
                    this.percentWidths.remove(child);
                }
                if (pct != null) {
                    float value = pct[0] / 100.0f;
                    // The percentage is kept, so on later passes a new viewport width is
                    // applied again.
                    pct[1] = value * specSize;
                    child.setWidth(pct[1]);
                }
            }
            YogaValue  mw = child.getMinWidth();
            if (mw != null) {
                // Unlike the width, no percentage is kept here. After this pass the min width is
                // in points, so later passes do not recompute it.
                if (YogaUnit.PERCENT == mw.unit) {
                    float value = mw.value / 100.0f;
                    child.setMinWidth(value * specSize);
                }
            }
            YogaValue mxw = child.getMaxWidth();
            if (mxw != null) {
                // The same one-time conversion applies to a percent max width; for example, 80% of
                // 500 px gives 400.
                if (YogaUnit.PERCENT == mxw.unit) {
                    float value = mxw.value / 100.0f;
                    child.setMaxWidth(value * specSize);
                }
            }
        }
        // Called last, so the content is measured in this pass only after the Yoga widths have
        // been updated.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Over-scroll callbacks are forwarded unfiltered, unlike onScrollChanged, which honors
        // suppressNextScroll.
        ScrollEventDispatcher scrollEventDispatcher = this.scrollListener;
        if (scrollEventDispatcher != null) {
            scrollEventDispatcher.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the single change right after a programmatic scroll is hidden; a smooth scroll that
        // spans several frames reports its later steps.
        if (!this.suppressNextScroll) {
            ScrollEventDispatcher scrollEventDispatcher = this.scrollListener;
            if (scrollEventDispatcher != null) {
                scrollEventDispatcher.onScrollChanged(l, t, oldl, oldt);
            }
        }
        // Cleared on every call, so the suppression never outlives one scroll change.
        this.suppressNextScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Tap tracking runs before the enabled check, so taps still reach the listener while
        // scrolling is disabled.
        handleTouch(motionEvent);
        if (!touchEnabled) {
            // Returning true keeps the touch stream coming to this view without letting the scroll
            // view move.
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setNestedFlag(boolean nestedFlag) {
        this.nestedFlag = nestedFlag;
    }

    @Override
    public void setSmoothFlag(boolean smoothFlag) {
        this.smoothFlag = smoothFlag;
    }

    @Override
    public boolean isScrollbarEnabled() {
        return isHorizontalScrollBarEnabled();
    }

    @Override
    public void setScrollbarVisible(boolean show) {
        setHorizontalScrollBarEnabled(show);
    }

    @Override
    public int getScrollOffset() {
        return getScrollX();
    }

    @Override
    public void setTapListener(TapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public void setContent(FlexContainer container) {
        // The previous content is removed first, because a HorizontalScrollView can host only one
        // direct child.
        FlexContainer flexContainer = this.content;
        if (flexContainer != null) {
            super.removeView(flexContainer);
        }
        this.content = container;
        // This int overload takes width and height, so the content is added as MATCH_PARENT in
        // both dimensions.
        super.addView(this.content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setScrollListener(ScrollEventDispatcher listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    @Override
    public void setEdgeColor(int edgeColor) {
        // No glow is drawn, so the color is skipped.
        if (View.OVER_SCROLL_NEVER == getOverScrollMode()) {
            return;
        }
        applyEdgeColor(edgeColor);
    }

    @Override
    public int getContentRight() {
        // This is the right edge of the content inside this host, which ScrollComponent uses as
        // the content extent. setContent must have run first.
        return this.content.getRight();
    }

    @Override
    public void scrollTo(int dx, int dy) {
        // This is a programmatic position change, so the next onScrollChanged is not reported.
        this.suppressNextScroll = true;
        super.scrollTo(dx, dy);
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
    }

    @Override
    public boolean scrollToEdge(int direct) {
        return fullScroll(direct);
    }

    @Override
    public void smoothScrollPosition(int x, int y) {
        // Marked as programmatic before the smooth scroll starts, in the same way as scrollTo and
        // fullScroll.
        this.suppressNextScroll = true;
        super.smoothScrollTo(x, y);
    }

    /**
     * Called from handleTouch on an ACTION_UP that isTap accepts; does nothing when no listener is
     * set.
     */
    protected void fireTap() {
        TapListener listener = this.tapListener;
        if (listener != null) {
            listener.onTap();
        }
    }

    @Override
    public boolean canScrollAlongAxis(int direction) {
        // The direction follows canScrollHorizontally: a negative value asks about scrolling left,
        // a positive one about scrolling right.
        return canScrollHorizontally(direction);
    }

    private void handleTouch(MotionEvent event) {
        int action = event.getAction();
        // Raw coordinates are relative to the screen, so the comparison is not thrown off as the
        // view scrolls under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            this.downX = x;
            this.downY = y;
            this.downTime = SystemClock.elapsedRealtime();
        } else if (action == MotionEvent.ACTION_UP && isTap(x, y)) {
            fireTap();
        }
    }

    /**
     * All three limits are inclusive. For example, with a slop of 16 px, a down at (100, 200) and
     * an up at (110, 212) within the timeout is a tap, while an up at (117, 200) is not.
     */
    private final boolean isTap(float x, float y) {
        long tapDiff = SystemClock.elapsedRealtime() - this.downTime;
        float xdiff = Math.abs(x - this.downX);
        float ydiff = Math.abs(y - this.downY);
        return tapDiff <= tapTimeout && xdiff <= tapSlop && ydiff <= tapSlop;
    }

    // before API 29 the edge glow color is set by replacing the private edge effects
    private void applyEdgeColor(int color) {
        // EdgeEffect.setColor exists only from Lollipop on, so older devices keep the default
        // glow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Any exception from the reflective field access is caught and ignored, and the glow then
        // keeps its default color.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, the public setEdgeEffectColor is used and no reflection is needed.
                super.setEdgeEffectColor(color);
                return;
            }
            // Reuses the glow installed by an earlier call instead of reflecting again.
            if (this.edgeGlow != null) {
                this.edgeGlow.setColor(color);
                return;
            }
            Field mEdgeGlowLeft = HorizontalScrollView.class.getDeclaredField("mEdgeGlowLeft");
            Field mEdgeGlowRight = HorizontalScrollView.class.getDeclaredField("mEdgeGlowRight");
            mEdgeGlowLeft.setAccessible(true);
            mEdgeGlowRight.setAccessible(true);
            // One EdgeEffect object is shared by both sides, so left and right always show the
            // same color.
            this.edgeGlow = new EdgeEffect(getContext());
            this.edgeGlow.setColor(color);
            mEdgeGlowLeft.set(this, this.edgeGlow);
            mEdgeGlowRight.set(this, this.edgeGlow);
        } catch (Exception exception) {
        }
    }
}
