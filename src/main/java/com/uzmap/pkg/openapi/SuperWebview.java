/*
 * Wraps one window in a FrameLayout that fills it, made lazily on the first start call. The
 * settings are fixed at construction, and start, windowBack and destroy all act on the single
 * window field. After destroy the field is null, so back returns false and the next start makes a
 * new window.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.web2.AppLifecycle;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

/**
 * A page of the app shown on its own, outside the app's window stack (for example in a dialog):
 * a window with the page, under the app's config or the one given.
 */
public class SuperWebview extends FrameLayout {

    private final AppSettings settings;
    private c window;
    private boolean acceptClient = true;

    public SuperWebview(Context context, AppSettings settings) {
        super(context);
        AppLifecycle lifecycle = AppLifecycle.peekInstance();
        // Settings come from the argument, else the runtime's current config, else null when
        // AppLifecycle has no instance yet.
        this.settings = settings != null ? settings
                : lifecycle != null ? lifecycle.getCurrentConfig() : null;
    }

    /** Whether the page may open the app's other windows; false keeps it on its own. */
    public void setAcceptClient(boolean accept) {
        acceptClient = accept;
    }

    /** Shows the page at url. */
    public void start(String url) {
        // Later start calls reuse the same window and only call load on it again.
        if (window == null) {
            Activity activity = ActivityUtils.getActivity(getContext());
            // AppCore.from returns null when the context wraps no activity, and that null is what
            // reaches the window.
            window = new c(activity, AppCore.from(activity), "super", settings);
            addView(window, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        window.load(url);
    }

    /** The back key: the page goes back in its history when it can. */
    public boolean windowBack() {
        // False means the caller should handle the back key itself.
        if (window != null && window.hasHistory()) {
            window.goBack();
            return true;
        }
        return false;
    }

    public void destroy() {
        if (window != null) {
            window.destroy();
            removeView(window);
            // Clearing the field lets a later start build a new window instead of loading into a
            // destroyed one.
            window = null;
        }
    }
}
