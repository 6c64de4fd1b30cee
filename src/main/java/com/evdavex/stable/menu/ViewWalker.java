/*
 * Walks a view tree depth first, in pre-order. Each child is offered to the visitor before its own
 * children. The first true from accept stops the whole walk, and that true is handed back up
 * through every level of recursion.
 */
package com.evdavex.stable.menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits the views under a group, depth first, until the visitor accepts one.
 */
final class ViewWalker {

    interface Visitor {
        /**
         * Returns true to stop the walk.
         */
        boolean accept(View view);
    }

    private ViewWalker() {
    }

    /**
     * Returns true when the visitor accepted a view.
     */
    static boolean walk(ViewGroup group, Visitor visitor) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (visitor.accept(child)) {
                return true;
            }
            if (child instanceof ViewGroup && walk((ViewGroup) child, visitor)) {
                return true;
            }
        }
        return false;
    }
}
