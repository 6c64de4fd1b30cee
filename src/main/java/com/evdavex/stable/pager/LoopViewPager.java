/*
 * Maps page indexes of a LoopPagerAdapter onto positions of the underlying ViewPager. With
 * circular on and two or more pages, LoopAdapter reports LOOP_SPAN rounds of the pages and the
 * pager starts in the middle round, so position p shows page p % count; refreshPosition pulls it
 * back to the middle near either end. Each page object is wrapped in a Page so a view can move
 * between looping positions without a late destroy removing it. Vertical paging swaps touch x and
 * y and stacks pages with a transformer, and page change speed and easing come from replacing the
 * pager's private scroller by reflection.
 */
package com.evdavex.stable.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.evdavex.stable.ui.listener.ChangeListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager over a {@link LoopPagerAdapter} that can loop (circular), page vertically, auto play
 * through an {@link AutoPlayTarget} and show several pages at once. Positions given to and
 * reported by it are page indexes of the adapter.
 */
public class LoopViewPager extends BaseViewPager {

    /** Pages a circular pager can move in one direction before it is re-centred. */
    private static final int LOOP_SPAN = 1000;

    /**
     * The real adapter; every page call reaches it with a page index, never a looping position.
     */
    private LoopPagerAdapter pages;
    /**
     * Made once and reused across setAdapter calls; it sits between the pager and pages.
     */
    private final LoopAdapter loopAdapter = new LoopAdapter();
    private final LayoutHelper layoutHelper = new LayoutHelper();
    /**
     * The one wrapping listener made by setChangeListener, kept so it can be removed when
     * replaced.
     */
    private OnPageChangeListener changeRelay;
    private boolean circular;
    private boolean vertical;
    private boolean pagingEnabled = true;
    private boolean autoPlayEnabled;
    /**
     * Null means the pager's default interpolator is read in installScroller.
     */
    private Interpolator easing;
    /** Page change duration in milliseconds; below 0 the pager's own. */
    private int duration = -1;

    public LoopViewPager(Context context) {
        super(context);
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        // Stops hearing the old adapter, or its later changes would still move this pager.
        if (pages != null) {
            pages.unregisterDataSetObserver(loopAdapter.observer);
        }
        pages = adapter;
        // counted is set before the pager sees the adapter, so the observer's first change divides
        // by the right old count.
        loopAdapter.counted = pageCount();
        if (adapter != null) {
            adapter.registerDataSetObserver(loopAdapter.observer);
        }
        super.setAdapter(adapter == null ? null : loopAdapter);
        // Starts on page 0: looping with 5 pages this is position 500 * 5 + 0 = 2500, flat it is
        // 0.
        super.setCurrentItem(toVirtual(0), false);
    }

    private int pageCount() {
        return pages == null ? 0 : pages.getCount();
    }

    private boolean looping() {
        return circular && pageCount() > 1;
    }

    private int toReal(int virtual) {
        int count = pageCount();
        // e.g. with 5 pages, position 2503 is page 3; a flat pager's positions are below the count
        // and pass unchanged; with no pages the result is 0.
        return count == 0 ? 0 : virtual % count;
    }

    private int toVirtual(int real) {
        // Flat pagers use the page index itself as the position.
        return looping() ? LOOP_SPAN / 2 * pageCount() + real : real;
    }

