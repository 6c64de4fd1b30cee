/*
 * Launches a QR capture activity, a class loaded by reflection and started through AppCore for a
 * result. The scanned text is parsed as JSON, and the first entry of "ips" together with "port"
 * goes to ConnectDialog.setAddress. A missing camera permission, a missing AppCore or any
 * exception while launching stops the scan with no activity started.
 */
package com.evdavex.stable.debug;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evdavex.stable.animation2.ToastController;
import com.evdavex.stable.util2.ReflectUtil;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrScanner {

    /**
     * Assigned once when the class loads, and reused as the request code for every scan.
     */
    final static int requestCode = com.evdavex.stable.animation2.IdGenerator.nextId();

    static void startScan(final Activity activity, final ConnectDialog dialog) {
        try {
            if (!com.evdavex.stable.permission.PermissionManager.hasCameraPermission(activity)) {
                // Without camera permission the user only sees a toast, and no activity is
                // launched.
                ToastController.showMessage("无相机权限，请在系统设置中为本应用开启权限后重试");
                return;
            }
            AppCore module = AppCore.from(activity);
            // A null AppCore ends the call silently, with no toast.
            if (module != null) {
                Intent intent = new Intent(activity, ReflectUtil.loadClass("com.dorrobex.loader.zxing.CaptureActivity"));
                module.startActivityForResult(new ActivityResult() {
                    @Override
                    public void onActivityResult(int reqCode, int resultCode, android.content.Intent data) {
                        // The result code is not checked; any non-null data is parsed, whatever it
                        // holds.
                        if (data != null) {
                            handleScanResult(data.getStringExtra("result"), dialog);
                        }
                    }
                }, intent, requestCode);
            }
        } catch (Exception e) {
            // Every exception in the try block, including a failure to load the capture class,
            // shows this same message.
            ToastController.showMessage("未找到扫描组件");
        }
    }

    private static void handleScanResult(String result, ConnectDialog dialog) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray ipsArray = jsonObject.optJSONArray("ips");
            String address = null;
            if (ipsArray != null && ipsArray.length() > 0) {
                address = ipsArray.getString(0);
            }
            String port = jsonObject.optString("port");
            dialog.setAddress(address, port);
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the dialog is left unchanged.
            e.printStackTrace();
        }
    }
}
