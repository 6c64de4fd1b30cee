/*
 * A FrameView that is also an empty FrameLayout, returned by the frame component when the host
 * settings create no frame view; each property setter ignores its value, so properties written by
 * FramePropsMapper are accepted and dropped.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.widget.FrameLayout;

import com.evdavex.stable.task.RequestData;

public class BlankFrameView extends FrameLayout implements FrameView {

    /**
     * Needs only a Context, which the frame component takes from its host.
     */
    public BlankFrameView(Context context) {
        super(context);
    }

    @Override
    public void setProgress(RequestData progress) {

    }

    @Override
    public void setAllowEdit(boolean allowEdit) {

    }

    @Override
    public void setPageParam(RequestData pageParam) {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void setHScrollBarEnabled(boolean hScrollBarEnabled) {

    }

    @Override
    public void setHeaders(RequestData headers) {

    }

    @Override
    public void setCustomRefreshHeader(String customRefreshHeader) {

    }

    @Override
    public void setVScrollBarEnabled(boolean vScrollBarEnabled) {

    }

    @Override
    public void setData(String data) {

    }

    @Override
    public void setScaleEnabled(boolean scaleEnabled) {

    }

    /**
     * Receives either a resolved address or null from FramePropsMapper and, like the other setters
     * here, keeps neither.
     */
    @Override
    public void setUrl(String url) {

    }

    @Override
    public void setHistoryGestureEnabled(boolean historyGestureEnabled) {

    }

    @Override
    public void setOverScrollMode(String overScrollMode) {

    }

    @Override
    public void setReload(boolean reload) {

    }

    @Override
    public void setBounces(boolean bounces) {

    }

    @Override
    public void setAvm(boolean avm) {

    }
}
