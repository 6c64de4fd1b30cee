package com.evdavex.stable.module3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdavex.stable.webcore.SimpleWebView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.AppCore;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/** The page's HTTP calls (ajax, cancelAjax, download, invokeApi) against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    private HttpServer server;
    private String base;
    private AppCore core;
    private UZWebView page;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", ex -> send(ex, 200, "{\"hi\":1}"));
        // Replies with the byte count of the request body, so the upload test can check how much
        // arrived.
        server.createContext("/upload", ex -> send(ex, 200, "{\"got\":" + ex.getRequestBody().readAllBytes().length + "}"));
        // Holds the reply for 1500 ms, long enough for the cancel test to cancel it after 300 ms.
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            send(ex, 200, "{}");
        });
        // 50000 NUL characters must encode to 50000 bytes, the size checked after the download.
        server.createContext("/a.bin", ex -> send(ex, 200, new String(new char[50000])));
        // Declares 100000 bytes but sends them in two halves a second apart, so progress is
        // reported while the download is still running.
        server.createContext("/b.bin", ex -> {
            ex.sendResponseHeaders(200, 100000);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[50000]);
                out.flush();
                Thread.sleep(1000);
                out.write(new byte[50000]);
            } catch (InterruptedException e) {
            }
        });
        // The root context catches every path that has no context of its own, so /missing gets a
        // 404 with a JSON body.
        server.createContext("/", ex -> send(ex, 404, "{\"msg\":\"gone\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        core = AppCore.from(activity);
        // Waits up to 100 rounds of 20 ms for the root window, running the main looper each round.
        for (int i = 0; i < 100 && core.getRootWindow() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page = (UZWebView) core.getRootWindow().getPage();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes();
        ex.getResponseHeaders().add("Content-Type", "application/json");
        // The length has to be known before any body byte is written, so the whole body is encoded
        // first.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONArray callback(String cbId) throws Exception {
        return callback(cbId, "");
    }

    /** The arguments [ret, err] of the page's last callback cbId with delete set, holding text. */
    private JSONArray callback(String cbId, String text) throws Exception {
        // Polls for up to about 5 s (250 × 20 ms), running the main looper so that posted scripts
        // get evaluated.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(((SimpleWebView) page).getWebView()).getLastEvaluatedJavascript();
            String head = "api.callback(\"" + cbId + "\",";
            // Only a callback whose delete flag is true (",true);") counts, so progress callbacks
            // ending in ",false);" are passed over. text lets a caller wait for one particular
            // answer.
            if (js != null && js.startsWith(head) && js.endsWith(",true);") && js.contains(text)) {
                // Cuts off the head and the closing ');' and wraps the rest as an array. For
                // example, '{"hi":1},null,true' becomes [{"hi":1},null,true], so index 0 is ret
                // and index 1 is err.
                return new JSONArray("[" + js.substring(head.length(), js.length() - 2) + "]");
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no callback " + cbId);
    }

    @Test
    public void ajaxAnswersWithJson() throws Exception {
        core.sendCommand(page, 41, "{\"cbId\":\"c1\",\"url\":\"" + base + "/hello\"}");
        assertEquals(1, callback("c1").getJSONObject(0).getInt("hi"));
    }

    @Test
    public void ajaxErrorReachesThePage() throws Exception {
        core.sendCommand(page, 41, "{\"cbId\":\"c2\",\"url\":\"" + base + "/missing\"}");
        JSONObject err = callback("c2").getJSONObject(1);
        assertEquals(404, err.getInt("statusCode"));
        assertEquals("gone", err.getJSONObject("body").getString("msg"));
    }

    @Test
    public void cancelAjaxAnswersCanceled() throws Exception {
        core.sendCommand(page, 41, "{\"cbId\":\"c3\",\"tag\":\"t1\",\"url\":\"" + base + "/slow\"}");
        // The 300 ms wait lets the request reach /slow before cancelAjax names its tag.
        Thread.sleep(300);
        core.sendCommand(page, 42, "{\"tag\":\"t1\"}");
        // The cancel answers through the original callback c3, with err code 7.
        assertEquals(7, callback("c3").getJSONObject(1).getInt("code"));
    }

    @Test
    public void downloadSavesTheFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        core.sendCommand(page, 63, "{\"cbId\":\"c4\",\"url\":\"" + base + "/a.bin\",\"savePath\":\"" + dir + "/a.bin\"}");
        JSONObject ret = callback("c4").getJSONObject(0);
        assertEquals(1, ret.getInt("state"));
        assertEquals(50000, new File(ret.getString("savePath")).length());
    }

    /** A download's progress leaves its callback open, so the result still reaches the page. */
    @Test
    public void downloadProgressKeepsTheCallbackOpen() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // progress is reported at most every 300 ms of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        core.sendCommand(page, 63, "{\"cbId\":\"c6\",\"url\":\"" + base + "/b.bin\",\"savePath\":\"" + dir + "/b.bin\"}");
        String js = null;
        // Waits for a state 0 callback, which the pause between b.bin's two halves leaves visible.
        for (int i = 0; i < 250 && (js == null || !js.contains("\"state\":0")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(((SimpleWebView) page).getWebView()).getLastEvaluatedJavascript();
        }
        // The progress callback's delete flag is false, so c6 stays open and the final state 1 can
        // still arrive.
        assertTrue(js, js.startsWith("api.callback(\"c6\",") && js.endsWith(",false);"));
        assertEquals(1, callback("c6").getJSONObject(0).getInt("state"));
    }

    /** Without a method, as pages call it: the upload is a POST that sends the file. */
    @Test
    public void invokeApiUploadsAFile() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        // The file holds 1000 zero bytes, so a reported count above 1000 shows the whole file went
        // out inside a larger request body.
        Files.write(file.toPath(), new byte[1000]);
        core.sendCommand(page, 122, "{\"cbId\":\"c5\",\"apiMethodName\":\"uploadFile\",\"url\":\"" + base
                + "/upload\",\"data\":{\"files\":{\"f\":\"" + file + "\"}}}");
        // Waits for a c5 callback containing 'got', passing over any earlier c5 callbacks that
        // lack it.
        assertTrue(callback("c5", "got").getJSONObject(0).getInt("got") > 1000);
    }
}
