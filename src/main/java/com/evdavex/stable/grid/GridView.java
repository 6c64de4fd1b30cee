/*
 * Grid list view that installs a GridLayout as layout manager and a GridItemOffsets as item
 * decoration, and forwards spacing, insets and orientation to them. The column count is either set
 * directly through setColumnCount or derived from a column width by updateColumnCount. That
 * derivation runs on setColumnWidth and again, posted, after attach. Once a count has been set,
 * column widths are ignored.
 */
package com.evdavex.stable.grid;

import android.graphics.RectF;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.listview.CellListView;
import com.evdavex.stable.listview.ListScrollEmitter;
import com.evdavex.stable.listview.WidthMode;
import com.evdavex.stable.recycler.StaggeredGridManager;
import com.evdavex.stable.style.StyleManager;

public class GridView extends CellListView {

    private GridItemOffsets layoutHelper;
    /**
     * Integer.MIN_VALUE marks both fields as unset; a set columnCount blocks width-based
     * computation.
     */
    private int columnWidth = Integer.MIN_VALUE;
    private int columnCount = Integer.MIN_VALUE;
    private float aspectRatio = -2.1474836E09F;
    /**
     * Holds the GridLayout layout manager created in initialize.
     */
    private StaggeredGridManager adapter;
    WidthMode stretchMode = WidthMode.NONE;

    @Override
    public void onStateChanged(int state) {
        // State 0 maps to orientation 0, and every other state maps to 1, which the decoration
        // treats as vertical.
        setOrientationInternal(state == 0 ? 0 : 1);
    }

    public GridView(RefererListener context) {
        super(context);
    }

    @Override
    protected void initialize(RefererListener context) {
        super.initialize(context);
        adapter = new GridLayout();
        setLayoutManager(adapter);
        layoutHelper = new GridItemOffsets();
        setItemDecoration(layoutHelper);

        // The decoration must exist before these calls, because the spacing setters write into it;
        // both axes start at roundToPx(10).
        int defValue = StyleManager.roundToPx(10);
        setVerticalSpacing(defValue);
        setHorizontalSpacing(defValue);
        setOrientationInternal(1);

        setRefresher(new ListScrollEmitter(context, this));
    }

    @Override
    protected void setOffset(int top, int bottom) {
        adapter.scrollToPositionWithOffset(top, bottom);
    }

    public void setAspectRatio(float value) {
        aspectRatio = value;
    }

    private void applyColumnCount(int value) {
        // An unchanged count skips the relayout. Otherwise the decoration and the layout manager
        // get the same span, so offsets divide by the span the layout uses.
        if (value == adapter.getSpanCount()) {
            return;
        }
        layoutHelper.setSpan(value);
        adapter.setSpanCount(value);
        getRecyclerView().requestLayout();
    }

    public void setInset(RectF value) {
        layoutHelper.setBounds(value);
    }

    public void setStretchMode(WidthMode mode) {
        stretchMode = mode;
    }

    private int getColumnCountValue() {
        return adapter.getSpanCount();
    }

    // Derives the column count from the width left after insets and spacing.
    private void updateColumnCount() {
        // A zero width would divide by zero. The unset MIN_VALUE width gives a quotient of 0 and
        // stops at the next check.
        if (columnWidth == 0) {
            return;
        }
        // Example: width 1000 minus 36 pixels of insets and gaps, divided by a column width of
        // 300, gives 3. The gaps are counted with the current span.
        int rightWidth = layoutHelper.computeItemSize();
        int columnCount = (getWidth() - rightWidth) / columnWidth;
        // A view too narrow for even one column keeps its current count.
        if (columnCount <= 0) {
            return;
        }
        applyColumnCount(columnCount);
    }

    private void setOrientationInternal(int value) {
        layoutHelper.setOrientation(value);
        adapter.setOrientation(value);
    }

    public void setVerticalSpacing(int spacing) {
        layoutHelper.setSpacingX(spacing);
    }

    public void setHorizontalSpacing(int spacing) {
        layoutHelper.setSpacingY(spacing);
    }

    @Override
    protected final int[] computeLeftOffsets() {
        // The array size is at least 1 even when the span count is 0 or negative.
        final int count = getColumnCountValue();
        final int size = count > 0 ? count : 1;
        final int[] xOffsets = new int[size];
        adapter.findFirstVisibleItemPositions(xOffsets);
        return xOffsets;
    }

    @Override
    protected final int[] computeTopOffsets() {
        // Same sizing, but filled with the last visible positions per span.
        final int count = getColumnCountValue();
        final int size = count > 0 ? count : 1;
        final int[] yOffsets = new int[size];
        adapter.findLastVisibleItemPositions(yOffsets);
        return yOffsets;
    }

    @Override
    public float getUnsetValue() {
        return aspectRatio;
    }

    @Override
    public int getMatchParentSize() {
        return columnWidth;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    protected final int getColumnCount() {
        return getColumnCountValue();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only runs when a column width was given. It is posted rather than run inline, so the
        // width is read later, after attach.
        if (columnWidth != Integer.MIN_VALUE) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateColumnCount();
                }
            });
        }
    }

    public final void setColumnCount(int columnCount) {
        // Storing the count makes every later setColumnWidth call return early.
        this.columnCount = columnCount;
        applyColumnCount(columnCount);
    }

    public final void setColumnWidth(int value) {
        // An explicit column count always wins over a column width.
        if (columnCount != Integer.MIN_VALUE) {
            return;
        }
        if (columnWidth == value) {
            return;
        }
        columnWidth = value;
        updateColumnCount();
    }
}
