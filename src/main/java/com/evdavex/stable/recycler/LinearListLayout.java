/*
 * Adapts LinearLayoutManager to OffsetLayoutManager so the list can query and scroll it the same
 * way as the staggered grid. The getters return item positions from the library's find methods,
 * which give -1 when nothing is visible. setOffset chooses between plain scrolling and scrolling
 * to an offset.
 */
package com.evdavex.stable.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The support library's LinearLayoutManager with the offset members the list calls.
 */
public class LinearListLayout extends LinearLayoutManager implements OffsetLayoutManager {

  public LinearListLayout(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  /**
   * Moves to the position without the normal smooth scroll.
   */
  public void jumpToPosition(int position) {
    scrollToPosition(position);
  }

  /**
   * The first visible item position (the list's firstVisibleIndex).
   */
  @Override
  public int getLeftOffset() {
    return findFirstVisibleItemPosition();
  }

  /**
   * The last visible item position (the list's lastVisibleIndex, and its end test).
   */
  @Override
  public int getTopOffset() {
    return findLastVisibleItemPosition();
  }

  /**
   * Integer.MIN_VALUE as offset means no offset: the position is only brought into view.
   */
  @Override
  public void setOffset(int position, int offset) {
    // Any other value, 0 and negatives included, is used as a pixel offset from the start edge.
    if (offset == Integer.MIN_VALUE) {
      scrollToPosition(position);
    } else {
      scrollToPositionWithOffset(position, offset);
    }
  }

}
