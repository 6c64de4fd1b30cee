/*
 * Builds a JSON snapshot of device, screen and app facts and hands it to the page.
 * getSystemInfoSync gets it as the return value, and getSystemInfo gets it through the success
 * callback. The snapshot is rebuilt on every call from Build, AppEnvironment, the status bar and
 * the host activity's window insets.
 */
package com.evdavex.stable.module3;

import android.os.Build;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.device.ScreenBars;
import com.evdavex.stable.device2.WindowInsetsHelper;
import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.web2.AppEnvironment;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONObject;

public class SystemInfoModule extends ModuleBase {

    @Override
    public ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync) {
        switch (apiName) {
            case "getSystemInfoSync":
                return new ModuleResult(buildSystemInfo());
            case "getSystemInfo":
                uzContext.success(buildSystemInfo());
                break;
        }
        return null;
    }

    @Override
    public boolean handles(String apiName) {
        switch (apiName) {
            case "getSystemInfoSync":
            case "getSystemInfo":
            case "getSystemInfoAsync":
            case "getWindowInfo":
            case "getDeviceInfo":
            case "getAppBaseInfo":
            case "getSystemSetting":
            case "getAppAuthorizeSetting":
            case "openSystemBluetoothSetting":
            case "openAppAuthorizeSetting":
                return true;
        }
        return false;
    }

    /**
     * Sizes are converted from pixels to dp through AppEnvironment.pxToDp. A failure on any put is
     * caught and stops filling, so the page may get a partial object rather than an error.
     */
    private JSONObject buildSystemInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("pixelRatio", AppEnvironment.density);
            int screenWidth = AppEnvironment.pxToDp(AppEnvironment.getInstance().screenWidth);
            int screenHeight = AppEnvironment.pxToDp(AppEnvironment.getInstance().screenHeight);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            // Window size is reported as the full screen size, so no bar or inset is subtracted.
            json.put("windowWidth", screenWidth);
            json.put("windowHeight", screenHeight);
            json.put("statusBarHeight", AppEnvironment.pxToDp(ScreenBars.getStatusBarHeight(null)));
            json.put("language", UiStrings.getLanguage());
            json.put("version", AppEnvironment.getInstance().getVersionName());
            json.put("system", "android " + Build.VERSION.RELEASE);
            json.put("platform", "android");
            json.put("SDKVersion", UZCoreUtil.getUzVersion());
            // Safe area comes from the host activity's window insets at the time of the call.
            json.put("safeArea", WindowInsetsHelper.getWindowInsets(this.host.activity()));
            json.put("enableDebug", this.host.getWidgetInfo().debug);
            json.put("deviceOrientation", AppEnvironment.isLandscape() ? "landscape" : "portrait");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public SystemInfoModule(ApiModule host) {
        super(host);
    }

}
