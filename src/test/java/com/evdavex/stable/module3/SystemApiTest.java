/*
 * Covers storage, system, device and module codes through the root page's bridge, with a fresh
 * ApiPage built before each test. Calls with sync true are read from the value the bridge call
 * returns. Calls with a cbId are read from the script the page was sent, through ApiPage.callback.
 * Android side effects are checked through Robolectric shadows: started intents, window flags,
 * permission requests, the clipboard, sensors and a media content provider.
 */
package com.evdavex.stable.module3;

import static com.evdavex.stable.module3.ApiPage.answer;
import static com.evdavex.stable.module3.ApiPage.callback;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.storage2.PathManager;
import com.uzmap.pkg.Device;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.StartRunner;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.a;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Storage, system and device codes, invokeApi and native modules through the page's bridge.
 */
@RunWith(StartRunner.class)
@Config(shadows = RecordingWebView.class)
public class SystemApiTest {
    private ApiPage page;

    @Before
    public void start() throws Exception {
        page = new ApiPage();
    }

    @Test
    public void prefsAreKeptAndAnUnsetKeyIsEmpty() {
        page.api.G(36, "{\"key\":\"user\",\"value\":\"ann\"}");
        page.api.G(37, "{\"cbId\":\"1\",\"key\":\"user\"}");
        assertEquals(answer("{\"value\":\"ann\"}"), callback());
        // A key never set reads as the JSON string "", not null.
        assertEquals("\"\"", page.api.G(37, "{\"key\":\"never-set\",\"sync\":true}"));
        page.api.G(38, "{\"key\":\"user\"}");
        // After code 38 the key reads as empty again, the same as a key never set.
        assertEquals("\"\"", page.api.G(37, "{\"key\":\"user\",\"sync\":true}"));
    }

    @Test
    public void secureValueTheWidgetLacksIsAnError() {
        page.api.G(39, "{\"cbId\":\"1\",\"key\":\"apiKey\"}");
        // The result slot is null, and the error's msg names the missing key.
        assertEquals("api.callback(\"1\",null,{\"msg\":\"no secure value for key: apiKey\"},true);", callback());
    }

