package com.evdavex.stable.recycler;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * The support library's StaggeredGridLayoutManager with the offset members the list calls.
 */
public class StaggeredGridManager extends StaggeredGridLayoutManager implements OffsetLayoutManager {

  public StaggeredGridManager(int spanCount, int orientation) {
    super(spanCount, orientation);
  }

  @Override
  public int getLeftOffset() {
    return getOrientation() == HORIZONTAL ? scrolledBy(true) : 0;
  }

  @Override
  public int getTopOffset() {
    return getOrientation() == VERTICAL ? scrolledBy(false) : 0;
  }

  /**
   * Integer.MIN_VALUE as offset means no offset: the position is only brought into view.
   */
  @Override
  public void setOffset(int position, int offset) {
    if (offset == Integer.MIN_VALUE) {
      scrollToPosition(position);
    } else {
      scrollToPositionWithOffset(position, offset);
    }
  }

  private int scrolledBy(boolean horizontal) {
    int[] first = findFirstVisibleItemPositions(null);
    int position = first.length == 0 ? -1 : first[0];
    View child = position < 0 ? null : findViewByPosition(position);
    if (child == null) {
      return 0;
    }
    int start = horizontal ? getDecoratedLeft(child) - getPaddingLeft() : getDecoratedTop(child) - getPaddingTop();
    int size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    return position / Math.max(1, getSpanCount()) * size - start;
  }
}
