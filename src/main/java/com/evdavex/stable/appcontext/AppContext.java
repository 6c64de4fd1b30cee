/*
 * Holds process-wide app state in statics: a weak reference to an Android Context, a debug flag
 * and one lazily created instance carrying a ConfigLoader host. initialize must run before
 * getInstance, which throws otherwise; later initialize calls return the existing instance and
 * ignore their context.
 */
package com.evdavex.stable.appcontext;

import android.content.Context;

import com.evdavex.stable.config.AndroidReferer;
import com.evdavex.stable.images.ConfigLoader;

import java.lang.ref.WeakReference;

public final class AppContext {

    private static AppContext instance;
    /**
     * Static and weak, so it is shared by all callers and does not keep the Context alive;
     * attachContext replaces it.
     */
    private static WeakReference<Context> contextRef;
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw(new RuntimeException("You must call AppContext.initialize at first!"));
        }
        return instance;
    }

    public static AppContext initialize(Context context) {
        if (instance == null) {
            instance = new AppContext();
            instance.attachContext(context);
        }
        return instance;
    }

    public void attachContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static void setDebug(boolean debug) {
        AppContext.debug = debug;
    }

    public void setHost(ConfigLoader host) {
        this.host = host;
    }

    private AppContext() {
    }

    private ConfigLoader host;

    /**
     * Null before any context is attached and after the referenced Context has been garbage
     * collected.
     */
    public static Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public ConfigLoader getHost() {
        return host;
    }

    public void cleanup() {
        AndroidReferer.clearCache();
    }
}
