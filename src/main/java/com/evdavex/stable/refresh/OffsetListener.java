/*
 * Callback that RefreshHeaderView.setState calls with the new state value.
 */
package com.evdavex.stable.refresh;

interface OffsetListener {
    void onOffsetChanged(int offset);
}
