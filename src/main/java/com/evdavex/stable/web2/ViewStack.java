/*
 * Ordered stack of window views with a parallel lookup by name. push and remove update both
 * collections, dispatchEvent sends an event to every view in stack order, and clear releases each
 * view before emptying both.
 */
package com.evdavex.stable.web2;

import com.evdavex.stable.page.TouchEvent;
import com.evdavex.stable.util2.StringUtils;

import java.util.Hashtable;
import java.util.Stack;

public class ViewStack {

    private Stack<com.uzmap.pkg.uzcore.c> views = new Stack<com.uzmap.pkg.uzcore.c>();
    private Hashtable<String, com.uzmap.pkg.uzcore.c> viewsByName = new Hashtable<String, com.uzmap.pkg.uzcore.c>();

    public void clear() {
        for (com.uzmap.pkg.uzcore.c view : views) {
            // Each view is released before the collections are emptied.
            view.c();
        }
        views.clear();
        viewsByName.clear();
    }

    public com.uzmap.pkg.uzcore.c getByName(String name) {
        // Null or empty names return null without a lookup, since Hashtable rejects null keys.
        if (!StringUtils.isEmpty(name)) {
            return viewsByName.get(name);
        }
        return null;
    }

    public void dispatchEvent(TouchEvent event) {
        for (com.uzmap.pkg.uzcore.c view : views) {
            view.a(event);
        }
    }

    public com.uzmap.pkg.uzcore.c getPrevious(com.uzmap.pkg.uzcore.c win) {
        // An absent window gives indexOf -1, so index -2; that and the bottom window both return
        // null.
        int index = views.indexOf(win) - 1;
        com.uzmap.pkg.uzcore.c ret = null;
        if (index >= 0) {
            ret = views.get(index);
        }
        return ret;
    }

    public void push(com.uzmap.pkg.uzcore.c view) {
        String viewName = view.g();
        // A duplicate name replaces the map entry while both views stay on the stack; removing
        // either then drops the mapping for the other as well.
        viewsByName.put(viewName, view);
        views.push(view);
    }

    public void remove(com.uzmap.pkg.uzcore.c win) {
        String winName = win.g();
        viewsByName.remove(winName);
        views.remove(win);
    }
}
