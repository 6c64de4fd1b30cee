package com.evdavex.stable.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The list's recycler: the support library's RecyclerView with the members the list calls under
 * its own names.
 */
public class RecyclingView extends RecyclerView {

  private SpacingDecoration spacing;

  public RecyclingView(Context context) {
    super(context);
  }

  public RecyclingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setFixedSize(boolean fixed) {
    setHasFixedSize(fixed);
  }

  public void addScrollListener(OnScrollListener listener) {
    addOnScrollListener(listener);
  }

  public void removeScrollListener(OnScrollListener listener) {
    removeOnScrollListener(listener);
  }

  /**
   * Space in pixels after each item along the scroll direction (the cell spacing).
   */
  protected void applyOverScroll(int space) {
    if (spacing == null) {
      spacing = new SpacingDecoration();
      addItemDecoration(spacing);
    }
    spacing.space = space;
    invalidateItemDecorations();
  }

  private static final class SpacingDecoration extends ItemDecoration {
    int space;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
      LayoutManager manager = parent.getLayoutManager();
      if (manager != null && manager.canScrollHorizontally()) {
        outRect.set(0, 0, space, 0);
      } else {
        outRect.set(0, 0, 0, space);
      }
    }
  }
}
