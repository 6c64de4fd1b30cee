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
import java.util.concurrent.atomic.AtomicReference;

/** A remote image from a server on 127.0.0.1 is fetched, decoded and then served from memory. */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageTest {

    @Test
    public void loadsARemoteImageAndCachesIt() throws Exception {
        AppContext.initialize(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ImageRequest request = ImageRequest.of("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            final AtomicReference<Object> answer = new AtomicReference<>();
            BitmapFetcher.getInstance().load(request, new FetchCallback() {
                @Override
                public void onGetSuccess(ImageResult image) {
                    answer.set(image);
                }

                @Override
                public void onGetError(ImageError error) {
                    answer.set(error);
                }
            });
            for (int i = 0; i < 100 && answer.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ImageResult result = (ImageResult) answer.get();
            assertEquals(40, result.getBitmap().getWidth());
            assertNotNull(BitmapFetcher.getInstance().getBitmap(ImageRequest.of(request.url)));
        } finally {
            server.stop(0);
        }
    }
}
