/*
 * Drives WiFi debugging of an EntranceActivity's AppCore against an IdeStandIn server in one long
 * test. It shows the float box and the address dialog through page commands 135 and 136. It then
 * connects through a faked QR scanner result, stops and restarts the service with 134 and 133, and
 * has the server sync the app. The app must then restart from the app loader folder. Console
 * output from the HTML page's web engine and from a script page the server runs must arrive as
 * command 8 logs. waitFor and awaitLog poll alike: up to 250 rounds of 20 ms looper time and 20 ms
 * real sleep.
 */
package com.evdavex.stable.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.evdavex.ide.IdeStandIn;
import com.evdavex.stable.config.ScriptPages;
import com.evdavex.stable.webcore.SimpleWebView;
import com.uzmap.pkg.EntranceActivity;
import com.evdavex.stable.storage2.PathManager;
import com.uzmap.pkg.openapi.FileSystem;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's WiFi codes 133-136 on the float box, connecting by a scanned QR code, a sync
 * that restarts the app, the pages' console output and a page the IDE runs, against the IDE
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBoxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(DebugClient client, boolean available) throws InterruptedException {
        // isAvailable is polled until it equals the wanted value, then asserted so a timeout fails
        // with both values.
        for (int i = 0; i < 250 && client.isAvailable() != available; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(available, client.isAvailable());
    }

    @Test
    public void qrScanAndWifiCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // The scan below needs the camera, so the permission is granted up front.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCore core = AppCore.from(activity);
        assertNotNull(core.getRootWindow());
        File app = tmp.newFolder();
        Files.write(new File(app, "index.html").toPath(), "<p>synced</p>".getBytes(StandardCharsets.UTF_8));
        new File(app, "pages").mkdirs();
        // two.js builds a body holding a text that reads "Page two" and warns once. Both are
        // checked at the end, after the server runs it.
        Files.write(new File(app, "pages/two.js").toPath(), ("$operator.create('b', 'body', {});"
                + "$operator.create('t', 'text', {parent: 'b'});"
                + "$operator.write('t', {content: 'Page two'}, 'text');"
                + "console.warn('two says hi');").getBytes(StandardCharsets.UTF_8));
        // config.xml carries the running app's own id, so the synced files belong to this app.
        String appId = core.getWidgetInfo().id;
        Files.write(new File(app, "config.xml").toPath(), ("<widget id=\"" + appId + "\" version=\"1.0.1\">"
                + "<content src=\"index.html\"/></widget>").getBytes(StandardCharsets.UTF_8));
        IdeStandIn ide = new IdeStandIn(app, appId, 0, 0);
        ide.start();
        try {
            DebugClient client = DebugClient.getInstance(activity);
            // Commands go to the root window's page, the one that exists right after setup.
            core.sendCommand(core.getRootWindow().getPage(), 135, "{}"); // showWiFiFloatBox
            assertTrue(DebugFloatView.getInstance(activity).isShown());

            core.sendCommand(core.getRootWindow().getPage(), 136, "{}"); // showWiFiInput
            // The newest dialog must be a ConnectDialog, or the cast throws.
            ConnectDialog dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            // The dialog's scan: the scanner's answer fills the address and connects.
            QrScanner.startScan(activity, dialog);
            // This takes the scanner start that the dialog's scan recorded.
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.dorrobex.loader.zxing.CaptureActivity", scan.intent.getComponent().getClassName());
            String payload = "{\"ips\":[\"127.0.0.1\"],\"port\":\"" + ide.getWsPort() + "\"}";
            // The scanner's answer is a JSON of addresses and a port, given back under the
            // "result" extra with RESULT_OK.
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", payload));
            waitFor(client, true);
            // The scanned address is stored, so a later start uses it.
            assertEquals(ide.getWsAddress(), DebugAddressStore.getInstance(activity).getTcpAddress());

            core.sendCommand(core.getRootWindow().getPage(), 134, "{}"); // stopWiFiService
            waitFor(client, false);

            // The same JSON as the scan serves as the start command's argument.
            core.sendCommand(core.getRootWindow().getPage(), 133, payload); // startWiFiService
            waitFor(client, true);
            // A command 9 message shows the client reached the server again.
            assertNotNull(ide.await(9, 5000));

            // The IDE syncs the app: its files land in the app loader folder and the app restarts
            // on them.
            c before = core.getRootWindow();
            ide.openModule(true);
            File startInfo = new File(PathManager.getInstance().getPageRoot(appId), "startInfo.txt");
            // The restart shows as a new root window object; the loop waits for the swap, up to
            // about 10 s.
            for (int i = 0; i < 250 && core.getRootWindow() == before; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertNotSame(before, core.getRootWindow());
            // startInfo.txt in the page root holds just the app id.
            assertEquals(appId, new String(Files.readAllBytes(startInfo.toPath()), StandardCharsets.UTF_8));
            // The start page now points into the app loader folder for this id.
            assertEquals("file://" + FileSystem.getApploaderPath() + appId + "/index.html", core.getSettings().getStartPage());

            // The page's console output reaches the IDE: the HTML page's, as its web engine
            // reports it, and the script page's that the IDE runs (6), which then shows.
            WebView page = ((SimpleWebView) core.getRootWindow().getPage()).getWebView();
            // The shadow's chrome client is called directly, the way the web engine reports a
            // console line.
            shadowOf(page).getWebChromeClient().onConsoleMessage(
                    new ConsoleMessage("index says hi", "index.html", 3, ConsoleMessage.MessageLevel.LOG));
            // A LOG level arrives as "normal", tagged with the source file name.
            awaitLog(ide, "normal index.html index says hi");
            ide.runPage("pages/two.js");
            // The tag is the script's file name without its pages folder.
            awaitLog(ide, "warn two.js two says hi");
            // The script page the server ran is on screen, found through the activity's decor
            // view.
            assertNotNull(ScriptPages.findText(activity.getWindow().getDecorView(), "Page two"));
            client.stop();
        } finally {
            // The server is stopped even when an assert fails, so its port is freed.
            ide.stop();
        }
    }

    /** Waits until the IDE got the log "LEVEL TAG CONTENT". */
    private static void awaitLog(IdeStandIn ide, String log) throws InterruptedException {
        List<String> logs = new ArrayList<>();
        // The list is rebuilt from ide.received each round, so only messages present at that
        // moment count.
        for (int i = 0; i < 250 && !logs.contains(log); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            logs.clear();
            for (JSONObject m : ide.received) {
                // Only command 8 messages are logs; each becomes "level tag content", the format
                // callers pass.
                if (m.optInt("command") == 8) {
                    logs.add(m.optString("level") + " " + m.optString("tag") + " " + m.optString("content"));
                }
            }
        }
        assertTrue(log + " in " + logs, logs.contains(log));
    }
}
