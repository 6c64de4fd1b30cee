/*
 * Gets a view's name from ViewUtils and takes the owner part off a dotted name.
 */
package com.evdavex.stable.binding;

import android.view.View;

/**
 * Names given to views with the "name" attribute; "owner.part" names a part of the view whose id
 * is "owner".
 */
public final class ViewNames {

    private ViewNames() {
    }

    public static String getViewName(View view) {
        return ViewUtils.getViewName(view);
    }

    /**
     * The owner id of a dotted name, null for a name without a dot.
     */
    public static String getParentName(String viewName) {
        // Splits at the last dot, so "a.b.c" gives "a.b". A leading dot such as ".x" gives null,
        // and a null viewName throws.
        int dot = viewName.lastIndexOf('.');
        return dot > 0 ? viewName.substring(0, dot) : null;
    }
}
