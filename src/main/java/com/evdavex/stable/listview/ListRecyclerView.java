/*
 * Recycling list view that can switch off touch, turns a click listener into tap detection on
 * intercepted touches, and treats header and footer views as adapter rows. The constructor sets
 * padding clipping, a fixed size, a 4-unit overlay scroll bar and nested scrolling.
 * setTouchEnabled changes both touch handling and nested scrolling.
 */
package com.evdavex.stable.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.recycler.RecyclingView;
import com.evdavex.stable.style.StyleManager;

class ListRecyclerView extends RecyclingView {

  private TapGestureHandler clickDelegate;
  private boolean touchEnabled = true;
  private boolean nestedScrollEnabled;

  public ListRecyclerView(Context context) {
    super(context, null, android.R.attr.listViewStyle);
    setClipToPadding(false);
    setFixedSize(true);
    setVerticalScrollBarEnabled(true);
    setScrollBarSize(StyleManager.roundToPx(4));
    setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    setNestedScrollingEnabled(true);
    setVerticalFadingEdgeEnabled(false);
  }

  public final void setTouchEnabled(boolean enabled) {
    touchEnabled = enabled;
    setNestedScrollingEnabled(enabled);
  }

  public void applyEdgeColor(int color) {
    if (OVER_SCROLL_NEVER == getOverScrollMode()) {
      return;
    }
    super.applyOverScroll(color);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    // Each intercepted event goes to the tap handler first, and normal interception still runs
    // after.
    if (clickDelegate != null) {
      clickDelegate.onTouch(e);
    }
    return super.onInterceptTouchEvent(e);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes the event, so a disabled list does not scroll.
    if (!touchEnabled) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void removeView(View view) {
    // Headers and footers are rows of the adapter, so the adapter removes them; this requires a
    // ListAdapter.
    if (view instanceof ListHeader) {
      ((ListAdapter) getAdapter()).removeHeader(view);
      return;
    }
    if (view instanceof ListFooter) {
      ((ListAdapter) getAdapter()).removeFooter(view);
      return;
    }
    super.removeView(view);
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    // The last value is cached, so repeated calls with the same value do nothing.
    if (nestedScrollEnabled == enabled) {
      return;
    }
    super.setNestedScrollingEnabled(enabled);
    nestedScrollEnabled = enabled;
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // The listener is not passed up; it is wrapped in a tap handler fed from
    // onInterceptTouchEvent, and null removes it.
    if (l == null) {
      clickDelegate = null;
    } else {
      clickDelegate = new TapGestureHandler(this, l);
    }
  }

  @Override
  public void setOverScrollMode(int overScrollMode) {
    super.setOverScrollMode(overScrollMode);
  }

}
