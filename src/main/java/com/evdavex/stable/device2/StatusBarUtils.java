/*
 * Controls an Activity window's system bars: a translucent status bar, bar colors, dark or light
 * status bar icons, fullscreen, keep-screen-on and the window background. Translucency is switched
 * by enableTranslucentStatusBar or disableTranslucentStatusBar. These also attach or detach
 * keyboard handling, apply the cutout mode and record the outcome in activityBarStates, keyed by
 * the Activity's hash code. isTranslucent reads that record and setFullscreen consults it. The
 * methods ending in OnUi resolve an Activity from a Context and post the work to its UI thread.
 * Dark icons use vendor-specific reflection on some older devices and the standard
 * light-status-bar flag otherwise.
 */
package com.evdavex.stable.device2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.util.KeyboardUtils;
import com.evdavex.stable.util2.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtils {
    static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Written only by the enable and disable methods and read only by isTranslucent; an Activity
     * with no entry counts as not translucent.
     */
    private static SparseArray<Boolean> activityBarStates = new SparseArray<>();

    /**
     * Reads a flag bit and the current flags from the window's layout params by reflection. With
     * bit b, darkIcon true ORs b into the flags and false masks it out. Returns false, leaving the
     * window unchanged, if either field is missing or inaccessible.
     */
    private static boolean setMeizuDarkIcon(Window window, boolean darkIcon) {
        boolean success = true;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The changed params take effect only once they are handed back to the window through
            // setAttributes.
            window.setAttributes(lp);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * Calls the window's setExtraFlags(value, mask) by reflection with the vendor dark-mode flag
     * as the mask. Passing the flag as the value turns dark icons on, and passing 0 turns them
     * off. Returns false for a null window or any reflection failure.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        boolean flag = true;
        if (window != null) {
            try {
                Class<?> clazz = window.getClass();
                Class<?> layoutParams = ReflectUtil.loadClass("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (darkIcon) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                return flag;
            } catch (Exception ignored) {
            }
        }
        flag = false;
        return flag;
    }

    public static void setTranslucent(Activity activity, boolean translucent) {
        setStatusBarTranslucent(activity, translucent);
    }

    private static void enableTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Existing visibility bits are kept and layout-stable plus layout-fullscreen are added, so
        // content draws under the status bar.
        int originalVisibility = window.getDecorView().getSystemUiVisibility();
        int newVisibility = originalVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(newVisibility);

        // Below Lollipop the translucent-status flag is added as well; from Lollipop on only bar
        // backgrounds are enabled, and the bar is painted transparent instead.
        window.addFlags(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // When the content frame has no child yet, the method returns before keyboard, cutout and
        // state handling, so nothing is recorded for this call.
        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View mContentView = contentView.getChildAt(0);
        if (mContentView == null) {
            return;
        }
        if (mContentView != null) {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mContentView.requestLayout();
        }
        setKeyboardHandling(activity, true);
        setCutoutMode(window);
        activityBarStates.put(activity.hashCode(), Boolean.TRUE);
    }

    private static void setLightStatusBarIcons(Window window, boolean isLight) {
        int visibility = window.getDecorView().getSystemUiVisibility();
        // Returns early when the light-status bit already matches the request. Otherwise, setting
        // light adds both the light status and light navigation bits, and clearing removes both.
        boolean currentIsLight = (visibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (isLight == currentIsLight) {
            return;
        }
        int tag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        visibility = isLight ? visibility | tag : visibility & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) & ~(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    public static View getRootView(Context context) {
        // Returns null when the context does not resolve to an Activity.
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return null;
        }

        return activity.getWindow().getDecorView().getRootView();
    }

    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so night-no and undefined both give false.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    private static void disableTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        int originalVisibility = window.getDecorView().getSystemUiVisibility();
        int newVisibility = originalVisibility & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(newVisibility);
        // Below Lollipop the translucent flag is cleared; on later versions clearFlags(0) changes
        // nothing, and the status bar is painted black instead.
        window.clearFlags(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS :
                0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View mContentView = contentView.getChildAt(0);
        if (mContentView == null) {
            return;
        }
        if (mContentView != null) {
            // Resetting the child's visibility lets it lay out below the status bar again.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mContentView.requestLayout();
        }
        setKeyboardHandling(activity, false);
        setCutoutMode(window);
        activityBarStates.put(activity.hashCode(), Boolean.FALSE);
    }

    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            enableTranslucentStatusBar(activity);
        } else {
            disableTranslucentStatusBar(activity);
        }
    }

    private static void setCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ScreenBars.applyCutoutMode(window);
        }
    }

    public static void releaseKeyboardHandler(Activity activity) {
        KeyboardUtils.detach(activity);
    }

    /**
     * Skipped entirely when the soft-input mode includes the adjust-pan bit, so such windows never
     * have KeyboardUtils attached or detached here.
     */
    private static void setKeyboardHandling(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        if ((attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) != 0) {
            return;
        }
        if (translucent) {
            KeyboardUtils.attach(activity);
        } else {
            KeyboardUtils.detach(activity);
        }
    }

    public static void setLightSystemBars(Activity activity, boolean isLight) {
        // Acts only when both the device and the app's target SDK are at or above the
        // VANILLA_ICE_CREAM level; isLight is passed straight to ScreenBars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ScreenBars.setBottomInsetPadding(activity.getWindow(), isLight);
        }
    }

    public static void setStatusBarBlack(Activity activity) {
        Window window = activity.getWindow();
        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
    }

    public static int getNightModeType(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode;
        return maskNightMode(currentNightMode);
    }

    /**
     * Integer.MAX_VALUE in any color parameter means that setting is left unchanged, and a null
     * isDarkIcon skips icon handling. A naviBarColor of 0 paints the navigation bar white and
     * returns at once, skipping the task color and icon steps. For example, (MAX_VALUE, 0, red,
     * true) only paints the navigation bar white.
     */
    private static void applyStatusBarConfig(Activity activity, int statusBarColor, int naviBarColor, int taskColor, Boolean isDarkIcon) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Integer.MAX_VALUE != statusBarColor) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
            if (Integer.MAX_VALUE != naviBarColor) {
                if (0 == naviBarColor) {
                    window.setNavigationBarColor(Color.WHITE);
                    return;
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setNavigationBarColor(naviBarColor);
                }
            }
            // The task color is applied only from API 28 on.
            if (Integer.MAX_VALUE != taskColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TaskDescriptionHelper.setTaskDescriptionColor(activity, taskColor);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && null != isDarkIcon) {
            // Vendor checks run first: reflection is used on the first vendor's devices below API
            // 23 or with a system version below 9, and on the second vendor's devices below API
            // 24. Otherwise, from API 23 the standard flag is used; other devices between API 19
            // and 22 get no icon change.
            if (DeviceInfo.isXiaomi() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || DeviceInfo.getMiuiVersion() < 9)) {
                setMiuiDarkIcon(window, isDarkIcon);
            } else if (DeviceInfo.isMeizu() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                setMeizuDarkIcon(window, isDarkIcon);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passing true sets the light-status-bar flag, which gives dark icons on a light
                // bar.
                setLightStatusBarIcons(window, isDarkIcon);
            }
        }
    }

    public static int maskNightMode(int uiMode) {
        return uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static boolean isTranslucent(Activity activity) {
        // An Activity with no recorded state reports false.
        Boolean istrans = activityBarStates.get(activity.hashCode());
        return istrans != null && istrans;
    }

    /**
     * Returns true in every case; success is never changed.
     */
    public static boolean setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        boolean success = true;
        Window win = activity.getWindow();
        if (keepScreenOn) {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return success;
    }

    public static void setWindowBackground(Activity activity, Drawable bgDrawable) {
        // Null and non-color drawables are ignored. A ColorDrawable is also skipped when its
        // opacity is TRANSLUCENT (partial alpha, such as 0x80), while fully opaque or fully
        // transparent colors are applied.
        if (bgDrawable == null || !(bgDrawable instanceof ColorDrawable)) {
            return;
        }
        final ColorDrawable colorDrawable = (ColorDrawable) bgDrawable;
        int opacity = colorDrawable.getOpacity();
        if (PixelFormat.TRANSLUCENT == opacity) {
            return;
        }
        final View rootView = activity.getWindow().getDecorView().getRootView();
        // Posted to the UI thread so the method can be called from any thread; the root view is
        // captured beforehand.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setBackground(colorDrawable);
            }
        });
    }

    /**
     * fullScreen toggles the window's fullscreen flag. extend additionally sets or clears the
     * fullscreen, hide-navigation and immersive-sticky visibility bits on the decor view.
     */
    public static void setFullscreen(Activity activity, boolean fullScreen, boolean extend) {
        Window window = activity.getWindow();
        int tag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (extend) {
            int visibility = window.getDecorView().getSystemUiVisibility();
            visibility = fullScreen ? visibility | tag : visibility & ~(tag);
            window.getDecorView().setSystemUiVisibility(visibility);
        }
        // When the Activity is recorded as translucent, keyboard handling stays as the
        // translucency setting left it, so leaving fullscreen does not detach the handler attached
        // by enableTranslucentStatusBar.
        if (isTranslucent(activity)) {
            return;
        }
        setKeyboardHandling(activity, fullScreen);
    }

    public static void setTranslucentOnUi(Context context, final boolean translucent) {
        // A context that does not resolve to an Activity makes the call a no-op.
        final Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStatusBarTranslucent(activity, translucent);
            }
        });
    }

    public static void applyStatusBarConfigOnUi(Context context, final int statusBarColor, final int naviBarColor, final int taskColor, final Boolean isDarkIcon) {
        // Colors and the icon flag are captured as finals and applied later on the UI thread, with
        // the same Integer.MAX_VALUE and null conventions as applyStatusBarConfig.
        final Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStatusBarConfig(activity, statusBarColor, naviBarColor, taskColor, isDarkIcon);
            }
        });
    }
}
