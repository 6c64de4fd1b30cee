/*
 * Executes one NetRequest over HttpURLConnection and returns a RawResponse with the status, body
 * bytes, case-insensitive headers and elapsed time. performRequest works in a fixed order: it
 * rewrites the URL, opens the connection, sets the request headers, then sends the method and body
 * through setMethodAndBody. Upload progress is reported through ProgressOutputStream. After that
 * it reads the response headers, storing any Set-Cookie values, and then the body. The request may
 * read the stream itself in handleResponse; otherwise readBody buffers it fully, unzipping gzip
 * and reporting throttled download progress. The body and connection are released in finally
 * blocks, even when reading fails.
 */
package com.evdavex.stable.toolbox;

import android.os.SystemClock;

import com.evdavex.stable.error2.ExpiredException;
import com.evdavex.stable.net.CookieStorage;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetRequest;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.network.HttpResponse;
import com.evdavex.stable.network.StreamBody;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Runs one request over HttpURLConnection: rewrites its URL, adds headers and cookies, sends the
 * body with upload progress and reads the answer (or lets the request read it, see
 * NetRequest.handleResponse) with download progress.
 */
public class UrlConnectionStack {
    /**
     * Gives the URL to open for a request URL; null blocks the request.
     */
    public interface Rewriter {
        String rewriteUrl(String originalUrl);
    }

    /**
     * The minimum gap between two progress callbacks, for both upload and download; the final
     * count is reported regardless of the gap.
     */
    private static final long PROGRESS_GAP_MS = 300;
    private final Rewriter rewriter;
    private final CookieStorage cookieStorage;
    /**
     * Mutable and unsynchronized; QueueFactory sets it when it builds a queue. A null or empty
     * value means no User-Agent is added.
     */
    private String userAgent;

