package com.uzmap.pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdavex.stable.module.ApiModule;
import com.evdavex.stable.script.ScriptProvider;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.uzcore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The system's answer to a page's permission request goes through the activity to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PermissionAnswerTest {

    @Test
    public void refusedLocationPermissionReachesThePage() throws Exception {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        for (int i = 0; i < 300 && AppCore.from(activity).getRootWindow() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SimpleWebView page = (SimpleWebView) AppCore.from(activity).getRootWindow().getPage();
        ApiModule api = (ApiModule) shadowOf(page.getWebView()).getJavascriptInterface(ScriptProvider.getModuleName());
        RecordingWebView.takeScripts();
        api.G(106, "{\"list\":[\"location\"],\"cbId\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        String scripts = RecordingWebView.takeScripts().toString();
        assertTrue(scripts, scripts.contains("api.callback(\"3\",{\"list\":[{\"name\":\"location\",\"granted\":false}],\"granted\":false}"));
    }
}
