/*
 * Adds only a single-context constructor and a listener type to SwipeRefreshLayout, keeping all of
 * its refresh behaviour.
 */
package com.evdavex.stable.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Swipe-down-to-refresh container: the support library's SwipeRefreshLayout under the name the
 * frames use.
 */
public class SwipeLayout extends SwipeRefreshLayout {

    /**
     * Declares nothing of its own, so any RefreshListener can be passed wherever an
     * OnRefreshListener is taken.
     */
    public interface RefreshListener extends OnRefreshListener {
    }

    public SwipeLayout(Context context) {
        super(context);
    }
}
