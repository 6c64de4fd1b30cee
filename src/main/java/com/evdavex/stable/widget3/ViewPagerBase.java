/*
 * ViewPager wrapper on BaseViewPager that can switch paging off and that coordinates touch
 * ownership with its parent. When swiping is on, each intercept check asks the parent not to
 * intercept. The page-change listener hands control back to the parent once a scroll settles at a
 * zero pixel offset. IllegalArgumentException from the base touch handling is caught and treated
 * as an unhandled event. Page selections go to the protected onPageSelected hook.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.evdavex.stable.pager.BaseViewPager;

public class ViewPagerBase extends BaseViewPager {

    private boolean swipeEnabled = true;

    public ViewPagerBase(Context context) {
        this(context, null);
    }

    public ViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Caching, state saving from the parent, focus and over-scroll effects are all turned off
        // for this pager.
        setAnimationCacheEnabled(false);
        setAlwaysDrawnWithCacheEnabled(false);
        setSaveFromParentEnabled(false);
        setFocusable(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        addOnPageChangeListener(
                new OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int size, float pageOffset, int pageOffsetPixels) {
                        // A zero pixel offset means the pager sits exactly on a page, so the
                        // parent may intercept again.
                        if (pageOffsetPixels == 0) {
                            requestParentTouch(false);
                        }
                    }

                    @Override
                    public void onPageSelected(int size) {
                        ViewPagerBase.this.onPageSelected(size);
                    }
                });
    }

    public void addPageListener(PageListener listener) {
        addOnPageChangeListener(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        if (swipeEnabled != enabled) {
            swipeEnabled = enabled;
        }
    }

    private final void requestParentTouch(boolean disallowTouch) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowTouch);
        }
    }

    protected void onPageSelected(int index) {
        throw null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is disabled, the parent is not asked to hold off, so outer containers keep
        // receiving the gesture.
        if (!swipeEnabled) {
            return false;
        }
        // The parent is told not to intercept before the base class looks at the event. This takes
        // effect for every event while swiping is enabled.
        requestParentTouch(true);
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
            }
        }
        // This is reached when swiping is disabled or when the base class threw.
        return false;
    }

    protected final boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Lets callers register listeners through addPageListener with a type owned by this class.
     */
    public static class PageListener extends OnPageChangeListener {
    }

}
