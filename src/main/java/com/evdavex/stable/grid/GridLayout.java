/*
 * Staggered grid layout manager for GridView, built with super(1, 1) and gap strategy 0. Its
 * smooth scroll runs a LinearScroller toward the target position at a density-scaled speed, taking
 * its direction from this manager.
 */
package com.evdavex.stable.grid;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.evdavex.stable.recycler.LinearScroller;
import android.support.v7.widget.RecyclerView;
import com.evdavex.stable.recycler.StaggeredGridManager;

/**
 * Layout manager used by {@link GridView}; smooth scrolls to a position
 * at a fixed speed per pixel.
 */
public class GridLayout extends StaggeredGridManager {

    public GridLayout() {
        super(1, 1);
        setGapStrategy(0);
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void setGapStrategy(int value) {
        super.setGapStrategy(value);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final RecyclerView.SmoothScroller linearSmoothScroller = new LinearScroller(recyclerView.getContext()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Scales inversely with screen density. For example, 480 dpi gives 30 / 480 =
                // 0.0625 per pixel.
                return 30f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the enclosing layout manager's own vector for the target.
                return GridLayout.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
