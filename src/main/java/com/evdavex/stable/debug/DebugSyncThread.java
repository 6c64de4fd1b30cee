/*
 * A worker thread that downloads a list of scripts one after another, each from baseUrl plus a
 * remote path, and saves each one under a local loader path. It reports start, per-file progress
 * and finish through SyncListener, and each report is posted to the DebugClient handler with its
 * own delay. urls, baseUrl, listener and delayMillis are plain fields that run() reads, so they
 * should be set before start().
 */
package com.evdavex.stable.debug;

import com.evdavex.stable.util2.ThreadNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DebugSyncThread extends Thread {

    /**
     * A null list is treated as empty, and run then reports a total of 0.
     */
    private List<String> urls;
    private String baseUrl;
    /**
     * Not a wait inside this thread: the value is only handed to handler.saveTimestamp when the
     * sync finishes.
     */
    private long delayMillis;
    private final DebugClient handler;
    private SyncListener listener;

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public DebugSyncThread(DebugClient handler) {
        super("Evdavex-DebugSyncThread-" + ThreadNames.nextId());
        // The null check follows super() because Java requires the superclass constructor call to
        // come first.
        if (handler == null) {
            throw new RuntimeException("param can not be null or empty!");
        }
        this.handler = handler;
    }

    /**
     * Downloads one script from the base url and saves it locally; returns the size, or -1 on failure.
     */
    private long downloadUrl(String url) {
        long now = System.currentTimeMillis();
        // Index 0 is the remote path, appended to baseUrl exactly as given, and index 1 is the
        // local target passed to saveStream.
        String[] scripts = Utils.toScriptPaths(url);
        HttpURLConnection urlConnection = null;
        long size = -1;
        try {
            urlConnection = (HttpURLConnection) new URL(baseUrl + scripts[0])
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000); //连接超时 单位毫秒
            urlConnection.setReadTimeout(5000); //设置读取超时 单位毫秒
            urlConnection.setDoInput(true);
            int response = urlConnection.getResponseCode();
            // Only a 200 response saves the file. Any other status leaves size at -1, which is
            // still logged and returned.
            if (response == 200) {
                // The returned size is the Content-Length reported by the server, not a count of
                // the bytes written.
                size = saveStream(urlConnection.getInputStream(), urlConnection.getContentLength(), scripts[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When an exception is thrown, the method returns -1 without writing the timing log
            // line.
            return -1;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        long end = System.currentTimeMillis();
        Utils.logInfo(" download: " + scripts[1] + ", size: " + size + ", time: " + (end - now));
        return size;
    }

    private long saveStream(InputStream stream, long length, String target) throws IllegalStateException, IOException {
        if (length > Integer.MAX_VALUE) {
            throw new IOException(
                    "HTTP entity too large to be buffered in memory");
        }

        // An unknown length such as -1 is reported as 0, but the stream is still copied in full.
        if (length <= 0) {
            length = 0;
        }

        // Rejects any segment that is exactly "..", split on / or \. For example "a/../b.js"
        // fails, while "a..b.js" passes.
        if (target != null && hasParentSegment(target)) {
            throw new IOException("invalid target path: " + target);
        }

        File out = new File(Utils.resolveApploaderPath(target));
        File parent = out.getParentFile();
        if (!parent.exists()) parent.mkdirs();
        // false means truncate, so a file left from an earlier sync is overwritten, not appended
        // to.
        OutputStream output = new FileOutputStream(out, false);
        try {
            byte[] build = new byte[8192];
            // Copies in 8 KB chunks until read returns -1. The input stream is not closed here;
            // the caller's disconnect() ends the connection.
            for (int n; -1 != (n = stream.read(build)); ) {
                output.write(build, 0, n);
            }
            output.flush();
        } finally {
            try {
                // Errors from close are swallowed, so only a failure to write or flush reaches the
                // caller.
                output.close();
            } catch (Exception ignored) {
            }
        }

        return length;
    }

    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    private void notifyStart(final int size) {
        if (listener == null) {
            return;
        }
        // Listener calls run wherever handler.postTask executes them, with delays of 0 ms for
        // start, 16 ms for progress and 500 ms for finish.
        handler.postTask(new Runnable() {
            @Override
            public void run() {
                listener.onStart(size);
            }
        }, 0);
    }

    private void notifyProgress(final String path, final int finished, final int total) {
        if (listener == null) {
            return;
        }
        handler.postTask(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(path, finished, total);
            }
        }, 16);
    }

    private void notifyFinished() {
        if (listener == null) {
            return;
        }
        handler.postTask(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        }, 500L);
        // This line sits after the null-listener return, so the timestamp is saved only when a
        // listener is set.
        handler.saveTimestamp(delayMillis);
    }

    @Override
    public void run() {
        // With 3 urls this gives onStart(3), then onProgress(url, 1, 3) through onProgress(url, 3,
        // 3), then onFinish. Progress is reported even when a download returned -1.
        final int size = urls != null ? urls.size() : 0;
        notifyStart(size);
        for (int i = 0; i < size; i++) {
            String url = urls.get(i);
            downloadUrl(url);
            notifyProgress(url, i + 1, size);
        }
        notifyFinished();
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public interface SyncListener {
        void onStart(int total);

        void onProgress(String file, int finished, int total);

        void onFinish();
    }
}