    @Test
    public void callStartsTheDialer() {
        page.api.G(43, "{\"type\":\"tel_prompt\",\"number\":\"10086\"}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        // tel_prompt must open the dialer with ACTION_DIAL and a tel: URI built from the number.
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:10086", started.getDataString());
    }

    @Test
    public void windowFlagsFollowTheCalls() {
        page.api.G(74, "{\"keepOn\":true}");
        page.api.G(88, "{\"secure\":true}");
        // The looper runs before the flags are read, so any posted window change has landed.
        ApiPage.idle();
        int flags = page.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void permissionAnswersFollowTheGrant() {
        String ask = "{\"list\":[\"camera\"],\"sync\":true}";
        // The same sync request is made before and after the grant, so the grant is the only thing
        // that changes the answer.
        assertEquals("{\"list\":[{\"name\":\"camera\",\"granted\":false}]}", page.api.G(105, ask));
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("{\"list\":[{\"name\":\"camera\",\"granted\":true}]}", page.api.G(105, ask));
    }

    /** The system's answer to a page's permission request goes through the activity to the page. */
    @Test
    public void refusedLocationPermissionReachesThePage() {
        page.api.G(106, "{\"list\":[\"location\"],\"cbId\":\"3\"}");
        ApiPage.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // 'location' must be asked for as ACCESS_FINE_LOCATION.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Feeds a denial back through the activity the way the system would. The page must then
        // get callback 3 with granted false, both for the entry and overall.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ApiPage.idle();
        // All scripts since the request are searched, not just the last one.
        String scripts = RecordingWebView.takeScripts().toString();
        assertTrue(scripts, scripts.contains("api.callback(\"3\",{\"list\":[{\"name\":\"location\",\"granted\":false}],\"granted\":false}"));
    }

    /** The page's paths in the app's schemes reach their folders; other URLs and plain paths stay. */
    @Test
    public void appSchemesReachTheirFolders() throws Exception {
        a root = AppCore.from(page.activity).getRootWindow().getPage();
        PathManager paths = PathManager.getInstance();
        assertEquals("file:///android_asset/widget/img/a.png", root.e("widget://img/a.png"));
        assertEquals(paths.getDocumentRoot() + "caps/a.png", root.e("fs://caps/a.png"));
        assertEquals(paths.getWidgetDir(root.getWidgetInfo().id) + "a.txt", root.e("box://a.txt"));
        assertEquals(paths.getExternalCacheDir() + "caps/a.png", root.e("cache://caps/a.png"));
        for (String url : new String[] {"file:///tmp/a.png", "https://example.org/a.png", "data:image/png;base64,AA",
                "about:blank", "javascript:go()"}) {
            // file, https, data, about and javascript URLs must come back unchanged.
            assertEquals(url, root.e(url));
        }
        File image = new File(page.activity.getFilesDir(), "a.png");
        assertTrue(image.createNewFile());
        // A plain path to an existing file is left as it is too.
        assertEquals(image.getPath(), root.e(image.getPath()));
    }

    /** A capture saved under fs:// goes to the album, whose new item holds its bytes. */
    @Test
    public void captureInTheFsFolderGoesToTheAlbum() throws Exception {
        // The shadow provider sits at MediaStore's authority, so the album save has somewhere to
        // write and records its file in lastImage.
        Robolectric.setupContentProvider(Device.MediaStoreProvider.class, MediaStore.AUTHORITY);
        page.api.G(121, "{\"cbId\":\"1\",\"savePath\":\"fs://caps/a.png\"}");
        File capture = new File(PathManager.getInstance().getDocumentRoot(), "caps/a.png");
        assertEquals(answer("{\"status\":true,\"savePath\":" + JSONObject.quote(capture.getPath()) + "}"), callback());
        page.api.G(87, "{\"cbId\":\"1\",\"path\":\"fs://caps/a.png\"}");
        String saved = null;
        // The album save answers later, so the callback is polled up to 100 times, 20 ms apart.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            saved = callback();
        }
        assertEquals(answer("{\"status\":true,\"msg\":\"success\"}"), saved);
        assertArrayEquals(Files.readAllBytes(capture.toPath()),
                Files.readAllBytes(Paths.get(Device.MediaStoreProvider.lastImage)));
    }

    @Test
    public void invokeApiReachesTheDeviceModule() {
        assertEquals("\"copied\"", page.api.G(123, "{\"apiMethodName\":\"setClipboardData\",\"data\":\"copied\"}"));
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void appIdleComesWhenNoTouchCameForItsTimeout() {
        // The timeout of 2 acts in seconds here. The touch at 1500 ms restarts it, so nothing has
        // come at 3000 ms, and the callback arrives by 3600 ms with delete false.
        page.api.G(27, "{\"cbId\":\"1\",\"name\":\"appidle\",\"extra\":{\"timeout\":2}}");
        ScriptPages.idleFor(1500);
        page.activity.onUserInteraction();
        ScriptPages.idleFor(1500);
        assertNull(callback());
        ScriptPages.idleFor(600);
        assertEquals("api.callback(\"1\",{\"value\":null},null,false);", callback());
    }

    @Test
    public void stepCounterReadingReachesThePage() {
        SensorManager sensors = (SensorManager) page.activity.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(steps);
        page.api.G(55, "{\"cbId\":\"1\",\"type\":\"step_counter\"}");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(steps).setValues(new float[] {12f}).build());
        page.api.G(56, "{\"type\":\"step_counter\"}");
        // The reading 12 arrives as x, with y and z 0. It was sent before code 56, so it is still
        // the last script.
        assertEquals("api.callback(\"1\",{\"x\":12,\"y\":0,\"z\":0,\"proximity\":false,\"status\":true},null,false);", callback());
    }

    @Test
    public void codeWithoutHandlerAndUnboundModuleGetNoAnswer() {
        // An unhandled code and an unbound module both return null rather than throwing.
        assertNull(page.api.G(52, "{}"));
        assertNull(page.api.E("nothing", "hello", "{}"));
    }

    /** A module the registry holds: E reaches its method. */
    public static class EchoModule extends UZModule {
        public EchoModule(UZWebView webView) {
            super(webView);
        }

        public ModuleResult echo(UZModuleContext call) {
            // The bridge returns this text as a JSON string, so "hi" comes back quoted.
            return new ModuleResult(call.optString("text"));
        }
    }

    @Test
    public void nativeModuleMethodAnswers() throws Exception {
        // Registers EchoModule under 'echo' before the call, so E finds it by name.
        com.uzmap.pkg.uzcore.uzmodule.c.b().register("echo", EchoModule.class);
        assertEquals("\"hi\"", page.api.E("echo", "echo", "{\"text\":\"hi\"}"));
    }
}
