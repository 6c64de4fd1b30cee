/*
 * Stand-in for the MIPM logging SDK, which is not served by any registry: only the members the
 * program calls, writing what it is given to the Android log.
 */
package com.yonyou.mipm.sdk;

import android.content.Context;
import android.util.Log;

public final class MIPM {

    static final String TAG = "MIPM";

    private static CloseListener closeListener;

    private MIPM() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    /**
     * The stand-in collects no performance data.
     */
    public static boolean isPerformanceEnable() {
        return false;
    }

    /**
     * The stand-in has no UI of its own: it logs the request.
     */
    public static void openUI(Context context, String rid) {
        Log.i(TAG, "openUI " + rid);
    }

    public static void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }
}
