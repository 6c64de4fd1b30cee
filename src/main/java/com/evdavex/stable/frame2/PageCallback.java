/*
 * Callbacks a page makes to its host window; the interface holds no state, and each implementation
 * decides which listeners it keeps and how it lays out frames.
 */
package com.evdavex.stable.frame2;

import android.view.View;

import com.evdavex.stable.page.TouchEvent;

/**
 * What a page's host window does for the page beyond loading: its base URL, the event listeners
 * the window keeps itself, frames of script pages and events sent to the window's pages.
 */
public interface PageCallback {

    /**
     * URL the page's relative paths are resolved against.
     */
    String getBaseUrl();

    /**
     * Returns true when the window keeps the listener itself (window events such as keyback), so
     * the page does not register it.
     */
    boolean onAddEventListener(TouchEvent event);

    /**
     * Called when a page removes a listener, mirroring onAddEventListener.
     */
    boolean onRemoveEventListener(TouchEvent event);

    void setLayoutMode(int layoutMode);

    void registerFrame(String name, View frame);

    /**
     * The reportMouseEvent flag goes to the implementation unchanged.
     */
    void sendEvent(String event, Object data, boolean reportMouseEvent);
}
