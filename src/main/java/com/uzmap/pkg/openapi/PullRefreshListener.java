/*
 * Four callbacks with no defaults, so an implementer must write each one, even as an empty method.
 */
package com.uzmap.pkg.openapi;

/**
 * Told how a page's pull-to-refresh goes: the pull state (0 pulling, 1 release to refresh), a
 * refresh forced by the page, the refresh starting and the header going back.
 */
public interface PullRefreshListener {

    void onStateChange(int state);

    void onForceRefresh();

    void onRefreshing();

    void onRelease();
}
