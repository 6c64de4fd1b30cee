/*
 * Web view contract for a frame host: adds content-view access, child lookup by index or tag, a
 * PageState bridge, script evaluation, focus control, release and edge positions to the inherited
 * web view interface.
 */
package com.evdavex.stable.web2;

import android.view.View;
import android.view.ViewParent;

import com.evdavex.stable.h5.PageState;
import com.uzmap.pkg.uzcore.UZWebView;

public interface FrameWebView extends UZWebView {
    View getContentView();

    int indexOfChild(int index);

    View findViewByTag(String viewId);

    void setBridge(PageState bridge);

    void release();

    void evaluateScript(String js);

    void clearFocus();

    ViewParent getParent();

    boolean isFocused();

    String getUrl();

    PageState getBridge();

    boolean requestFocus();

    /**
     * The position of the frame's edge (Gravity.TOP, LEFT, BOTTOM or RIGHT).
     */
    int getEdge(int gravity);
}
