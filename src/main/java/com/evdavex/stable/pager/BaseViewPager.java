package com.evdavex.stable.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager over a PagerAdapterBase: pages are full-size and side by side, the current
 * page and up to the preload count of pages on each side are instantiated, a horizontal swipe
 * moves to the next or previous page.
 */
public class BaseViewPager extends ViewGroup {

    /**
     * Listener of page scrolls and selections.
     */
    public static class OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private static final int SCROLL_DURATION = 300;

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final List<Object> items = new ArrayList<Object>();
    private final List<Integer> itemPositions = new ArrayList<Integer>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PagerAdapterBase adapter;
    private DataSetObserver observer;
    private int currentItem;
    private int preload = 1;
    private boolean populating;
    private boolean dragging;
    private float downX;
    private float lastX;
    private VelocityTracker velocityTracker;

    public BaseViewPager(Context context) {
        this(context, null);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public void setAdapter(PagerAdapterBase newAdapter) {
        if (adapter != null) {
            adapter.setViewPagerObserver(null);
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, itemPositions.get(i), items.get(i));
            }
            items.clear();
            itemPositions.clear();
        }
        adapter = newAdapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            if (observer == null) {
                observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }
                };
            }
            adapter.setViewPagerObserver(observer);
            populate();
        }
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Number of pages kept on each side of the current one; 0 keeps only the current page.
     */
    public void setPreload(int count) {
        preload = Math.max(0, count);
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        int destX = item * getWidth();
        if (smoothScroll && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(destX, 0);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public boolean isSmoothScrolling() {
        return !scroller.isFinished();
    }

    /**
     * True while the pager adds and removes its pages.
     */
    public boolean isLayoutLocked() {
        return populating;
    }

    private void dataSetChanged() {
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            int position = adapter.getItemPosition(item);
            if (position == -2) {
                adapter.destroyItem(this, itemPositions.get(i), item);
                items.remove(i);
                itemPositions.remove(i);
            } else if (position >= 0) {
                itemPositions.set(i, position);
            }
        }
        int count = adapter.getCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        populate();
        requestLayout();
    }

    private void populate() {
        if (adapter == null || populating) {
            return;
        }
        populating = true;
        try {
            int count = adapter.getCount();
            int first = Math.max(0, currentItem - preload);
            int last = Math.min(count - 1, currentItem + preload);
            adapter.startUpdate(this);
            for (int i = items.size() - 1; i >= 0; i--) {
                int position = itemPositions.get(i);
                if (position < first || position > last) {
                    adapter.destroyItem(this, position, items.remove(i));
                    itemPositions.remove(i);
                }
            }
            for (int position = first; position <= last; position++) {
                if (!itemPositions.contains(position)) {
                    items.add(adapter.instantiateItem(this, position));
                    itemPositions.add(position);
                }
            }
            adapter.finishUpdate(this);
        } finally {
            populating = false;
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return itemPositions.get(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position < 0) {
                continue;
            }
            int left = position * width;
            child.layout(left, 0, left + width, height);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        int position = l / width;
        int offsetPixels = l - position * width;
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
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
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                int maxX = (adapter.getCount() - 1) * getWidth();
                scrollTo((int) Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int width = Math.max(1, getWidth());
                int target = Math.round(getScrollX() / (float) width);
                if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - downX) > touchSlop) {
                    target = velocity < 0 ? currentItem + 1 : currentItem - 1;
                }
                dragging = false;
                setCurrentItem(target, true);
                return true;
            default:
                return true;
        }
    }
}
