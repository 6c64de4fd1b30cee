/*
 * View module that lazily creates a single BodyView filling its parent and adds it to the host's
 * parent group. createView returns that same view on every later call. The options are not read.
 */
package com.evdavex.stable.bodyview;

import android.view.ViewGroup;

import com.evdavex.stable.base2.ViewModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public abstract class BodyModule extends ViewModule {

    private BodyView bodyView;

    public BodyModule(RefererListener referer) {
        super(referer);
    }

    @Override
    public final BodyView createView(JsonMap options) {
        // Only the first call builds and attaches the view. Later calls skip this block and return
        // the cached view whatever options they pass.
        if (bodyView == null) {
            bodyView = new BodyView(getHost());
            // A clickable view consumes touch events that reach it, so they are not passed on to
            // views beneath it.
            bodyView.setClickable(true);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            bodyView.setLayoutParams(params);
            ViewGroup layout = getHost().getParentGroup();
            layout.addView(bodyView);
            // Lets the parent group take focus in touch mode once the body is attached.
            layout.setFocusableInTouchMode(true);
        }

        return bodyView;
    }
}
