/*
 * Lets the list treat its linear and staggered managers alike. Both implementations here use
 * Integer.MIN_VALUE in setOffset to mean no offset.
 */
package com.evdavex.stable.recycler;

/**
 * A layout manager that reports its first and last visible positions (getLeftOffset,
 * getTopOffset) and scrolls a position to an offset from the start edge.
 */
public interface OffsetLayoutManager {

  int getLeftOffset();

  int getTopOffset();

  void setOffset(int position, int offset);
}
