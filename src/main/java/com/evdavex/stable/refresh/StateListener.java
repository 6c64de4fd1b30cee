/*
 * Pull-to-refresh callbacks that RefreshHeaderView passes to its one listener.
 */
package com.evdavex.stable.refresh;

interface StateListener {
    void onPulling(int offset);
    void onStateChanged(int state);
    void onForceRefresh();
    void onRefreshing();
    void onRelease();
}