    /**
     * Takes a page index; the pager's own key and accessibility paging pass looping positions,
     * which are at or above the page count and go through unchanged.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int current = super.getCurrentItem();
        // e.g. 5 pages at position 2503 (page 3) asked for item 1: 2503 - 3 + 1 = 2501, two steps
        // back in the same round.
        if (looping() && item >= 0 && item < pageCount()) {
            // The page's position in the current round, so a circular move goes the short way.
            item = current - toReal(current) + item;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    public void setPageIndex(int position) {
        setCurrentItem(position, false);
    }

    public int getCurrentPosition() {
        return toReal(super.getCurrentItem());
    }

    public int getCount() {
        return pageCount();
    }

    public void setCircular(boolean circular) {
        if (this.circular != circular) {
            // The page is read under the old mode; the adapter count then changes between count
            // and LOOP_SPAN * count, and the same page is set at its position in the new mode.
            int position = getCurrentPosition();
            this.circular = circular;
            loopAdapter.notifyDataSetChanged();
            super.setCurrentItem(toVirtual(position), false);
        }
    }

    public boolean isCircular() {
        return circular;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Turns vertical paging on or off: pages are stacked by a transformer and touches are swapped.
     */
    public void setAutoScrollEnabled(boolean vertical) {
        this.vertical = vertical;
        // false keeps normal drawing order; the transformer cancels the horizontal slide and moves
        // each page vertically instead.
        setPageTransformer(false, vertical ? new VerticalTransformer() : null);
        // Vertical paging turns off the overscroll glow; otherwise the current mode is set again
        // as it is.
        setOverScrollMode(vertical ? OVER_SCROLL_NEVER : getOverScrollMode());
    }

    public void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * Page change duration in milliseconds.
     */
    public void setDuration(final int duration) {
        // The scroller reads this field at each scroll, so it is stored before the scroller is
        // rebuilt.
        this.duration = duration;
        installScroller();
    }

    /**
     * Easing of page changes (see {@link PagerAdapters#fromId}); null keeps the pager's own.
     */
    public void setAdapter(Interpolator easing) {
        this.easing = easing;
        installScroller();
    }

    private void installScroller() {
        try {
            // The support ViewPager keeps its Scroller in a private field, replaced here so
            // duration and easing can be chosen; a missing field surfaces as
            // IllegalStateException.
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator interpolator = easing;
            if (interpolator == null) {
                // With no easing set, the pager's static default interpolator is reused, so only
                // the duration differs.
                Field interpolatorField = android.support.v4.view.ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);
                interpolator = (Interpolator) interpolatorField.get(null);
            }
            field.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int time) {
                    // A duration of 0 or more replaces the time the pager asked for, e.g. 600
                    // makes every page change take 600 ms; below 0 the pager's time stands.
                    super.startScroll(startX, startY, dx, dy, duration >= 0 ? duration : time);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public LayoutHelper getLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Moves one page on; at the last page a circular pager goes on to the first, a flat one
     * goes back to it only when looping is asked.
     */
    public void moveToNext(boolean looping) {
        int count = pageCount();
        // Fewer than two pages leave nothing to move to.
        if (count < 2) {
            return;
        }
        if (looping()) {
            // A looping pager always steps one position on; refreshPosition later brings it back
            // to the middle.
            super.setCurrentItem(super.getCurrentItem() + 1, true);
        } else if (getCurrentPosition() + 1 < count) {
            super.setCurrentItem(super.getCurrentItem() + 1, true);
        } else if (looping) {
            // For a flat pager position 0 is page 0, so this scrolls back across all pages.
            super.setCurrentItem(0, true);
        }
    }

    /**
     * Brings a circular pager back to the middle of its range, showing the same page.
     */
    public void refreshPosition() {
        if (looping()) {
            int current = super.getCurrentItem();
            // Only the first or last round triggers a jump; e.g. with 5 pages, positions below 5
            // or from 999 * 5 = 4995 on go back to 2500 plus the page.
            if (current < pageCount() || current >= (LOOP_SPAN - 1) * pageCount()) {
                super.setCurrentItem(toVirtual(toReal(current)), false);
            }
        }
    }

    /**
     * Rebuilds the pages after the adapter's data changed.
     */
    public void refreshPages() {
        // The index is the current position modulo the current count, clamped to the last page, or
        // 0 with no pages.
        int position = Math.min(getCurrentPosition(), Math.max(0, pageCount() - 1));
        loopAdapter.notifyDataSetChanged();
        super.setCurrentItem(toVirtual(position), false);
    }

    /**
     * The listener hears page indexes of the adapter; a new listener replaces the old one.
     */
    public void setChangeListener(final ChangeListener listener) {
        if (changeRelay != null) {
            removeOnPageChangeListener(changeRelay);
        }
        changeRelay = listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Positions are turned into page indexes before the listener hears them.
                listener.onPageScrolled(toReal(position), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
                if (state == SCROLL_STATE_IDLE) {
                    // Re-centring on idle runs from this relay, so it happens while a listener is
                    // set.
                    refreshPosition();
                }
            }
        };
        if (changeRelay != null) {
            addOnPageChangeListener(changeRelay);
        }
    }

