/*
 * Gathers information about the installed WebView provider and controls process-wide WebView
 * switches. getFingerprint joins the device build fingerprint, the provider package and version
 * from getWebViewPackage, the system locale, an optional HarmonyOS marker and a FeatureFlags
 * stamp, then caches the result in a static field. setDebugging toggles remote content debugging.
 * When it turns debugging off on supported debug builds, it also queues a delayed repeat of the
 * off call on the main thread. All state is static and shared across callers.
 */
package com.evdavex.stable.webview2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.security.BuildGuard;
import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.util2.NetworkUtils;
import com.evdavex.stable.util2.ReflectUtil;

import java.lang.reflect.Method;

public final class WebViewHelper {

    private static boolean debuggingEnabled;
    private static Handler restoreHandler;
    private static WebViewPackage packageInfo = new WebViewPackage();
    /**
     * Package-private cache; once it is set, getFingerprint returns it without reading the locale
     * or flags again.
     */
    static String fingerprint = null;

    public static final String getFingerprint() {
        if (fingerprint != null) {
            return fingerprint;
        }
        WebViewPackage webViewPkg = getWebViewPackage();
        StringBuilder buf = new StringBuilder(100);
        // Produces, for example, "pkg/ver"; null fields are appended as "null".
        buf.append(webViewPkg.getPackageName()).append("/").append(webViewPkg.getVersionName());
        String webViewVersion = buf.toString();
        String language = UiStrings.getSystemLocaleTag();
        String cloudVersion = FeatureFlags.getFormattedStamp();
        String extra = DeviceInfo.isHarmonyOs() ? (":harmony/" + DeviceInfo.getPlatformVersion()) : "";
        // Layout is buildFingerprint:pkg/version:locale[:harmony/platformVersion]:stamp; the
        // harmony part is empty when not on HarmonyOS.
        fingerprint = Build.FINGERPRINT + ":" + webViewVersion + ":" + language + extra + ":" + cloudVersion;
        return fingerprint;
    }

    /**
     * Returns the single shared WebViewPackage, updated in place. If the lookup fails, the
     * previous values are kept, so a first call that fails yields a null name and version.
     */
    public static WebViewPackage getWebViewPackage() {
        PackageInfo pi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pi = WebView.getCurrentWebViewPackage();
        } else {
            try {
                // Before Oreo there is no public API, so the hidden factory's static method is
                // called by reflection; any failure leaves pi null.
                Class<?> clazz = ReflectUtil.loadClass("android.webkit.WebViewFactory");
                Method method = clazz.getDeclaredMethod("getLoadedPackageInfo");
                pi = (PackageInfo) method.invoke(null);
            } catch (Exception e) {
                //ignored, use default
            }
        }
        if (pi != null) {
            packageInfo.packageName = pi.packageName;
            packageInfo.versionName = pi.versionName;
        }
        return packageInfo;
    }

    /**
     * Holds the provider's package and version; the private constructor means only WebViewHelper
     * creates instances.
     */
    public static class WebViewPackage {

        private String packageName;
        private String versionName;

        private WebViewPackage() {
        }

        public final String getPackageName() {
            return packageName;
        }

        public final String getVersionName() {
            return versionName;
        }

        @Override
        public String toString() {
            return packageName + "(" + versionName + ")";
        }
    }

    private static boolean isSupportedDevice(Context context) {
        // The delayed reset applies only from KitKat onward and only when BuildGuard reports debug
        // mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BuildGuard.isDebugMode(context);
    }

    private static void scheduleDebugReset(final Context context) {
        if (!isSupportedDevice(context)) {
            return;
        }
        // Created once on the main looper; its handler keeps the context passed on the first call.
        if (restoreHandler == null) {
            restoreHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    setDebugging(context, false);
                }
            };
        }
        // Each call queues another message three seconds out. It calls setDebugging(false), which
        // returns at once unless debugging was turned on again in the meantime.
        restoreHandler.sendEmptyMessageDelayed(0, 3 * 1000);
    }

    public static void setDebugging(final Context context, boolean enabled) {
        // The cached flag starts false, so a first call with false does nothing, including no
        // reflection and no scheduled reset.
        if (debuggingEnabled == enabled) {
            return;
        }
        debuggingEnabled = enabled;
        WebView.setWebContentsDebuggingEnabled(enabled);
        if (!enabled) {
            // toggle debugging on and off directly on the WebView factory
            try {
                Method getFactory = WebView.class.getDeclaredMethod("getFactory");
                getFactory.setAccessible(true);
                Object factory = getFactory.invoke(null);
                Method setDebugEnabled = factory.getClass().getDeclaredMethod("setWebContentsDebuggingEnabled", boolean.class);
                setDebugEnabled.setAccessible(true);
                // Setting the factory flag to true and then false forces a real change on it even
                // if it already reported false; exceptions from missing hidden methods are
                // swallowed.
                setDebugEnabled.invoke(factory, true);
                setDebugEnabled.invoke(factory, false);
            } catch (Exception ignored) {
                //ignore any exception
            }
            scheduleDebugReset(context);
        }
    }

    public static void setDataDirectorySuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android requires the suffix to be set before any WebView is created in the process;
            // on versions below P nothing happens.
            WebView.setDataDirectorySuffix(NetworkUtils.getDataSuffix(context));
        }
    }
}
