package com.evdavex.stable.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.identity.AppSettings;
import com.evdavex.stable.v2.ReportManager;
import com.evdavex.stable.web2.AppLifecycle;
import com.evdavex.standin.MamServer;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.openapi.FileSystem;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.c;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The update and report services from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesTest {
    /**
     * Started fresh in start for each test. Tests that need other files stop it and replace it
     * with a server over their own folder.
     */
    private MamServer server;
    /**
     * The folder the server serves. Its app.properties describes the newer app offered for update.
     */
    private File root;

    @Before
    public void start() throws Exception {
        root = Files.createTempDirectory("mam").toFile();
        // Version 9.0.0, apk app.apk and update tip Faster. The first test expects the version and
        // the tip in the offer dialog.
        Files.write(new File(root, "app.properties").toPath(), "version=9.0.0\napk=app.apk\nupdateTip=Faster\n".getBytes());
        // Port 0 lets the system pick a free port, and url() then gives the address the hosts are
        // set to.
        server = new MamServer(0, root).start();
        // A debuggable build reports its start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The context kept from a previous start is a different object from the current
        // application, so the debuggable flag is set on both.
        if (AppContext.getContext() != null) {
            // the app context the program kept from an earlier start in this process
            AppContext.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        System.setProperty("compile.mamHost", server.url());
        System.setProperty("compile.analysisHost", server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Cleared so that later tests in the process do not reach a stopped server.
        System.clearProperty("compile.mamHost");
        System.clearProperty("compile.analysisHost");
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s). Each round idles the main looper so posted
     * work runs. It returns true as soon as any recorded request has the endpoint, and false once
     * time runs out.
     */
    private boolean received(String endpoint) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // server.received is filled from the server's threads, so it is read while holding its
            // lock.
            synchronized (server.received) {
                for (MamServer.Received r : server.received) {
                    if (r.endpoint.equals(endpoint)) {
                        return true;
                    }
                }
            }
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * Polls the same way as received. It returns the latest dialog once that dialog is showing, or
     * null after about 5 s.
     */
    private Dialog dialog() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void startupReportOffersTheNewerApp() throws Exception {
        // setup creates, starts and resumes the activity, and the app's start sends the startup
        // report.
        Robolectric.buildActivity(EntranceActivity.class).setup();
        assertTrue(received("StartupReport"));
        // Index 0 takes the startup report to be the first request recorded. 1.0.0 is the
        // installed app's version, older than the 9.0.0 on offer.
        assertEquals("1.0.0", server.received.get(0).fields.get("appVersion"));
        Dialog offer = dialog();
        assertNotNull(offer);
        String text = String.valueOf(shadowOf((android.app.AlertDialog) offer).getMessage());
        // The message is expected to carry the version after a full-width colon, and the tip on
        // its own line after another colon.
        assertTrue(text, text.contains("：9.0.0\n") && text.contains("：\nFaster\n"));
        // Updating downloads the APK; unsigned like the installed app, it is dropped, not installed.
        Files.write(new File(root, "app.apk").toPath(), new byte[] {'P', 'K'});
        ((android.app.AlertDialog) offer).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Starts equal to the offer, so the loop first waits for a new dialog to replace it and
        // then for that progress dialog to close.
        Dialog progress = offer;
        for (int i = 0; i < 200 && (progress == offer || progress.isShowing()); i++, Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            progress = ShadowDialog.getLatestDialog();
        }
        // A new dialog appeared and closed, which means the download ran to its end.
        assertTrue(progress != offer && !progress.isShowing());
        // The two-byte file is no signed APK, and its downloaded copy under the external cache's
        // apk folder must be gone.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "apk/app.apk").exists());
        // No installer or other activity was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void crashIsReported() throws Exception {
        Robolectric.buildActivity(EntranceActivity.class).setup();
        try {
            // Calls the installed default handler directly, as a crash on this thread would, so
            // the crash reporter records the exception.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException passedOn) {
            // the handler before the crash reporter's
        }
        // The test expects a StatisticAnalysis request to follow this call.
        ReportManager.current().onStartupReported();
        assertTrue(received("StatisticAnalysis"));
        // Joins the analysis fields of every StatisticAnalysis request, since the crash may be in
        // any of them.
        String analysis = "";
        synchronized (server.received) {
            for (MamServer.Received r : server.received) {
                if (r.endpoint.equals("StatisticAnalysis")) {
                    analysis += r.fields.get("analysis");
                }
            }
        }
        assertTrue(analysis, analysis.contains("IllegalStateException"));
    }

    @Test
    public void patchAndLaunchImageFromTheStartupReport() throws Exception {
        // A separate folder holding patches/1.zip with a patched index.html, a 1.silent file
        // beside it, a 480x800 splash image, and launch.json enabling a launch image.
        File root = Files.createTempDirectory("mam2").toFile();
        new File(root, "patches").mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(root, "patches/1.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write("<p>patched</p>".getBytes());
        }
        // The empty 1.silent file beside patch 1. In patchesWaitForTheUsersConsent there is no
        // such file, and there the app asks before patching.
        Files.write(new File(root, "patches/1.silent").toPath(), new byte[0]);
        Files.write(new File(root, "splash.480x800.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(root, "launch.json").toPath(), "{\"enabled\":true,\"img\":\"/files/splash.jpg\",\"interval\":3}".getBytes());
        // The server from start is replaced by one over this folder, and both hosts are pointed at
        // its new port.
        server.stop();
        server = new MamServer(0, root).start();
        System.setProperty("compile.mamHost", server.url());
        System.setProperty("compile.analysisHost", server.url());
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // The widget's index.html is read right after this report, so the patch is expected to be
        // unpacked by then.
        assertTrue(received("IncpkgUpdateStatusReport"));
        String page = new String(Files.readAllBytes(new File(com.evdavex.stable.widget.WidgetPackageManager.getWidgetDir(), "index.html").toPath()));
        assertEquals("<p>patched</p>", page);
        String launcher = null;
        // Polls for about 5 s, because the saved launcher may not be there yet when the status
        // report arrives.
        for (int i = 0; i < 200 && launcher == null; i++, Thread.sleep(25)) {
            launcher = com.evdavex.stable.prefs.Prefs.getInstance().getLauncher();
        }
        assertTrue(launcher, launcher != null && launcher.contains("splash.480x800.jpg"));
        // The page's rebootApp starts the installed, patched widget, as a start does (a copy an
        // earlier test synced from the IDE would start instead).
        AppCore core = AppCore.from(activity);
        new File(FileSystem.getApploaderPath() + core.getWidgetInfo().id, "startInfo.txt").delete();
        // The config in force before the reboot. finally puts it back into AppLifecycle's private
        // currentConfig field.
        AppSettings config = AppLifecycle.requireInstance().getCurrentConfig();
        try {
            // The root window before the reboot. The loop below waits for a different one.
            c before = core.getRootWindow();
            core.sendCommand(before.getPage(), 99, "{}"); // rebootApp
            // Waits up to about 5 s for the restart to replace the root window.
            for (int i = 0; i < 200 && core.getRootWindow() == before; i++, Thread.sleep(25)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The new root window has loaded the patched index.html from the widget folder.
            assertEquals("file://" + new File(com.evdavex.stable.widget.WidgetPackageManager.getWidgetDir(), "index.html"),
                    core.getRootWindow().getCurrentUrl());
        } finally {
            // the app's config stays in this process for the next test's start
            java.lang.reflect.Field current = AppLifecycle.class.getDeclaredField("currentConfig");
            // currentConfig is private, so reflection opens it before the set.
            current.setAccessible(true);
            current.set(AppLifecycle.requireInstance(), config);
        }
    }

    @Test
    public void patchesWaitForTheUsersConsent() throws Exception {
        // Two patches and no .silent file, so the app must ask before applying them.
        File root = Files.createTempDirectory("mam3").toFile();
        new File(root, "patches").mkdirs();
        for (int n = 1; n <= 2; n++) {
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(root, "patches/" + n + ".zip")))) {
                zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
                zip.write(("<p>consent " + n + "</p>").getBytes());
            }
        }
        server.stop();
        server = new MamServer(0, root).start();
        System.setProperty("compile.mamHost", server.url());
        System.setProperty("compile.analysisHost", server.url());
        Robolectric.buildActivity(EntranceActivity.class).setup();
        // The consent prompt. The next assertion checks that nothing was patched while it shows.
        Dialog ask = dialog();
        assertNotNull(ask);
        File page = new File(com.evdavex.stable.widget.WidgetPackageManager.getWidgetDir(), "index.html");
        // Passes when there is no index.html yet, or only one without either patch's text.
        assertFalse(page.exists() && new String(Files.readAllBytes(page.toPath())).contains("consent"));
        ((android.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        String patched = "";
        // Polls until index.html holds patch 2's text, the later patch being what remains.
        for (int i = 0; i < 200 && !patched.equals("<p>consent 2</p>"); i++, Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            patched = page.exists() ? new String(Files.readAllBytes(page.toPath())) : "";
        }
        assertEquals("<p>consent 2</p>", patched);
    }

    @Test
    public void appKeyChecksUpdateLaunchInfoAndPrivacy() throws Exception {
        // Privacy terms package number 2, which CheckPrivacyUpdate can deliver into the privacy
        // folder.
        new File(root, "privacy").mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(root, "privacy/2.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("privacy.html"));
            zip.write("<p>terms</p>".getBytes());
        }
        Robolectric.buildActivity(EntranceActivity.class).setup();
        assertTrue(received("StartupReport"));
        // These launch files are written after the start, so only requests made from here on can
        // pick them up.
        Files.write(new File(root, "splash.480x800.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(root, "launch.json").toPath(), "{\"enabled\":true,\"img\":\"/files/splash.jpg\"}".getBytes());
        // The startup config is shared across the process. The fields set here turn on the app-key
        // checks, and finally resets them.
        com.evdavex.stable.identity.AppSettings config = com.evdavex.stable.web2.AppLifecycle.requireInstance().getStartupConfig();
        try {
            config.appKey = "key";
            // configHost is a string field, set to the text "true".
            config.configHost = "true";
            config.deviceKey = "device";
            config.smartUpdateEnabled = true;
            // Runs the start process again with the changed config, which should send the four
            // requests polled below.
            com.evdavex.stable.web2.AppLifecycle.requireInstance().startProcess();
            assertTrue(received("CheckUpdate"));
            assertTrue(received("CheckSmartUpdate"));
            assertTrue(received("GetCustomLaunchInfo"));
            assertTrue(received("CheckPrivacyUpdate"));
            File terms = new File(com.evdavex.stable.widget.WidgetPackageManager.getPrivacyDir(), "privacy.html");
            String launcher = null;
            // Waits up to about 5 s until the terms file is written and the launcher is saved.
            for (int i = 0; i < 200 && (!terms.exists() || launcher == null); i++, Thread.sleep(25)) {
                shadowOf(Looper.getMainLooper()).idle();
                launcher = com.evdavex.stable.prefs.Prefs.getInstance().getLauncher();
            }
            assertTrue(terms.exists());
            assertTrue(launcher, launcher != null && launcher.contains("splash.480x800.jpg"));
        } finally {
            // the app's config stays in this process for the next test's start
            config.appKey = null;
            config.configHost = null;
            config.deviceKey = null;
            config.smartUpdateEnabled = false;
        }
    }

    @Test
    public void serverDownStartsQuietly() throws Exception {
        // Stopped before the activity starts, so every request to it fails.
        server.stop();
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // received spends its full 5 s and finds nothing, and the activity must still be open
        // afterwards.
        assertFalse(received("StartupReport"));
        assertFalse(activity.isFinishing());
    }
}
