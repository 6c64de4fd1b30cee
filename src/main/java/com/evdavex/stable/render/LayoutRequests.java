/*
 * Holds static helpers only; the private constructor prevents instances.
 */
package com.evdavex.stable.render;

import android.view.View;

import com.dorrobex.third.yoga.YogaNode;
import com.evdavex.stable.layout.LayoutNodes;

/**
 * Hooks run when a view asks for a new layout.
 */
public final class LayoutRequests {

    private LayoutRequests() {
    }

    /**
     * Marks the yoga node of the view dirty, so the next layout pass measures it again.
     */
    public static void onRequestLayout(View view) {
        YogaNode node = LayoutNodes.nodeOf(view);
        // Views that have no yoga node are left alone.
        if (node != null) {
            node.dirty();
        }
    }
}
