/*
 * Runs device actions for page calls: short and long vibration, clipboard read and write, and
 * hiding the soft keyboard. The dispatcher picks this module through handles(), then invoke() does
 * the work. A sync call gets its answer as the return value, and an async call gets it through the
 * context callback. Helpers are fetched through getInstance with the module's context on each
 * call.
 */
package com.evdavex.stable.module3;

import android.view.View;

import com.evdavex.stable.device.ClipboardHelper;
import com.evdavex.stable.device.ShakeDetector;
import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.util.ActivityUtils;
import com.evdavex.stable.util.KeyboardHelper;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActionModule extends ModuleBase {
    @Override
    public ModuleResult invoke(String apiName, ApiCallContext uzContext, boolean isSync) {
        String type;
        String data;
        String text;
        switch (apiName) {
            case "vibrateShort":
                // The strength type comes straight from the page; a missing key gives optString's
                // empty default.
                type = uzContext.optString("type");
                ShakeDetector.getInstance(this.getContext()).vibrateForStrength(type);
                if (isSync) {
                    return null;
                }
                uzContext.success(null);
                break;
            case "vibrateLong":
                ShakeDetector.getInstance(this.getContext()).vibrateLong();
                if (isSync) {
                    return null;
                }
                uzContext.success(null);
                break;
            case "getClipboardData":
                text = ClipboardHelper.getInstance(this.getContext()).readText();
                if (isSync) {
                    // On the sync path a null read becomes a false result, while the async path
                    // still succeeds with the wrapped value.
                    if (text == null) {
                        return new ModuleResult(false);
                    }
                    return new ModuleResult(text);
                } else {
                    uzContext.success(wrapData(text));

                    return null;
                }
            case "setClipboardData":
                data = uzContext.optString("data");
                // On the sync path a successful copy echoes the copied data back, and a failed one
                // returns false.
                boolean isOK = ClipboardHelper.getInstance(this.getContext()).copyText(data);
                if (isSync) {
                    if (isOK) {
                        return new ModuleResult(data);
                    }
                    return new ModuleResult(false);
                } else {
                    if (isOK) uzContext.success(null);
                    else uzContext.error(null);
                    return null;
                }
            case "hideKeyboard":
                hideKeyboard();
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean handles(String apiName) {
        switch (apiName) {
            case "vibrateShort":
            case "vibrateLong":
            case "getScreenBrightness":
            case "setScreenBrightness":
            case "setClipboardData":
            case "getClipboardData":
            case "getBatteryInfo":
            case "getBatteryInfoSync":
            case "setVisualEffectOnCapture":
            case "getScreenRecordingState":
            case "addPhoneContact":
            case "checkIsOpenAccessibility":
            case "hideKeyboard":
            case "getSelectedTextRange":
                return true;
        }
        return false;
    }

    //data 包裹
    private JSONObject wrapData(Object data) {
        // Wraps the value as {"data": value}. With org.json a null value removes the key, so a
        // null clipboard read gives an empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Only the focused view can close the keyboard, so with nothing focused the call does
        // nothing; focus is cleared only after hiding.
        View view = ActivityUtils.getActivity(getContext()).getCurrentFocus();
        if (view != null) {
            KeyboardHelper.getInstance(this.getContext()).hideKeyboard(view);
            view.clearFocus();
        }
    }

    public DeviceActionModule(ApiModule host) {
        super(host);
    }
}
