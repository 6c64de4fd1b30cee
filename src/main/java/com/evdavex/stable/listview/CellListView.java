/*
 * A pull-to-refresh container that wraps a ListRecyclerView, a ListLayoutManager, a
 * ListScrollEmitter and a CellAdapter, all built by initialize. Most methods call straight into
 * recyclerView, layoutManager or the adapter, so they depend on initialize having run. Data
 * changes go through getCellLayout to the adapter. Scroll offsets are tracked by the refresher,
 * which is registered as a recycler scroll listener and fed by the PullLayout scroll hooks. Pull
 * events are forwarded to the optional RefresherEvents listener. Children added through addView
 * are sorted by kind: templates go into cells, headers and footers go to the adapter, and refresh
 * views fill the pull slots.
 */
package com.evdavex.stable.listview;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.progress.Cancelable;
import com.evdavex.stable.recycler.OffsetLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.evdavex.stable.refresh.GravityLayout;
import com.evdavex.stable.refresh.PullLayout;
import com.evdavex.stable.refresh.RefreshHeaderView;
import com.evdavex.stable.scroll.RefresherEvents;
import com.evdavex.stable.style.StyleManager;

import java.util.ArrayList;
import java.util.List;

public class CellListView extends PullLayout implements Cancelable {


    /**
     * Five units rounded to pixels. Used as the default top gap and bottom margin for aligned
     * scrolls, and eight of them as a fallback row height.
     */
    static final int defaultSpacing = StyleManager.roundToPx(5);
    private ListRecyclerView recyclerView;
    /**
     * Kept beside the recycler so that offset helpers can cast it to OffsetLayoutManager and
     * bottom alignment can look up laid-out rows.
     */
    private RecyclerView.LayoutManager layoutManager;
    private ListScrollEmitter refresher;
    private RefresherEvents scrollListener;
    private String cellType;
    /**
     * Template cells collected by addView; findCellAt picks from them when createCellView inflates
     * a cell.
     */
    private List<CellView> cells = new ArrayList();
    /**
     * Read by scrollIntoView and by the property binder for scroll-left and scroll-top.
     */
    private boolean scrollWithAnimation = false;

    public CellListView(RefererListener context) {
        super(context);
        initialize(context);
    }


