/*
 * WebView shadow that adds every script passed to evaluateJavascript to one static list shared by
 * all WebViews in the sandbox, then lets Robolectric's own handling run. takeScripts drains the
 * list, so each call returns only what arrived since the previous call.
 */
package com.uzmap.pkg;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, keeping every script the program evaluates in its pages (the
 * callbacks a page receives), in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * A single list for every WebView, guarded by its own monitor in both adding and taking.
     */
    private static final List<String> scripts = new ArrayList<String>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        // Still delegates, so callbacks behave as in Robolectric's WebView.
        super.evaluateJavascript(script, callback);
    }

    /** The scripts evaluated since the last call. */
    public static List<String> takeScripts() {
        synchronized (scripts) {
            // Copy and clear happen under one lock, so a script added concurrently lands in this
            // result or the next and is never lost.
            List<String> taken = new ArrayList<String>(scripts);
            scripts.clear();
            return taken;
        }
    }
}
