/*
 * Walks a Context's chain of ContextWrapper base contexts until it reaches an Activity. It returns
 * null for a null context, for a context that is not a wrapper, and for a wrapper that is its own
 * base.
 */
package com.evdavex.stable.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context, unwrapping context wrappers.
 */
public class ActivityUtils {

    /**
     * The activity the context is or wraps; null when it wraps none.
     */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops a wrapper that returns itself as its base from looping forever.
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }
}