    void applyLayoutDefaults() {
        this.recyclerView.setItemAnimator(ListItemAnimator.create());
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    protected void initialize(com.evdavex.stable.config.RefererListener context) {

        this.setEnabled(false);
        // The recycler must exist before the steps below, since the edge, layout manager,
        // refresher and adapter setters all call into it.
        this.recyclerView = new ListRecyclerView(this.getContext());
        GravityLayout.GravityLayoutParams params = new GravityLayout.GravityLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.recyclerView.setLayoutParams(params);
        // addView(View) reaches the two-argument override below, which passes views that are none
        // of the listed cell kinds to the superclass.
        this.addView(this.recyclerView);

        this.setEdgeEffectMode(this.getHost().getOverScrollMode());
        this.setEdgeColor(this.getHost().getEdgeColor());
        this.setLayoutManager(new ListLayoutManager(this));



        // setRefresher registers the emitter as a recycler scroll listener, so it receives scroll
        // callbacks from this point on.
        ListScrollEmitter refresher = new ListScrollEmitter(this.getHost(), this);
        this.setRefresher(refresher);

        ListAdapter adapter = new CellAdapter(context,this);
        setAdapter(adapter);

        applyLayoutDefaults();
    }

    @Override
    public void onStateChanged(int state) {

    }

    public final void setStickyPositions(final List<Integer> positionList) {
        getCellLayout().removeItemsAt(positionList);
    }

    public final void setItemRange(final int position, final int count) {
        getCellLayout().refreshRange(position, count);
    }

    public final void setItemRangeOffset(final int offsetStart, final int offsetEnd) {
        getCellLayout().removeRange(offsetStart, offsetEnd);
    }

    public final void setItems(final int insertIndex, final List dataList) {
        getCellLayout().insertItems(insertIndex, dataList);
    }

    public final void setItems(final List dataList) {
        // A full replacement resets the refresher's accumulated offsets. Partial inserts and
        // removals leave them as they are.
        getCellLayout().setItems(dataList);
        updateRefresher();
    }

    private void layoutCell(ListFooter footer, int index) {
        getCellLayout().addFooter(footer, index);
    }

    public void setRefresherEnabled(boolean enabled) {
        enableHeader(enabled);
    }

    @Override
    protected void onScrollForward(int offsetX, int offsetY) {
        // Only offsetY is used: a horizontal list passes it as the first argument, a vertical list
        // as the second.
        if (refresher != null) {
            if (isHorizontal()) {
                refresher.accumulateScroll(offsetY, 0);
            } else {
                refresher.accumulateScroll(0, offsetY);
            }
        }
    }

    @Override
    protected boolean canLoadMore() {
        // canLoadMore is true once the recycler cannot scroll further down (direction 1);
        // canRefresh is true once it cannot scroll up (direction -1).
        return !recyclerView.canScrollVertically(1);
    }

    @Override
    protected boolean canRefresh() {
        return !recyclerView.canScrollVertically(-1);
    }

    private void addCell(CellView cell) {
        cells.add(cell);
    }


    public final void scrollToPosition(int position, int align, boolean alignEnd) {
        // Header rows are added so that position counts data rows only; for example, 2 headers and
        // position 3 target adapter position 5. Integer.MIN_VALUE makes each alignment case pick
        // its own default offset.
        scrollToPositionWithOffset(getCellLayout().headerCount() + position, align, Integer.MIN_VALUE, alignEnd);
    }


    public final void scrollToPositionWithOffset(int position, int align, int offset, boolean alignEnd) {
        // align 0 ignores the offset and scrolls with animation. Every other value sets an
        // explicit layout offset.
        if (align == 0) {
            scrollToIndex(position, true);
        } else {
            switch (align) {
                case 17:
                    // Example: with a height of 1000 and a negative offset, the row is placed at
                    // 500. This case also removes the recycler's scroll listener.
                    if (offset < 0) {
                        offset = getHeight() / 2;
                    }
                    clearOnScrollListener();
                    break;
                case 48:
                    if (offset < 0) {
                        offset = defaultSpacing;
                    }
                    break;
                case 80:
                    if (offset < 0) {
                        View view = layoutManager.findViewByPosition(position);
                        // When the row is not laid out, its height is taken as eight spacings.
                        // Example: height 1000, row 120 and spacing 13 give an offset of 867.
                        int size = defaultSpacing * 8;

                        if (view != null) size = view.getHeight();

                        offset = getHeight() - size - defaultSpacing;
                    }

                    applyLayoutDefaults();

                    break;
                default:
                    break;
            }
            // Non-positive offsets reach the layout manager as Integer.MIN_VALUE, including a
            // negative offset given with an align value not listed above.
            setOffset(position, offset <= 0 ? Integer.MIN_VALUE : offset);
        }
    }

    /**
     * Scrolls to the laid-out row that holds the view with this id.
     */
    public void scrollIntoView(String id) {
        // Only children currently attached to the recycler are searched. If none carries the id,
        // nothing scrolls.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (id.equals(ViewUtils.getUniqueTag(child))) {
                scrollToIndex(recyclerView.getChildAdapterPosition(child), scrollWithAnimation);
                return;
            }
        }
    }

    public void scrollToIndex(int position, boolean animated ) {

        if ( animated ) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToOffset(int x, int y, boolean animated) {
        // Absolute targets become deltas from the offsets the refresher has tracked. Example:
        // current y 300 and target 100 give dy -200. refresher must be set.
        int currentX = refresher.getOffsetX();
        int currentY = refresher.getOffsetY();
        int dx = x - currentX;
        int dy = y - currentY;
        if (animated) {
            recyclerView.smoothScrollBy(dx, dy);
        } else {
            recyclerView.scrollBy(dx, dy);
        }
    }

    public final void setAdapter(ListAdapter adapter) {
        getRecyclerView().setAdapter(adapter);
    }

    public void setCellType (String cellType) {
        this.cellType = cellType;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        layoutManager = manager;
        recyclerView.setLayoutManager(manager);
    }



    public void setEventListener(ListItemCallback listener) {
        getCellLayout().setItemListener(listener);
    }

    public void setScrollListener(RefresherEvents scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setRefresher(ListScrollEmitter supplier) {
        // The old emitter is detached first so that only one receives scroll callbacks; passing
        // null just detaches it.
        if (refresher != null) {
            recyclerView.removeScrollListener(refresher);
        }
        refresher = supplier;
        if (refresher != null) {
            recyclerView.addScrollListener(refresher);
        }
    }

    public final void setItemData(final int position, final Object data) {
        getCellLayout().setItem(position, data);
    }

    @Override
    protected void onScrollBackward(int offsetX, int offsetY) {
        if (refresher != null) {
            if (isHorizontal()) {
                refresher.accumulateScroll(offsetY, 0);
            } else {
                refresher.accumulateScroll(0, offsetY);
            }
        }
    }

    private void updateRefresher() {
        if (refresher != null) {
            refresher.reset();
        }
    }

    @Override
    public boolean isCancelable() {
        // Returns true, after starting an animated scroll to the top, only when load-more is
        // enabled.
        if (recyclerView != null && isLoadMoreEnabled()) {
            scrollToTop(true);
            return true;
        }
        return false;
    }

    private final int getHorizontalScrollRange() {
        int range = recyclerView.computeHorizontalScrollRange();
        int size = getWidth();
        // A non-positive computed range falls back to the view's own size.
        return range <= 0 ? size : range;
    }

    private final int getVerticalScrollRange() {
        int range = recyclerView.computeVerticalScrollRange();
        int size = getHeight();
        return range <= 0 ? size : range;
    }

    protected View findCellView(int position) {
        return layoutManager.findViewByPosition(position);
    }

    void clearOnScrollListener() {
        recyclerView.setOnScrollListener(null);
    }

    protected int[] computeLeftOffsets() {
        // layoutManager must implement OffsetLayoutManager, or the cast throws ClassCastException.
        return new int[]{ ((OffsetLayoutManager) layoutManager).getLeftOffset() };
    }
    protected int[] computeTopOffsets() {
        return new int[]{ ((OffsetLayoutManager) layoutManager).getTopOffset() };
    }

    public void onScrollUpdated(final int maxScrolledX) {
    }

    public void onCellLayoutChanged(final int maxScrolledY) {
    }

    public final ListAdapter getCellLayout() {
        RecyclerView.Adapter adapter = getRecyclerView().getAdapter();
        // Yields null when the recycler's adapter is not a ListAdapter. The data methods above
        // call into the result directly.
        if (!(adapter instanceof ListAdapter)) {
            adapter = null;
        }
        return (ListAdapter) adapter;
    }

    public float getUnsetValue() {
        return Integer.MIN_VALUE;
    }

    public String getCellType() {
        return cellType;
    }

    public int getItemCount() {
        return recyclerView.getAdapter().getItemCount();
    }

    public final int[] getLeftOffsets() {
        return computeLeftOffsets();
    }

    public final int[] getTopOffsets() {
        return computeTopOffsets();
    }

    /**
     * Throws IllegalArgumentException instead of returning null when no manager has been set.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager manager = layoutManager;
        if (manager == null) {
            throw new IllegalArgumentException("mLayoutManager");
        }
        return manager;
    }

    public RecyclerView getRecyclerView() {
        ListRecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            throw new IllegalArgumentException("mRecyclerView");
        }
        return recyclerView;
    }

    public RefresherEvents getScrollListener() {
        return scrollListener;
    }

    public int getVisibleHeight() {
        // Along the scrolling axis the full scroll range is reported; across it, the view's own
        // size.
        return isHorizontal() ? getHeight(): getVerticalScrollRange();
    }
    public ListScrollEmitter getRefresher() {
        return refresher;
    }

    public int getVisibleWidth() {
        return isHorizontal() ? getHorizontalScrollRange() : getWidth();
    }

    public final int getScrollOffsetX()
    {
        // The axis the list does not scroll along always reports 0.
        return isHorizontal() ? refresher.getOffsetX(): 0;
    }

    public final int getScrollOffsetY() {
        return isHorizontal() ? 0 : refresher.getOffsetY();
    }

    /**
     * Inserted rows refresh in place (no scroll to the insert) while load-more is on.
     */
    boolean isInsertRefreshEnabled() {
        return isLoadMoreEnabled();
    }

    /**
     * The recycler's fling speed limit in pixels per second.
     */
    float getScrollSpeed() {
        return recyclerView.getMaxFlingVelocity();
    }

    public int getWrapContentSize() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getMatchParentSize() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void addView(View view, int index) {
        // Cell templates, headers, footers and refresh views are kept or routed instead of being
        // added as direct children.
        if (view instanceof CellView) {
            addCell((CellView) view );
        } else if (view instanceof ListHeader) {
            layoutCellContainer((ListHeader) view , index );
        } else if (view instanceof ListFooter) {
            layoutCell((ListFooter) view , index );
        } else if (view instanceof RefreshHeaderView) {
            addRefreshView((RefreshHeaderView) view );
        } else {
            super.addView(view, index );
        }
    }

    public void scrollToTop(boolean animate) {
        scrollToIndex(0, animate);
    }

    public void scrollToBottom(boolean animate) {
        // With no items this scrolls to index -1.
        scrollToIndex(getItemCount() - 1, animate);
    }

    public void setBounces(boolean enable) {
        setFooterLoading(enable);
    }

    public void setRefresherTriggered(boolean triggered) {
        setRefreshing(triggered);
    }

    public void setShowScrollbar(boolean enable) {
        recyclerView.setVerticalScrollBarEnabled(enable);
    }

    protected boolean hasCells() {
        return cells.size() > 0;
    }

    public void setScrollWithAnimation(boolean enable) {
        scrollWithAnimation = enable;
    }

    public void setScrollEnabled(boolean enabled) {
        recyclerView.setTouchEnabled(enabled);
    }

    protected CellView createCellView(int cellId) {
        // At least one template must be in cells; otherwise view stays null and the setWidthRatio
        // call throws. The inflated view must be a CellView.
        PageView cell = findCellAt(cellId);
        View view = null;
        if (cell != null) {
            view = cell.inflateView();
        }
        CellView listCell = (CellView) view;
        listCell.setWidthRatio(getUnsetValue());
        return listCell;
    }

    private CellView findCellAt(int cellId) {
        if (cells.isEmpty()) {
            return null;
        }
        // Templates are searched by type only when cellId differs from ListAdapter.cellTypeId and
        // there is more than one of them. Example: with three templates and no match, the first
        // one is used.
        if ((ListAdapter.cellTypeId != cellId) && (1 != cells.size())) {
            for (CellView cell : cells) {
                if (cell.matchesType(cellId)) {
                    return cell;
                }
            }
        }
        return cells.get(0);
    }

    public boolean getScrollWithAnimation() {
        return scrollWithAnimation;
    }

    private void addRefreshView(RefreshHeaderView container) {
        // Adding any refresh view turns bounces (footer loading) on. Type 0 fills the header slot
        // and any other type fills the footer slot.
        setBounces(true);
        if (container.getType() == 0) {
            setHeaderView(container);
        } else {
            setFooterView(container);
        }
    }

    public void setEdgeColor(int color) {
        recyclerView.applyEdgeColor(color);
    }

    @Override
    public void onLoadMoreStarted() {
        // Each pull callback reaches the scroll listener only when one is set, and is ignored
        // otherwise.
        if (scrollListener != null) {
            scrollListener.onPullStart();
        }
    }

    @Override
    public void onLoadMoreReleased() {
        if (scrollListener != null) {
            scrollListener.onPullEnd();
        }
    }

    @Override
    public void onRefreshStarted() {
        if (scrollListener != null) {
            scrollListener.fireRefresherRefresh();
        }
    }

    @Override
    public void onRefreshReleased() {
        if (scrollListener != null) {
            scrollListener.fireRefresherRestore();
        }
    }

    private void layoutCellContainer(ListHeader listHeader, int index) {
        getCellLayout().addHeader(listHeader, index);
    }

    public void setEdgeEffectMode(int edgeFlag) {
            recyclerView.setOverScrollMode(edgeFlag);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    public void setRefresherBackground(int color) {
        setHeaderBackground( color );
    }

    public void setRefresherThreshold(int threshold) {
        setHeaderTrigger(threshold);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public String toString() {
        return "[list-view]";
    }

    /**
     * Requires an OffsetLayoutManager, like the offset getters.
     */
    protected void setOffset(int position, int offset) {
        ((OffsetLayoutManager) layoutManager).setOffset(position, offset);
    }

}
