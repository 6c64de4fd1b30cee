/*
 * Adapts StaggeredGridLayoutManager to OffsetLayoutManager. The library reports visible positions
 * per span, and only the first span's value is used. setOffset keeps the same Integer.MIN_VALUE
 * rule as LinearListLayout.
 */
package com.evdavex.stable.recycler;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The support library's StaggeredGridLayoutManager with the offset members the list calls.
 */
public class StaggeredGridManager extends StaggeredGridLayoutManager implements OffsetLayoutManager {

  public StaggeredGridManager(int spanCount, int orientation) {
    super(spanCount, orientation);
  }

  /**
   * The first visible item position of the first span.
   */
  @Override
  public int getLeftOffset() {
    // Passing null makes the library return a new array with one entry per span. With several
    // spans, the first entry need not be the smallest visible position.
    int[] first = findFirstVisibleItemPositions(null);
    // An empty array gives -1, the same no-position value that the linear manager returns.
    return first.length == 0 ? -1 : first[0];
  }

  /**
   * The last visible item position of the first span.
   */
  @Override
  public int getTopOffset() {
    int[] last = findLastVisibleItemPositions(null);
    return last.length == 0 ? -1 : last[0];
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

}
