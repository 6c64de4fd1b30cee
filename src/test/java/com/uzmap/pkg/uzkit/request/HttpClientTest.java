/*
 * Tests HttpClient end to end against a JDK HttpServer started afresh for every test. The server's
 * handlers echo what the client sent, serve a fixed-size file, answer late, and stream server-sent
 * events with LF or CRLF line ends. Each test builds a RequestParam from short lenient JSON,
 * starts the request through HttpClient.instance(), and blocks on a queue or latch because results
 * arrive on the client's own thread.
 */
package com.uzmap.pkg.uzkit.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.json2.JsonObjectWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The client against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, so parallel runs do not clash; base is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            // The echo reports method, body, Content-Type and X-Token as JSON, so tests can check
            // exactly what the client put on the wire.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject();
            try {
                json.put("method", ex.getRequestMethod()).put("body", body)
                        .put("type", ex.getRequestHeaders().getFirst("Content-Type"))
                        .put("token", ex.getRequestHeaders().getFirst("X-Token"));
            } catch (Exception e) {
                // JSONException is checked, and the handler may only throw IOException, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
            send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        });
        // A fixed 100000 zero bytes, so the download test can check the saved length and that
        // progress reaches 100.
        server.createContext("/file.bin", ex -> send(ex, 200, "application/octet-stream", new byte[100000]));
        server.createContext("/slow", ex -> {
            try {
                // The 1500 ms delay outlasts the timeout of 1 set in timeoutIsError5; an interrupt
                // is ignored and the reply is still sent.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            send(ex, 200, "text/plain", "late".getBytes());
        });
        // One event holding an id, an event name and two data lines, with LF line ends.
        server.createContext("/events", ex -> send(ex, 200, "text/event-stream",
                "id: 7\nevent: tick\ndata: one\ndata: two\n\n".getBytes()));
        // The same event with CRLF line ends, to check that the carriage returns are stripped.
        server.createContext("/crlf", ex -> send(ex, 200, "text/event-stream",
                "event: tick\r\ndata: one\r\ndata: two\r\n\r\n".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        // Passing the body length sends a fixed Content-Length; every body here is non-empty, so
        // the zero-length chunked mode is never used.
        ex.sendResponseHeaders(status, body.length);
        // Closing the response stream ends the exchange; without it the client would keep waiting.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static RequestParam param(String json) throws Exception {
        // org.json accepts unquoted keys and single-quoted strings, which keeps the request
        // literals in the tests short.
        return new RequestParam(JsonObjectWrapper.wrap(new JSONObject(json)));
    }

    private Response run(RequestParam param) throws Exception {
        // Capacity 1 holds the single expected result; add would throw on the callback's thread if
        // a second one came.
        BlockingQueue<Response> result = new ArrayBlockingQueue<>(1);
        HttpClient.instance().execute(param, result::add);
        // Waits up to 10 s; a null means the callback never fired, which the assertion reports as
        // no answer.
        Response response = result.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", response != null);
        return response;
    }

    @Test
    public void postsFormValuesAndHeaders() throws Exception {
        RequestParam param = param("{url:'" + base + "/echo', method:'post',"
                + " headers:{'X-Token':'t1'}, data:{values:{a:'1', b:'x y'}}}");
        Response response = run(param);
        assertTrue(response.success());
        JSONObject echo = new JSONObject(response.content);
        assertEquals("POST", echo.getString("method"));
        // Form values are URL-encoded, so the space in "x y" arrives as "+" and the pairs are
        // joined with "&".
        assertEquals("a=1&b=x+y", echo.getString("body"));
        assertEquals("t1", echo.getString("token"));
        // The JDK server normalises header names to a capital first letter and lower case after
        // it, so the client sees "Content-type".
        assertEquals("application/json", response.headers.getString("Content-type"));
    }

    @Test
    public void sendsJsonBody() throws Exception {
        Response response = run(param("{url:'" + base + "/echo', method:'put', data:{body:{k:2}}}"));
        JSONObject echo = new JSONObject(response.content);
        assertEquals("PUT", echo.getString("method"));
        assertEquals("{\"k\":2}", echo.getString("body"));
        // startsWith lets the client append a charset parameter to the type.
        assertTrue(echo.getString("type").startsWith("application/json"));
    }

    @Test
    public void closedPortIsConnectionError() throws Exception {
        int port;
        // The socket is bound only to learn a free port and is closed again, so connecting to that
        // port is refused; the test expects error code 2 and status 0, since no response arrived.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Response response = run(param("{url:'http://127.0.0.1:" + port + "/'}"));
        assertFalse(response.success());
        assertEquals(2, response.errorCode);
        assertEquals(0, response.statusCode);
    }

    @Test
    public void timeoutIsError5() throws Exception {
        Response response = run(param("{url:'" + base + "/slow', timeout:1}"));
        assertEquals(5, response.errorCode);
    }

    @Test
    public void downloadsWithProgress() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        RequestParam param = param("{url:'" + base + "/file.bin'}");
        // In download mode the file is saved under the default save path with the name taken from
        // the URL, here dir/file.bin, and the content carries savePath.
        param.setAsDownloadRequest(true);
        param.setDefaultSavePath(dir.getPath());
        List<Integer> progress = new ArrayList<>();
        BlockingQueue<Response> result = new ArrayBlockingQueue<>(1);
        HttpClient.instance().execute(param, new ProgressListener() {
            @Override
            public void onProgress(int percent, JSONObject data) {
                progress.add(percent);
            }

            @Override
            public void onResult(Response response) {
                result.add(response);
            }
        });
        Response response = result.poll(10, TimeUnit.SECONDS);
        assertTrue(response.success());
        File saved = new File(new JSONObject(response.content).getString("savePath"));
        assertEquals(new File(dir, "file.bin"), saved);
        assertEquals(100000, saved.length());
        // The last progress report must be 100 once the whole file is written.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void eventSourceDeliversFieldsInPlace() throws Exception {
        HttpEventSource source = new HttpEventSource(base + "/events");
        BlockingQueue<ChunkData> chunks = new ArrayBlockingQueue<>(4);
        CountDownLatch done = new CountDownLatch(1);
        source.addCallback(new RequestCallback() {
            @Override
            public void onEventSourceData(ChunkData data) {
                chunks.add(data);
            }

            @Override
            public void onFinish(HttpResult result) {
                done.countDown();
            }
        });
        HttpClient.instance().request(source);
        // onFinish is taken to come after every chunk, so once the latch opens the chunk is polled
        // without waiting.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ChunkData chunk = chunks.poll();
        // Values keep the space after the colon, and the two data lines are joined with "\n"; this
        // is what "in place" checks.
        assertEquals(" 7", chunk.id);
        assertEquals(" tick", chunk.event);
        assertEquals(" one\n two", chunk.data);
    }

    @Test
    public void eventSourceTakesCrlfLines() throws Exception {
        HttpEventSource source = new HttpEventSource(base + "/crlf");
        BlockingQueue<ChunkData> chunks = new ArrayBlockingQueue<>(4);
        source.addCallback(new RequestCallback() {
            @Override
            public void onEventSourceData(ChunkData data) {
                chunks.add(data);
            }

            @Override
            public void onFinish(HttpResult result) {
            }
        });
        HttpClient.instance().request(source);
        // No latch here, so poll itself waits up to 10 s for the first chunk.
        ChunkData chunk = chunks.poll(10, TimeUnit.SECONDS);
        // The same values as the LF test show that each line's trailing carriage return was
        // removed.
        assertEquals(" tick", chunk.event);
        assertEquals(" one\n two", chunk.data);
    }
}