    public UrlConnectionStack(Rewriter rewriter, CookieStorage cookieStorage) {
        this.rewriter = rewriter;
        this.cookieStorage = cookieStorage;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Throws IOException when the rewriter returns null or no status code can be read. Throws
     * NetError when the request refuses to send its body. readBody throws ExpiredException when
     * the request is canceled during the download.
     */
    public RawResponse performRequest(NetRequest<?> request) throws IOException, NetError {
        // Called before the rewrite, so it runs even for a URL that the rewriter then blocks.
        request.onCreated();
        String url = request.getUrl();
        if (this.rewriter != null) {
            String rewritten = this.rewriter.rewriteUrl(url);
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        // Timing starts before the connection opens, so the returned duration covers connecting,
        // uploading and downloading.
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = this.openConnection(new URL(url), request);
        try {
            // The request's own headers are set first. The User-Agent and Cookie below are added
            // only when the request lacks them, so the request's own values win.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (this.userAgent != null && this.userAgent.length() > 0 && !request.containsHeader("User-Agent")) {
                connection.setRequestProperty("User-Agent", this.userAgent);
            }
            // Cookies are looked up by the rewritten URL, not by the request's original one.
            if (this.cookieStorage != null && !request.containsHeader("Cookie")) {
                String cookie = this.cookieStorage.getCookie(url);
                if (cookie != null && cookie.length() > 0) {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
            // This must follow every setRequestProperty call, because writing the body connects,
            // and headers can no longer be set after that.
            this.setMethodAndBody(connection, request);
            // Sends the request if it has not been sent yet and reads the status line. Redirects
            // have already been followed by this point.
            int status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            request.onOpened();
            // A case-insensitive map, so callers find "content-type" and "Content-Type" alike; a
            // later field whose name differs only in case overwrites an earlier one.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            HttpResponse response = new HttpResponse(status, url);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, and that entry is
                // skipped here.
                if (field.getKey() == null || field.getValue() == null) {
                    continue;
                }
                // Each Set-Cookie value is stored separately, against the rewritten URL, before
                // the values are joined for the header map.
                if ("Set-Cookie".equalsIgnoreCase(field.getKey()) && this.cookieStorage != null) {
                    for (String value : field.getValue()) {
                        this.cookieStorage.setCookie(url, value);
                    }
                }
                String value = join(field.getValue());
                headers.put(field.getKey(), value);
                // HttpResponse receives the canonical name, for example "content-TYPE" becomes
                // "Content-Type".
                response.putHeader(canonical(field.getKey()), value);
            }
            InputStream in = null;
            // No body is read for HEAD, 204, 304 or any 1xx status; in that case in stays null and
            // the result carries an empty array.
            if (request.getMethod() != NetRequest.Method.HEAD && status != 204 && status != 304 && !(status >= 100 && status < 200)) {
                // getInputStream throws for error statuses such as 4xx and 5xx, and the error
                // stream then supplies the body; that stream may itself be null.
                try {
                    in = connection.getInputStream();
                } catch (IOException e) {
                    in = connection.getErrorStream();
                }
            }
            // Only readBody unwraps gzip, so a request reading the stream in handleResponse gets
            // it without that decoding. The length is -1 when the server did not send one.
            StreamBody body = new StreamBody();
            body.setStream(in);
            body.setContentType(connection.getContentType());
            body.setContentEncoding(connection.getContentEncoding());
            body.setContentLength(connection.getContentLengthLong());
            response.setBody(body);
            try {
                // handleResponse is offered only a non-null stream. Returning true means the
                // request read the answer itself, so no bytes are buffered here.
                if (in != null && request.handleResponse(response)) {
                    // The request may have set the status it read the answer as.
                    return new RawResponse(response.getStatusCode(), new byte[0], headers, false, SystemClock.elapsedRealtime() - start);
                }
                // A null stream, whether from the cases above or from a missing error stream,
                // yields an empty array.
                byte[] data = in != null ? this.readBody(request, body) : new byte[0];
                // The fourth argument is true only for status 304.
                return new RawResponse(status, data, headers, status == 304, SystemClock.elapsedRealtime() - start);
            } finally {
                // Runs after either return path and before the connection is disconnected.
                body.release();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * setUseCaches(false) keeps HttpURLConnection's own cache out of the exchange.
     */
    private HttpURLConnection openConnection(URL url, NetRequest<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getReadTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // HttpURLConnection follows redirects automatically, but not from one protocol to another,
        // such as http to https.
        connection.setInstanceFollowRedirects(true);
        SSLSocketFactory factory;
        // A per-request SSLSocketFactory is applied only to HTTPS connections; otherwise the
        // platform default stays.
        if (connection instanceof HttpsURLConnection && (factory = request.getSslSocketFactory()) != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
        }
        return connection;
    }

    /**
     * HEAD, OPTIONS and TRACE return without a body, as does GET, which is also used for any
     * unknown method. POST, PUT, DELETE and PATCH send a body unless the request is empty.
     */
    private void setMethodAndBody(HttpURLConnection connection, NetRequest<?> request) throws IOException, NetError {
        switch (request.getMethod()) {
            case NetRequest.Method.POST:
                connection.setRequestMethod("POST");
                break;
            case NetRequest.Method.PUT:
                connection.setRequestMethod("PUT");
                break;
            case NetRequest.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case NetRequest.Method.HEAD:
                connection.setRequestMethod("HEAD");
                return;
            case NetRequest.Method.OPTIONS:
                connection.setRequestMethod("OPTIONS");
                return;
            case NetRequest.Method.TRACE:
                connection.setRequestMethod("TRACE");
                return;
            case NetRequest.Method.PATCH:
                // HttpURLConnection knows no PATCH: it goes as POST with the override header.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
                break;
            default:
                connection.setRequestMethod("GET");
                return;
        }
        // An empty request sends no Content-Type and opens no output stream.
        if (request.isEmpty()) {
            return;
        }
        if (!request.checkBodySafe()) {
            throw new NetError("request body can't be sent");
        }
        // setDoOutput and the streaming mode must both be set before getOutputStream connects.
        connection.setDoOutput(true);
        if (!request.containsHeader("Content-Type")) {
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
        }
        long length = request.getContentLength();
        // A known length streams without buffering. A length of 0 or less uses chunked transfer
        // with the default chunk size, so even a real zero-length body goes chunked.
        if (length > 0) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }
        // Upload progress is reported against the same length, so its total is 0 or negative when
        // the length is unknown.
        OutputStream out = new ProgressOutputStream(connection.getOutputStream(), request, length);
        try {
            request.writeTo(out);
            out.flush();
        } finally {
            // Closing sends the final upload progress report, even when writeTo throws.
            out.close();
        }
    }

    /**
     * Copies the whole body into memory in 8 KB reads, checking for cancellation after each read.
     */
    private byte[] readBody(NetRequest<?> request, StreamBody body) throws IOException, NetError {
        InputStream in = body.getContent();
        if ("gzip".equalsIgnoreCase(body.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        long total = body.getContentLength();
        // The initial capacity is the reported length when it fits an int, and 1024 otherwise. For
        // example, Content-Length 5000 gives 5000 and an unknown length (-1) gives 1024. For gzip
        // the length is the compressed size, so the buffer grows past it.
        ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 && total < Integer.MAX_VALUE ? (int) total : 1024);
        byte[] buffer = new byte[8192];
        long current = 0;
        long last = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Cancellation is checked only after a read returns, so a blocked read waits for its
            // read timeout first.
            if (request.isCanceled()) {
                throw new ExpiredException();
            }
            out.write(buffer, 0, read);
            current += read;
            long now = SystemClock.uptimeMillis();
            // Because last starts at 0, the first chunk normally reports at once; later chunks
            // report at most once per PROGRESS_GAP_MS.
            if (now - last >= PROGRESS_GAP_MS) {
                last = now;
                request.notifyProgress(total, current);
            }
        }
        // A final report with the complete count, sent even when the last throttled report was
        // skipped.
        request.notifyProgress(total, current);
        return out.toByteArray();
    }

    /**
     * The header name as HttpResponse looks it up: each dash-separated word capitalized.
     */
    private static String canonical(String name) {
        StringBuilder canonical = new StringBuilder(name.length());
        boolean start = true;
        for (char c : name.toCharArray()) {
            canonical.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only a dash starts a new word, so "x-request-id" becomes "X-Request-Id" and "ETAG"
            // becomes "Etag".
            start = c == '-';
        }
        return canonical.toString();
    }

    /**
     * Several values of one field are joined with ", ", so ["a", "b"] gives "a, b"; a single value
     * is returned as it is.
     */
    private static String join(List<String> values) {
        if (values.size() == 1) {
            return values.get(0);
        }
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(value);
        }
        return joined.toString();
    }

    /**
     * Reports the bytes written, at most once per PROGRESS_GAP_MS and once at the end.
     */
    private static class ProgressOutputStream extends FilterOutputStream {
        private final NetRequest<?> request;
        private final long total;
        /**
         * Counts the bytes passed to write so far. last holds the uptime of the previous report
         * and starts at 0.
         */
        private long current;
        private long last;

        ProgressOutputStream(OutputStream out, NetRequest<?> request, long total) {
            super(out);
            this.request = request;
            this.total = total;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Bytes are written before they are counted, so a write that throws is not counted.
            this.out.write(buffer, offset, length);
            this.current += length;
            long now = SystemClock.uptimeMillis();
            if (now - this.last >= PROGRESS_GAP_MS) {
                this.last = now;
                this.request.notifyProgress(this.total, this.current);
            }
        }

        @Override
        public void write(int b) throws IOException {
            // A single byte goes through the array path, so it is counted and throttled like the
            // others.
            this.write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void close() throws IOException {
            // The report comes before super.close, so the final count is sent even if closing the
            // underlying stream throws.
            this.request.notifyProgress(this.total, this.current);
            super.close();
        }
    }
}
