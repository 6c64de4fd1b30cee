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
import com.evdavex.stable.v2.ReportManager;
import com.evdavex.standin.MamServer;
import com.uzmap.pkg.EntranceActivity;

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
    private MamServer server;

    @Before
    public void start() throws Exception {
        File root = Files.createTempDirectory("mam").toFile();
        Files.write(new File(root, "app.properties").toPath(), "version=9.0.0\napk=app.apk\n".getBytes());
        server = new MamServer(0, root).start();
        // A debuggable build reports its start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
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
        System.clearProperty("compile.mamHost");
        System.clearProperty("compile.analysisHost");
    }

    private boolean received(String endpoint) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.received) {
                for (MamServer.Received r : server.received) {
                    if (r.endpoint.equals(endpoint)) {
                        return true;
                    }
                }
            }
            Thread.sleep(25);
        }
        System.out.println("received: " + server.received);
        return false;
    }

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
        Robolectric.buildActivity(EntranceActivity.class).setup();
        assertTrue(received("StartupReport"));
        assertEquals("1.0.0", server.received.get(0).fields.get("appVersion"));
        assertNotNull(dialog());
    }

    @Test
    public void crashIsReported() throws Exception {
        Robolectric.buildActivity(EntranceActivity.class).setup();
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException passedOn) {
            // the handler before the crash reporter's
        }
        ReportManager.current().onStartupReported();
        assertTrue(received("StatisticAnalysis"));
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
    public void serverDownStartsQuietly() throws Exception {
        server.stop();
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        assertFalse(received("StartupReport"));
        assertFalse(activity.isFinishing());
    }
}
