/*
 * Swipe-refresh host that holds one page view, with pause and reload left to subclasses; it marks
 * itself ready and stops its progress once content is ready, and ends any refresh on detach.
 */
package com.evdavex.stable.frame2;

import android.content.Context;
import android.view.View;

/**
 * Swipe-to-refresh frame whose single content view is the page.
 */
public abstract class ContentFrame extends SwipeRefreshHost {

    public ContentFrame(Context context) {
        super(context);
    }

    public final void setContent(View content) {
        addContent(content);
    }

    public abstract void pause();

    public abstract void reload();

    @Override
    public void onContentReady() {
        setReady(true);
        finishProgress();
    }

    @Override
    public void onDetach() {
        finishRefresh();
    }
}
