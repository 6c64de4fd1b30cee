/*
 * Frame that owns one SwiperView and feeds it pages: SwiperItemView children go to the pager
 * through the addView and removeView overrides, and every other child stays in the frame. It
 * creates a dot PageIndicator on demand and sets the pager's padding from the previous and next
 * margins. With edge snapping on, onPageScrolled moves the whole margin to one side on the first
 * and last pages, so those pages sit flush with an edge. Most setters pass straight through to the
 * pager. items tracks added pages under increasing keys.
 */
package com.evdavex.stable.swiper;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.indicator.PageIndicator;
import com.evdavex.stable.listview.ListItemCallback;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.ui.listener.ChangeListener;

import java.util.List;

/**
 * Hosts a SwiperView pager and routes SwiperItemView children into it as pages; every other child
 * view (such as the dot indicator) is added to this frame directly.
 */
public class SwiperLayout extends FrameLayout {

    /**
     * Created in the constructor and never replaced, so every pass-through below can use it
     * without a null check.
     */
    private SwiperView pager;
    /**
     * Read only through canScroll, where it also needs a non-circular pager and at least two
     * pages.
     */
    private boolean snapToEdge = false;
    /**
     * Last scroll offset seen while edge snapping was active; refreshLayout reuses it when the
     * margins change between scrolls.
     */
    private float offset = 0;
    /**
     * Null means unset; hasMargins tells an unset margin from 0, and the two getters turn null
     * into 0.
     */
    private Integer previousMargin, nextMargin;
    private PageIndicator indicator;
    private boolean indicatorVisible;
    /**
     * Grows by one for each added item and is never reused, so keys stay unique after removals.
     */
    private int nextKey = 0;
    /**
     * -1 means none; setCurrentIndex sets it and the next loadItems consumes it.
     */
    private int pendingIndex = -1;

    private final RefererListener pageContext;

    /**
     * The template item: a reusable item, or otherwise the first item added.
     */
    private SwiperItemView firstItem;
    private SparseArray<SwiperItemView> items = new SparseArray<>();


    public SwiperLayout(RefererListener pageContext) {
        super(pageContext.getContext());
        this.pageContext = pageContext;
        initPager();
    }

