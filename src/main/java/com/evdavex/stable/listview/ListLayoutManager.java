/*
 * Linear layout manager for a CellListView that drives scrolling through two custom scrollers.
 * smoothScrollToPosition caps the early scroll steps according to the host's scroll speed.
 * jumpToPosition scrolls at a fixed rate derived from screen density. Both scrollers reuse this
 * manager's computeScrollVectorForPosition to find the direction.
 */
package com.evdavex.stable.listview;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

import com.evdavex.stable.recycler.LinearListLayout;
import com.evdavex.stable.recycler.LinearScroller;
import com.evdavex.stable.recycler.RecyclingView;

public class ListLayoutManager extends LinearListLayout {

  private final CellListView host;

  public ListLayoutManager(CellListView rw) {
    super(rw.getContext(), 1, false);
    host = rw;
  }

  @Override 
  public RecyclingView.LayoutParams generateDefaultLayoutParams() {
    // New rows default to full width and content height.
    return new RecyclingView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    LinearScroller scroller = new LinearScroller(host.getContext()) {

      // fac and jumpLimit stay zero until calculateSpeedPerPixel runs, and jumpTime counts calls
      // to calculateTimeForScrolling.
      private int fac;
      private int jumpTime;
      private int jumpLimit;

      @Override
      public float calculateSpeedPerPixel(DisplayMetrics metrics) {
        float normalSpeed = super.calculateSpeedPerPixel(metrics);
        // A host speed of 30000 gives fac 3, so jumpLimit is ten thousand times the normal
        // per-pixel value divided by 3.
        fac = Math.round(host.getScrollSpeed() / 10000);
        jumpLimit = (int) (10000 * normalSpeed / fac);
        return normalSpeed;
      }

      @Override
      public int calculateTimeForScrolling(int dx) {
        jumpTime++;
        int time = super.calculateTimeForScrolling(dx);
        // Only the first fac - 1 calls are capped: with fac 3, calls 1 and 2 take at most
        // jumpLimit, and later calls use the normal time. A fac of 1 or less never caps.
        if (fac > 1 && fac - jumpTime >= 1) {
          return Math.min(jumpLimit, time);
        }
        return time;
      }

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return ListLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }
    };
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }

  @Override
  public void jumpToPosition(int position) {
    LinearScroller scroller = new LinearScroller(host.getContext()) {

      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return ListLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displaymetrics) {
        // At 480 dpi, each pixel costs 1/480, so a 480-pixel scroll takes one time unit.
        return 1 / (float) (displaymetrics.densityDpi);
      }
    };
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
