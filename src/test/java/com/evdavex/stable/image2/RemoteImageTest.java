/*
 * Starts a JDK HttpServer on a free local port with one route serving a PNG and one answering 308
 * with a relative Location. It then asks the BitmapFetcher singleton for five URLs at once and
 * loops, idling Robolectric's main looper, until every callback has answered. It checks the
 * decoded widths, the error code for the path with no route, and that an already fetched URL is
 * returned by getBitmap.
 */
package com.evdavex.stable.image2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evdavex.stable.appcontext.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote images from a server on 127.0.0.1, started together, are fetched and decoded (a missing
 * one fails on its own answer, a moved one follows its relative Location) and then served from
 * memory.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageTest {

    @Test
    public void loadsRemoteImagesTogetherAndCachesThem() throws Exception {
        // AppContext is set up with the test application before any fetch is made.
        AppContext.initialize(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 bitmap encoded as PNG; the width 40 is what every successful result is
        // checked against.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/moved.png", exchange -> {
            // The relative Location resolves against the server's base, and its query ?4 makes the
            // followed URL differ from the three asked for directly; -1 sends no body.
            exchange.getResponseHeaders().add("Location", "/a.png?4");
            exchange.sendResponseHeaders(308, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Keyed by the requested URL, each entry holds either an ImageResult or an ImageError.
            final Map<String, Object> answers = new ConcurrentHashMap<>();
            // The queries ?1, ?2 and ?3 make three distinct URLs for one path; none.png has no
            // route, so the server answers it with an error.
            for (final String url : new String[] {base + "/a.png?1", base + "/a.png?2", base + "/a.png?3", base + "/none.png", base + "/moved.png"}) {
                BitmapFetcher.getInstance().load(ImageRequest.of(url), new FetchCallback() {
                    @Override
                    public void onGetSuccess(ImageResult image) {
                        answers.put(url, image);
                    }

                    @Override
                    public void onGetError(ImageError error) {
                        answers.put(url, error);
                    }
                });
            }
            // At most 100 rounds of 50 ms, about 5 seconds, stopping as soon as all five answers
            // are in; each round idles the main looper so callbacks posted there run.
            for (int i = 0; i < 100 && answers.size() < 5; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 1; i <= 3; i++) {
                assertEquals(40, ((ImageResult) answers.get(base + "/a.png?" + i)).getBitmap().getWidth());
            }
            assertEquals(40, ((ImageResult) answers.get(base + "/moved.png")).getBitmap().getWidth());
            // 4: the server answered with an error status (here 404).
            assertEquals(4, ((ImageError) answers.get(base + "/none.png")).code);
            // After the loads, getBitmap returns a bitmap for a fetched URL without waiting on a
            // callback.
            assertNotNull(BitmapFetcher.getInstance().getBitmap(ImageRequest.of(base + "/a.png?1")));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