    private void initPager() {
        pager = new SwiperView(getContext(), pageContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        pager.setLayoutParams(layoutParams);
        setPageOverScroll(pageContext.getPageOverScrollMode());
        // This goes through the addView override below, which passes the pager, not being a
        // SwiperItemView, on to FrameLayout.
        addView(pager);

        // The adapter is given this layout as well as the page context.
        pager.setAdapter(new LoopSwiperAdapter(pageContext, this));
    }

    public void addItem(SwiperItemView item) {
        int key = nextKey++;
        this.items.put(key, item);
        pager.addPage(item);
    }

    public int getItemCount() {
        // Counts the pager's pages, which can differ from the size of items, because clearItems
        // empties only the map.
        return pager.getCount();
    }

    public int getCurrentIndex() {
        return pager.getCurrentPosition();
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this layout's tracking.
     */
    protected SparseArray<SwiperItemView> getItems() {
        return items;
    }

    int getNextMargin() {
        return nextMargin != null ? nextMargin : 0;
    }

    public int getOffscreenLimit() {
        return pager.getOffscreenPageLimit();
    }

    int getPreviousMargin() {
        return previousMargin != null ? previousMargin : 0;
    }

    protected boolean hasFirstItem() {
        return firstItem != null;
    }

    boolean hasMargins() {
        return nextMargin != null || previousMargin != null;
    }

    public void setChangeListener(ChangeListener listener) {
        pager.setChangeListener(listener);
    }

    public void removeItem(SwiperItemView item) {
        // The SparseArray slot index is used, not the key, so removeAt drops the matching entry.
        // The pager removal runs even when the item is not tracked.
        int key = this.items.indexOfValue(item);
        if (key >= 0) {
            this.items.removeAt(key);
        }
        pager.removePage(item);
    }

    public final void setDisplayMultipleItems(int count) {
        // Ignored for a vertical pager.
        if (!pager.isVertical()) {
            pager.getLayoutHelper().setVisibleCount(count);
        }
    }

    public final void setDuration(int duration) {
        pager.setDuration(duration);
    }

    public final void setIndicatorActiveColor(int color) {
        if (indicator != null) {
            indicator.setSelectedColor(color);
        }
    }

    public final void setInterval(int interval) {
        // The interval value is passed to setPosition.
        pager.setPosition(interval);
    }

    public final void setNextMargin(int margin) {
        nextMargin = margin;
        // Each margin setter re-applies the padding at once, using the current position and the
        // stored offset.
        refreshLayout();
    }

    public void setOffscreenLimit(int offscreenPages) {
        pager.setOffscreenPageLimit(offscreenPages);
    }

    public void setPageOverScroll(int overScroll) {
        pager.setOverScrollMode(overScroll);
    }

    public final void setPreviousMargin(int margin) {
        previousMargin = margin;
        refreshLayout();
    }

    /**
     * Only the timer and the local map are cleared; pages already added to the pager are left as
     * they are.
     */
    public void clearItems() {
        pager.stopTimer();
        items.clear();
    }

    public final void setCircular(boolean circular) {
        pager.setCircular(circular);
        // Only switching circular mode on, with margins set, re-applies the padding; switching it
        // off keeps the current padding until the next margin change or scroll.
        if (circular && hasMargins()) {
            refreshLayout();
        }
    }

    public final void setIndicatorDots(boolean visible) {
        // Hiding the dots hides an indicator that already exists; it is kept so it can be shown
        // again later.
        if (visible == indicatorVisible) {
            return;
        }

        indicatorVisible = visible;
        if (visible) {
            if (indicator == null) {
                indicator = new PageIndicator(getContext());

                // Dots are 5 units converted to pixels and sit 15 units above the bottom edge;
                // idle dots are black at about 30% alpha (0x4D of 0xFF), and the selected dot is
                // opaque black.
                int size = StyleManager.roundToPx(5);
                indicator.setNormalColor(0x4D000000);
                indicator.setSelectedColor(0xFF000000);
                indicator.setDotSize(size);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );

                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = StyleManager.roundToPx(15);
                indicator.setLayoutParams(params);
                // Added after the pager, so the indicator is drawn on top of it.
                addView(indicator);
                indicator.attachTo(pager);
            }
            indicator.setVisibility(View.VISIBLE);
        } else if (indicator != null) {
            // GONE rather than INVISIBLE, so a hidden indicator takes no space in the frame.
            indicator.setVisibility(View.GONE);
        }
    }

    public void setTransitionEnabled(boolean enabled) {
        pager.setLoopingAdapter(enabled);
    }

    public final void setSnapToEdge(boolean snapToEdge) {
        this.snapToEdge = snapToEdge;
    }

    public final void setSwipeEnabled(boolean enabled) {
        pager.setSwipeEnabled(enabled);
    }

    public final void setVertical(boolean vertical) {
        // The vertical flag is passed to setAutoScroll.
        pager.setAutoScroll(vertical);
    }

    public void insertItems(int position, List data) {
        pager.insertPages(position, data);
    }

    public void setCurrentIndex(int index) {
        // The index is kept so that a later loadItems can re-apply it once the data is present.
        this.pendingIndex = index;
        moveToIndex(index);
    }

    /**
     * Processes the scroll offset and adjusts the padding on this swiper
     *
     * @param position current position within the pager
     * @param offset   scroll offset
     */
    private final void applyEdgePadding(int position, float offset) {
        // The last real page is taken as count minus two, so position equals lastItem on the page
        // before the final entry the pager reports. With five pages the check is position 3.
        int lastItem = getItemCount() - 2;
        boolean firstItem = position == 0;
        boolean lastItemIndex = position == lastItem;

        // On the first page, trailing padding holds until the scroll passes the halfway point,
        // then centered padding takes over. The last page mirrors this with leading padding once
        // the offset exceeds 0.5.
        if (firstItem) {
            if (offset < .5f) {
                applyTrailingPadding();

            } else {
                applyCenteredPadding();
            }


        } else if (lastItemIndex) {
            if (offset > .5f) {
                applyLeadingPadding();

            } else {
                applyCenteredPadding();
            }

        } else if (offset > 0) {
            applyCenteredPadding();
        }
    }

    public void loadItems(List data) {
        pager.setPages(data);

        // The pending index is cleared after the load whether or not it was in range, so it
        // applies to at most one load.
        if (pendingIndex >= 0) {
            if (data != null && pendingIndex < data.size()) {
                moveToIndex(pendingIndex);
            }

            pendingIndex = -1;
        }
    }

    /**
     * Called when the pager is scrolling
     *
     * @param position current position within the pager
     * @param offset   scroll offset
     */
    final void onPageScrolled(int position, float offset) {
        // Scroll offsets are recorded only while edge snapping is active; otherwise the padding
        // stays centered.
        if (!canScroll()) {
            return;
        }

        this.offset = offset;
        applyEdgePadding(position, offset);
    }

    public void removeItems(int position, int count) {
        pager.removePages(position, count);
    }

    public void moveToIndex(int index) {
        // Index moves made through this method are always animated.
        moveTo(index, true);
    }

    public void moveTo(int pos, boolean smooth) {
        pager.selectPage(pos, smooth);
    }

    public final void setAutoplay(boolean enabled) {
        pager.setAutoPlaying(enabled);
    }

    public void setAdapterName(String animation) {
        pager.setDataSource(pageContext, animation);
    }

    public void setAdapter(ListItemCallback itemListener) {
        pager.setItemListener(itemListener);
    }

    private final void applyLeadingPadding() {
        boolean vertical = pager.isVertical();
        int padStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int padEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int previousMargin = getPreviousMargin();
        int nextMargin = getNextMargin();
        // All of the margin goes on the start side, so the last page sits flush with the end edge.
        // For example, previous 20 and next 30 give 50 px at the start and 0 at the end.
        int offset = previousMargin + nextMargin;

        // Padding is set only when it differs, which avoids a relayout on every scroll callback.
        if (padStart != offset || padEnd != 0) {
            if (vertical) {
                pager.setPadding(0, offset, 0, 0);

            } else {
                pager.setPadding(offset, 0, 0, 0);
            }
        }
    }

    private final void applyCenteredPadding() {
        boolean vertical = pager.isVertical();
        int padStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int padEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int previousMargin = getPreviousMargin();
        int nextMargin = getNextMargin();

        // The margins are applied as set, previous on the start side and next on the end side; for
        // example, 20 and 30 give padding 20 and 30.
        if (padStart != previousMargin || padEnd != nextMargin) {
            if (vertical) {
                pager.setPadding(0, previousMargin, 0, nextMargin);

            } else {
                pager.setPadding(previousMargin, 0, nextMargin, 0);
            }
        }
    }

    private final void applyTrailingPadding() {
        boolean vertical = pager.isVertical();
        int padStart = vertical ? pager.getPaddingTop() : pager.getPaddingLeft();
        int padEnd = vertical ? pager.getPaddingBottom() : pager.getPaddingRight();
        int previousMargin = getPreviousMargin();
        int nextMargin = getNextMargin();
        // Mirror of applyLeadingPadding: the full margin sum goes on the end side, so the first
        // page sits against the start edge.
        int offset = previousMargin + nextMargin;

        if (padStart != 0 || padEnd != offset) {
            if (vertical) {
                pager.setPadding(0, 0, 0, offset);

            } else {
                pager.setPadding(0, 0, offset, 0);
            }
        }
    }

    private void refreshLayout() {
        // Clipping is turned off so the neighbouring pages can draw inside the margin padding.
        if (getClipToPadding()) {
            setClipToPadding(false);
        }

        // At least two offscreen pages are kept, so the pages peeking into the margins on both
        // sides stay created.
        if (getOffscreenLimit() < 2) {
            setOffscreenLimit(2);
        }

        // Without edge snapping, the margins are always split evenly. With it, the padding depends
        // on the current position and the last recorded scroll offset.
        if (!canScroll()) {
            applyCenteredPadding();

        } else {
            // Uses the current page and the last recorded offset, so a margin change gives the
            // same padding a scroll callback at that point would give.
            applyEdgePadding(getCurrentIndex(), offset);
        }
    }

    private void invalidateIndicator() {
        if (indicator != null) {
            indicator.postInvalidate();
        }
    }

    /**
     * ViewGroup's other addView overloads all end in this three-argument form, so every child
     * added, from layout inflation or from code, passes through here.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof SwiperItemView) {
            SwiperItemView item = (SwiperItemView) child;

            // A reusable item only becomes the template and is never added as a page. A
            // non-reusable item becomes the template only if none is set yet.
            if (item.isReusable()) {
                firstItem = item;

            } else {
                if (firstItem == null) {
                    firstItem = item;
                }

                // setParent links the item back to this layout before it becomes a page.
                item.setParent(this);
                addItem(item);

                // postInvalidate schedules a redraw of the indicator and can be called from any
                // thread.
                invalidateIndicator();
            }

        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean getClipToPadding() {
        // Clipping belongs to the pager, not to this frame; the getter and the setter both forward
        // to it, so refreshLayout changes the pager's clipping.
        return pager.getClipToPadding();
    }

    /**
     * Edge snapping applies only to non-circular pagers with at least two pages.
     */
    public final boolean canScroll() {
        return snapToEdge && !pager.isCircular() && getItemCount() >= 2;
    }

    public boolean isVertical() {
        return pager.isVertical();
    }

    protected View getFirstItemView() {
        // inflateView runs on every call; nothing is cached here.
        return firstItem != null ? firstItem.inflateView() : null;
    }

    @Override
    public void removeView(View view) {
        if (view instanceof SwiperItemView) {
            // Only this removeView overload sends items to removeItem; a SwiperItemView that
            // reaches any other removal path is not taken out of the pager.
            removeItem((SwiperItemView) view);
            invalidateIndicator();

        } else {
            super.removeView(view);
        }
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        pager.setClipToPadding(clipToPadding);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Width is forced to MATCH_PARENT whatever the caller requests.
        if (params != null) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        super.setLayoutParams(params);
    }

    @Override
    public String toString() {
        return "[swiper]";
    }

}
