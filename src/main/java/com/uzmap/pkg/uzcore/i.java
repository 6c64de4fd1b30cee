/*
 * Page event names as constants, with one equality test each; the tests call
 * constant.equals(name), so a null name gives false rather than throwing.
 */
package com.uzmap.pkg.uzcore;

/**
 * Names of the page events a web view tracks itself.
 */
public class i {
    public static final String VIEW_APPEAR = "viewappear";
    public static final String VIEW_DISAPPEAR = "viewdisappear";
    public static final String SCROLL_TO_BOTTOM = "scrolltobottom";

    public static boolean e(String name) {
        return VIEW_APPEAR.equals(name);
    }

    public static boolean a(String name) {
        return VIEW_DISAPPEAR.equals(name);
    }

    public static boolean c(String name) {
        return SCROLL_TO_BOTTOM.equals(name);
    }
}
