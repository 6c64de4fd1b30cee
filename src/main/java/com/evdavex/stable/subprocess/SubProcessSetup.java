/*
 * Entry point for a process of the app other than the main one. Its only step is asking
 * WebViewHelper to set the web view data directory suffix for that process.
 */
package com.evdavex.stable.subprocess;

import android.content.Context;

import com.evdavex.stable.webview2.WebViewHelper;

/**
 * Sets up a process of the app other than the main one: its web views keep their data apart
 * from the main process's.
 */
public class SubProcessSetup {

    public static void init(Context context) {
        WebViewHelper.setDataDirectorySuffix(context);
    }
}
