/*
 * Defines the page contract that windows, frames and modules share, on top of PageHost. The page
 * view type a supplies these members through default methods that forward to its short-named
 * members.
 */
package com.uzmap.pkg.uzcore;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.event.ModuleEvent;

/**
 * A page of the app as windows, frames and modules see it: its name, its events and its
 * lifecycle.
 */
public interface UZWebView extends PageHost {

    String getName();

    /**
     * Raises the named event on the page; data is the event's payload.
     */
    void sendEvent(String name, Object data);

    /**
     * True when the page listens to the key and takes it.
     */
    boolean handleKeyEvent(ModuleEvent event);

    void stopLoading();

    void destroy();

    void resumePage();

    void pausePage();

    boolean isFocused();

    boolean requestFocus();
}
