/*
 * Reports how far system bars and display cutouts reach into the activity's window, as a json
 * object of four dp values. On API 23 and later the root window insets are read from the decor
 * view. When they are not available, the top falls back to the safe-area top and the other edges
 * stay 0. With no activity, all four edges are 0.
 */
package com.evdavex.stable.device2;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import com.evdavex.stable.safearea.SafeAreaInsets;
import com.evdavex.stable.web2.AppEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts of the window that system bars and cutouts cover.
 */
public class WindowInsetsHelper {

    /**
     * {top, left, bottom, right} in dp. Without the window's insets (no activity, not attached
     * yet) only the top is known, from SafeAreaInsets.
     */
    public static JSONObject getWindowInsets(Activity activity) {
        int top = 0, left = 0, bottom = 0, right = 0;
        WindowInsets insets = null;
        // getRootWindowInsets exists only from API 23 (M) and returns null while the decor view is
        // not attached, so insets stays null in both cases.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insets = activity.getWindow().getDecorView().getRootWindowInsets();
        }
        if (insets != null) {
            top = insets.getSystemWindowInsetTop();
            left = insets.getSystemWindowInsetLeft();
            bottom = insets.getSystemWindowInsetBottom();
            right = insets.getSystemWindowInsetRight();
        } else if (activity != null) {
            top = SafeAreaInsets.getSafeAreaTop(activity);
        }
        JSONObject json = new JSONObject();
        try {
            // Each edge is stored in dp, converted from pixels by AppEnvironment.pxToDp.
            json.put("top", AppEnvironment.pxToDp(top));
            json.put("left", AppEnvironment.pxToDp(left));
            json.put("bottom", AppEnvironment.pxToDp(bottom));
            json.put("right", AppEnvironment.pxToDp(right));
        } catch (JSONException e) {
        }
        return json;
    }
}
