/*
 * Contract that ScrollComponent uses to drive its scroll host, which lets recreateScrollHost swap
 * a horizontal host for another kind. Offsets are a single value along the host's own axis.
 */
package com.evdavex.stable.scroll;

interface ScrollDelegate {

    void smoothScrollPosition(int x, int y);

    boolean isScrollbarEnabled();

    boolean scrollToEdge(int direct);

    void setScrollbarVisible(boolean show);

    int getScrollOffset();

    void setScrollListener(ScrollEventDispatcher scrollListener);

    void setTapListener(TapListener listener);

    void setContent(FlexContainer container);

    void setTouchEnabled(boolean enabled);

    boolean canScrollAlongAxis(int direction);

    void setEdgeColor(int edgeColor);

    int getContentRight();

    void setNestedFlag(boolean nestedFlag);

    void setSmoothFlag(boolean smoothFlag);

    void scrollTo(int x, int y);

    void setOverScrollMode(int overScrollMode);

    void setSmoothScrollingEnabled(boolean enabled);

}