    private MotionEvent swapped(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // setLocation changes the event in place; e.g. on a 400x800 view, point (100, 400) becomes
        // (400 / 800 * 400, 100 / 400 * 800) = (200, 200), so a vertical drag reads as a
        // horizontal one.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pagingEnabled) {
            // With paging off the pager neither intercepts nor handles touches, so children keep
            // them.
            return false;
        }
        if (!vertical) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapped(event));
        // Swapping twice gives back the original point, so the event leaves with its real
        // coordinates for children that get it next.
        swapped(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pagingEnabled) {
            return false;
        }
        return super.onTouchEvent(vertical ? swapped(event) : event);
    }

    /**
     * Page sizes of the pager: with a visible count above one, several pages share the width.
     */
    public final class LayoutHelper {
        private int visibleCount = 1;

        public void setVisibleCount(int count) {
            // Counts below 1 become 1; the notify makes the pager ask page widths again.
            visibleCount = Math.max(1, count);
            loopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A page at one looping position.
     */
    private static final class Page {
        /**
         * Wrapping gives each looping position its own key even when two positions hold the same
         * view.
         */
        final Object object;

        Page(Object object) {
            this.object = object;
        }
    }

    private static final class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Cancels the pager's horizontal offset and moves the page by its height instead;
            // position -1, 0 and 1 are the pages above, shown and below.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * The adapter the ViewPager sees: a circular pager gets LOOP_SPAN rounds of the pages.
     */
    private final class LoopAdapter extends PagerAdapter {

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The page shown, by the page count before the change; it stays shown, at its
                // looping position (the middle round) when pages added start a circular pager looping.
                int current = getCurrentItem();
                // e.g. 3 looping pages at 1501 (page 1) grown to 5: position is 1501 % 3 = 1 and
                // the target is 500 * 5 + 1 = 2501.
                int position = counted == 0 ? 0 : current % counted;
                counted = pageCount();
                notifyDataSetChanged();
                int target = toVirtual(Math.min(position, Math.max(0, counted - 1)));
                // Set only when it differs, so an unchanged position is not jumped to again.
                if (target != getCurrentItem()) {
                    LoopViewPager.super.setCurrentItem(target, false);
                }
            }
        };

        /** The page count when the pages last changed. */
        private int counted;

        /**
         * The page a looping position shows now; a page's view shows at one position at a time.
         */
        private final Map<Object, Page> shown = new HashMap<Object, Page>();

        @Override
        public int getCount() {
            // e.g. 5 looping pages give 1000 * 5 = 5000 positions; flat, 5.
            return looping() ? LOOP_SPAN * pageCount() : pageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // If the adapter hands back a view already shown, the new Page replaces the older one
            // in shown for that view.
            Page page = new Page(pages.instantiateItem(container, toReal(position)));
            shown.put(page.object, page);
            return page;
        }

        /**
         * A page's view that has moved on to another position meanwhile stays.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // Only the Page a view last went to may destroy it; an older Page whose view was
            // re-used is dropped without touching the view.
            if (shown.get(page.object) == page) {
                shown.remove(page.object);
                pages.destroyItem(container, toReal(position), page.object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return pages.isViewFromObject(view, ((Page) object).object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The pages adapter decides whether a Page keeps its place or is rebuilt on a data
            // change.
            return pages.getItemPosition(((Page) object).object);
        }

        @Override
        public float getPageWidth(int position) {
            // e.g. a visible count of 3 gives each page a third of the pager's width.
            return 1f / layoutHelper.visibleCount;
        }
    }
}
