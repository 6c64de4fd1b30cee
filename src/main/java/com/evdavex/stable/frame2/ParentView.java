/*
 * Contract for a refresh container: start a refresh, finish it, and set the header's visibility
 * from module options.
 */
package com.evdavex.stable.frame2;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 刷新框架
 */
public interface ParentView {


    void startRefresh();

    void finishRefresh();

    void setRefreshVisible(UZModuleContext moduleContext, boolean forceVisible);
}
