/*
 * Runs DebugClient against an IdeStandIn server on a local port. setUp builds an EntranceActivity
 * and an app folder of two files, starts the server and gives the client a listener. That listener
 * turns each callback into a string in status. Each test sets the address in DebugAddressStore,
 * starts the client and waits with await, which both advances the main looper and sleeps real time
 * so socket threads can deliver. tearDown stops the client before the server.
 */
package com.evdavex.stable.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.evdavex.ide.IdeStandIn;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.openapi.FileSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WiFi debugging against the IDE stand-in: connect by address, sync the app's files, log to the
 * IDE; and a connect to a wrong address.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copy-on-write lets callbacks add entries while await reads the list, whatever thread they
     * arrive on.
     */
    private final List<String> status = new CopyOnWriteArrayList<>();
    private Activity activity;
    private IdeStandIn ide;
    private DebugClient client;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        File app = tmp.newFolder("app");
        new File(app, "html").mkdirs();
        Files.write(new File(app, "index.html").toPath(), "<p>synced</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app, "html/win.html").toPath(), "<p>win</p>".getBytes(StandardCharsets.UTF_8));
        // A6000001 is the app id later seen in "finished A6000001" and in the synced path.
        ide = new IdeStandIn(app, "A6000001", 0, 0);
        ide.start();
        client = DebugClient.getInstance(activity);
        client.setListener(new DebugListener() {
            // Every callback becomes a fixed string, and the tests wait for exact strings such as
            // "status 1" or "files 2".
            public void onStatus(int state, String host, String port) { status.add("status " + state); }
            public void onScriptReady(String path) { status.add("script " + path); }
            public void onFileProgress(String appId, int files) { status.add("files " + files); }
            public void onDownloadProgress(String url, int cur, int max) { status.add("got " + url); }
            public void onFinished(String appId) { status.add("finished " + appId); }
        });
    }

    @After
    public void tearDown() throws Exception {
        client.stop();
        ide.stop();
    }

    /** Runs the main looper until the listener has seen the entry. */
    private void await(String entry) throws InterruptedException {
        // Up to 250 rounds of 20 ms looper time plus 20 ms real sleep, about 5 s, after which the
        // assert shows what did arrive.
        for (int i = 0; i < 250 && !status.contains(entry); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(entry + " in " + status, status.contains(entry));
    }

    @Test
    public void connectSyncAndLog() throws Exception {
        // The address must be stored before start, which connects to it.
        DebugAddressStore.getInstance(activity).setTcpAddress(ide.getWsAddress());
        client.start();
        await("status 1");
        assertEquals("cusloader=false; appid=null", ide.cookies.get(0));
        // ide.await(n, ms) gives the next message with command n, or null when none comes within
        // ms.
        assertEquals("Android", ide.await(9, 5000).getString("os"));

        ide.openModule(true);
        await("finished A6000001");
        assertEquals(0, ide.await(2, 5000).getLong("timestamp"));
        // Two files were synced: index.html and html/win.html from setUp.
        assertTrue(status.contains("files 2"));
        File synced = new File(FileSystem.getApploaderPath() + "/A6000001/html/win.html");
        assertEquals("<p>win</p>", new String(Files.readAllBytes(synced.toPath()), StandardCharsets.UTF_8));

        Logger.getInstance().log(Log.WARN, "from the app");
        // A Log.WARN line reaches the server as command 8 with level "warn".
        JSONObject log = ide.await(8, 5000);
        assertEquals("warn", log.getString("level"));
        assertEquals("from the app", log.getString("content"));
    }

    @Test
    public void wrongAddressReportsError() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        DebugAddressStore.getInstance(activity).setTcpAddress("ws://127.0.0.1:" + port);
        client.start();
        // State 2 is what the listener gets when the connect fails.
        await("status 2");
        // No command 9 comes within 200 ms, as the client never reached the server.
        assertNull(ide.await(9, 200));
    }
}
