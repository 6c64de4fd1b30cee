package com.evdavex.stable.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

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
   * Distance scrolled from the left edge (horizontal lists), 0 otherwise.
   */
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
    int first = findFirstVisibleItemPosition();
    View child = first < 0 ? null : findViewByPosition(first);
    if (child == null) {
      return 0;
    }
    int start = horizontal ? getDecoratedLeft(child) - getPaddingLeft() : getDecoratedTop(child) - getPaddingTop();
    int size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
    return first * size - start;
  }
}
