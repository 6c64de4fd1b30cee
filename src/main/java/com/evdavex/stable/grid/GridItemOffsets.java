/*
 * Computes each item's spacing for a staggered grid, as a RecyclerView item decoration. GridView
 * pushes orientation, span count, two spacing values and an optional inset rectangle through the
 * setters. getItemOffsets reads them for each child to fill its offset rectangle. Full-span items
 * get all-zero offsets. Other items split the cross-axis spacing by span index, and items in the
 * first row or the last row take the inset edges instead of spacing. computeItemSize folds insets
 * and gaps into one pixel total, which GridView subtracts from its width when deriving a column
 * count.
 */
package com.evdavex.stable.grid;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.evdavex.stable.listview.ListAdapter;
import android.support.v7.widget.RecyclerView;
import com.evdavex.stable.recycler.StaggeredGridManager;

class GridItemOffsets extends RecyclerView.ItemDecoration {

    /**
     * spacingX is fed by GridView.setVerticalSpacing and spacingY by setHorizontalSpacing.
     * GridView's initialize overwrites both with its default.
     */
    private float spacingX = -2.1474836E09F;
    private float spacingY = -2.1474836E09F;
    /**
     * Only the value 1 counts as vertical; any other value takes the horizontal branches.
     */
    private int orientation;
    /**
     * Columns when vertical, rows otherwise; getItemOffsets divides by it, so it must stay
     * positive.
     */
    private int span = 1;

    /**
     * Insets around the grid content; while null, every edge reads as zero.
     */
    private RectF bounds;

    private static int roundToInt(float value) {
        return Math.round(value);
    }

    void setOrientation(int value) {
        orientation = value;
    }

    void setSpacingX(float spacing) {
        spacingX = spacing;
    }

    void setSpacingY(float spacing) {
        spacingY = spacing;
    }

    void setSpan(int span) {
        this.span = span;
    }

    void setBounds(RectF value) {
        bounds = value;
    }

    /**
     * Sums the two insets on the cross axis: left plus right when vertical, top plus bottom
     * otherwise, and 0 without bounds.
     */
    private float getUsableSize() {
        float size = 0;
        if (bounds == null) {
            return size;
        }
        float horizontal, vertical;
        if (isVertical()) {
            horizontal = bounds.left;
            vertical = bounds.right;
        } else {
            horizontal = bounds.top;
            vertical = bounds.bottom;
        }
        size = horizontal + vertical;
        return size;
    }

    /**
     * True for the first row after the headers; positions inside the header range give a negative
     * difference and also pass.
     */
    private boolean isWithinSpan(int pos, int headerCount, int span) {
        return pos - headerCount < span;
    }

    /**
     * Rounds pos down to its row start and adds span. For example, span 3 and 7 items: pos 6 gives
     * 6 - 0 + 3 = 9 >= 7, so it is in the last row, while pos 5 gives 5 - 2 + 3 = 6, which is not.
     */
    private boolean isLastInRow(int pos, int span, int adapterCount) {
        int lastInRow = pos - pos % span + span;
        return lastInRow >= adapterCount;
    }

    private boolean isVertical() {
        return orientation == 1;
    }

    /**
     * Insets plus span - 1 gaps. For example, insets 8 and 8, span 3 and spacing 10 give 16 + 2 *
     * 10 = 36 pixels.
     */
    int computeItemSize() {
        return roundToInt(getUsableSize() + (span - 1) * (isVertical() ? spacingY : spacingX));
    }

    // Splits the spacing between the items of a row; outer edges get the insets.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int span = this.span;

        final StaggeredGridManager.LayoutParams lp = (StaggeredGridManager.LayoutParams) view.getLayoutParams();

        // Full-span views take no spacing at all and skip everything below.
        if (lp.isFullSpan()) {
            outRect.setEmpty();
            return;
        }

        final int pos = lp.getViewLayoutPosition();
        // Both counts come from the adapter, which must be a ListAdapter; pos minus headerCount
        // gives the data index used for the last-row test.
        int headerCount = ((ListAdapter) parent.getAdapter()).headerCount();
        int adapterCount = ((ListAdapter) parent.getAdapter()).dataCount();
        int spanIndex = lp.getSpanIndex();

        // Float insets are truncated to whole pixels.
        int bottom = (int) (bounds != null ? bounds.bottom : 0.0F);
        int leftInset = (int) (bounds != null ? bounds.left : 0.0F);
        int right = (int) (bounds != null ? bounds.right : 0.0F);
        int topInset = (int) (bounds != null ? bounds.top : 0.0F);

        // These hold the whole spacing values, truncated to int; each side's share is derived
        // below.
        int halfSpacingY = (int) spacingY;
        int halfSpacingX = (int) spacingX;

        if (isVertical()) {

            // With a side inset, the left share shrinks and the right grows with span index. With
            // spacing 10 and span 2, index 0 gets left 10 and right 5, and index 1 gets left 5 and
            // right 10.
            if (leftInset > 0 || right > 0) {
                outRect.left = halfSpacingY - spanIndex * halfSpacingY / span;
                outRect.right = (spanIndex + 1) * halfSpacingY / span;
            } else {
                // Without side insets, the outer edges get 0. With spacing 10 and span 2, index 0
                // gets left 0 and right 5, and index 1 gets left 5 and right 0, so inner gaps
                // total 10.
                outRect.left = spanIndex * halfSpacingY / span;
                outRect.right = halfSpacingY - (spanIndex + 1) * halfSpacingY / span;
            }
            // Only the first row takes the top inset; other items keep the top value already in
            // outRect.
            if (isWithinSpan(pos, headerCount, span)) {
                outRect.top = roundToInt(topInset > 0 ? topInset : 0);
            }
            // The gap after each item uses the vertical-spacing value; items in the last row
            // replace it with the bottom inset.
            outRect.bottom = roundToInt(halfSpacingX);
            if (isLastInRow(pos - headerCount, span, adapterCount)) {
                outRect.bottom = roundToInt(bottom > 0 ? bottom : 0);
            }
        } else {
            // Mirrors the vertical case with the axes swapped: span index splits top and bottom,
            // the first row takes the left inset and the last row the right inset.
            if (topInset > 0 || bottom > 0) {
                outRect.top = halfSpacingX - spanIndex * halfSpacingX / span;
                outRect.bottom = (spanIndex + 1) * halfSpacingX / span;
            } else {
                outRect.top = spanIndex * halfSpacingX / span;
                outRect.bottom = halfSpacingX - (spanIndex + 1) * halfSpacingX / span;
            }
            if (isWithinSpan(pos, headerCount, span)) {
                outRect.left = roundToInt(leftInset > 0 ? leftInset : 0);
            }
            outRect.right = roundToInt(halfSpacingY);
            if (isLastInRow(pos - headerCount, span, adapterCount)) {
                outRect.right = roundToInt(right > 0 ? right : 0);
            }
        }
    }

}
