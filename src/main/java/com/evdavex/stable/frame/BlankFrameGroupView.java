/*
 * A FrameGroupView that is also an empty FrameLayout: every setter and loader does nothing, so the
 * frame-group component still has a view to place when the host settings create none.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.widget.FrameLayout;

import com.evdavex.stable.task.FrameListener;
import com.evdavex.stable.task.RequestData;

import java.util.List;

public class BlankFrameGroupView extends FrameLayout implements FrameGroupView {

    public BlankFrameGroupView(Context context) {
        super(context);
    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void loadPage(int parseInt, String url, boolean shouldScroll, boolean reload) {

    }

    @Override
    public void setListener(FrameListener frameLoadListener) {

    }

    @Override
    public FrameListener getListener() {
        // Always null, so a caller that creates a listener when none is set gets null here again
        // on every call.
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public void loadFrames(String basePath, List<RequestData> frames) {

    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {

    }

    @Override
    public void setPreload(int preload) {

    }
}
