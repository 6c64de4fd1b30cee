/*
 * Adds no behavior to FrameLayout. With only the context constructor, it is built in code and not
 * inflated from XML.
 */
package com.evdavex.stable.menu;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer on top of a window's pages that holds the window's bars (navigation bar, tab bar)
 * and the views the window adds above its pages.
 */
public class SlotView extends FrameLayout {

    public SlotView(Context context) {
        super(context);
    }
}
