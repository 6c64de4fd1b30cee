/*
 * Static helpers for layer types, hardware acceleration and launcher detection. The layer and
 * acceleration helpers do nothing below API level 11.
 */
package com.evdavex.stable.animation2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.device2.StatusBarUtils;

public class ViewUtil {

    /**
     * Is 0 below API 11, where layer types do not exist, and 2 (hardware) otherwise.
     */
    public static int hardwareLayerType = DeviceInfo.sdkVersion < Build.VERSION_CODES.HONEYCOMB ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_HARDWARE;

    /**
     * Returns false only when the activity is not its task's root and its intent is a MAIN action
     * with the LAUNCHER category. A task root or a null intent gives true.
     */
    public static boolean isNotLauncher(Activity ctx) {
        if (!ctx.isTaskRoot()) {
            Intent intent = ctx.getIntent();
            if (intent == null) {
                return true;
            }
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Skips the call below API 11, for a null view, or when the view already has the requested
     * type.
     */
    public static void setLayerTypeSafe(View view, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && view != null && type != view.getLayerType()) {
            view.setLayerType(type, null);
        }
    }

    /**
     * Sets the window's hardware acceleration flag on API 11 and above.
     */
    public static void enableHardwareAcceleration(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void applyImmersive(Activity activity) {
        StatusBarUtils.releaseKeyboardHandler(activity);
    }

}
