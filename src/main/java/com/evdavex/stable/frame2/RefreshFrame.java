/*
 * Pull-refresh frame whose subclasses answer isAtTop and isAtBottom and handle onPullRefresh. The
 * base layout asks canPullDown or canPullUp before a pull and calls onPullUpStart once a pull-up
 * starts. Once content is ready the frame is marked ready and its progress is finished; detaching
 * ends any running refresh.
 */
package com.evdavex.stable.frame2;

import android.content.Context;

/**
 * Pull-to-refresh frame of one page: pulling down works only at the top of the page, pulling up
 * only at its bottom, where it tells the page it reached the bottom.
 */
public abstract class RefreshFrame extends PullRefreshLayout {

    private String frameName;

    public RefreshFrame(Context context) {
        super(context);
    }

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    protected abstract void onPullRefresh();

    @Override
    protected boolean canPullDown() {
        return isAtTop();
    }

    @Override
    protected boolean canPullUp() {
        return isAtBottom();
    }

    @Override
    protected void onPullUpStart() {
        // A pull-up goes straight to onPullRefresh, with no check of its own here.
        onPullRefresh();
    }

    public final void setFrameName(String frameName) {
        this.frameName = frameName;
    }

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
