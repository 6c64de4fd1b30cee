/*
 * Opens a server-sent-events request and turns its text/event-stream body into callback events.
 * onCreated sets the stream headers and reports creation, and handleResponse checks the content
 * type. handleEventStream then reads blocks separated by blank lines through readEvent, which
 * parses data, event, retry and id lines into a SourceEvent; each block with content is passed on
 * as an EventChunk. Reading stops on cancellation or end of stream, and performIOException sorts
 * I/O failures into close or error events. When built with Params, the request body, its type and
 * its length come lazily from the Params entity.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.net.NetLog;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.network.EventChunk;
import com.evdavex.stable.network.HttpResponse;
import com.evdavex.stable.network.NetworkResult;
import com.evdavex.stable.error2.AuthException;
import com.evdavex.stable.error2.ExpiredException;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.body.ResponseBody;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.SocketException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Request that reads a text/event-stream response and delivers each parsed
 * event to the callback until the stream ends or the request is canceled.
 */
public class HttpEventSource extends Request {
    /**
     * Holds one parsed event block; eventType defaults to "message" and retry to -1 when the block
     * has no such field.
     */
    private static class SourceEvent {
        /**
         * Shared sentinel whose end flag tells the read loop that the stream has ended; it carries
         * no data.
         */
        static SourceEvent EMPTY = new SourceEvent(true);
        private StringBuffer dataBuffer;
        String eventType = "message";
        String lastEventId;
        int retry = -1;
        final boolean end;

        SourceEvent() {
            this(false);
        }

        SourceEvent(boolean end) {
            this.end = end;
        }

        /**
         * Joins successive data lines with '\n', with no separator before the first: lines
         * "data:a" and "data:b" give "a\nb".
         */
        private StringBuffer prepareBuffer() {
            if (dataBuffer != null) {
                dataBuffer.append('\n');
            } else {
                dataBuffer = new StringBuffer();
            }
            return dataBuffer;
        }

        final void appendData(String data) {
            prepareBuffer().append(data);
        }

        final String getData() {
            return dataBuffer != null ? dataBuffer.toString() : "";
        }

        final boolean takeEnd() {
            return end;
        }

        /**
         * A block counts only if it has non-empty data or a type other than "message"; a block
         * holding just "id:5" is never delivered.
         */
        final boolean valid() {
            return (dataBuffer != null && dataBuffer.length() > 0) || !"message".equals(eventType);
        }
    }

    private ResponseBody entity;
    private Params params;

    public HttpEventSource(String url) {
        super(0, url);
    }

    @Override
    protected void deliverResponse(RawResponse response) {
        NetLog.debug("deliverResponse", response);
        // The NetworkResult is built only when a callback is present, but the raw response is
        // handed on in every case.
        if (hasCallback()) {
            NetworkResult result = new NetworkResult(response.statusCode);
            result.headers = response.headers;
            result.data = response.getBody(getCharset());
            performFinish(result);
        }
        performNetworkResponse(response);
    }

    public HttpEventSource(String url, Params params) {
        super(1, url);
        this.params = params;

        if (params.getAdditionalHeaders() != null) {
            addHeader(params.getAdditionalHeaders());
        }
    }

    /**
     * Fetches the entity from params on first use and retries on later calls while it is still
     * null; every body accessor calls this first.
     */
    private void checkEntity() {
        if (entity == null) {
            entity = params.getHttpEntity();
        }
    }

    private void handleEventStream(HttpResponse response) throws IOException {
        ResponseBody entity = response.getBody();
        InputStream ins = entity.getContent();
        if (ins == null) {
            throw new IOException("HTTP entity is empty");
        }

        String encoding = entity.getContentEncoding();

        // Handle the gzip decompressing.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
            ins = new GZIPInputStream(ins, 4096);
        }

        // InputStreamReader without a charset argument decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

        try {
            SourceEvent event;
            // Each pass reads one whole block, so cancellation is only noticed between blocks,
            // after readEvent has seen a blank line or end of stream.
            for (; !isCanceled();) {
                event = readEvent(reader);
                if (event == null) { // No lines to parse.
                    continue;
                }

                // Receive the end flag.
                if (event.takeEnd()) {
                    return;
                }

                if (event.valid()) {
                    performEventData(event);
                }
            }
        } catch (IOException ioe) {
            performIOException(response.getStatusCode(), ioe);
        } finally {
            // Both the reader and the underlying stream are closed on every exit: end of stream,
            // cancellation or exception.
            FileUtils.closeQuietly(reader);
            FileUtils.closeQuietly(ins);
        }
    }

    private void performEventData(SourceEvent event) {
        performEventChunked(new EventChunk(event.lastEventId, event.eventType, event.getData(),
                event.retry));
    }

    private void performIOException(int status, IOException ioe) {
        // EOF and socket messages containing "closed" count as a normal close; other socket
        // failures become errors with status 0, and any other IOException is reported as a close.
        if (ioe instanceof EOFException) {
            performEventClose();
        } else if (ioe instanceof SocketException) {
            String message = ioe.getMessage();
            if (message != null) {
                if (message.contains("closed")) {
                    performEventClose();
                } else if (message.contains("abort") || message.contains("reset")) {
                    // Connection aborted or reset.
                    performEventError(status, 0, message);
                } else {
                    performEventError(status, 0, message);
                }
            } else {
                performEventError(status, 0, ioe.toString());
            }
        } else {
            performEventClose();
        }
    }

    /**
     * Collects characters until two consecutive line breaks; a "\r\n" pair counts as one line
     * break, and every line break is stored as '\n'.
     */
    private SourceEvent readEvent(Reader in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        boolean newline = false;
        boolean end = false;
        boolean lastCr = false;
        int c;
        for (;;) {
            c = in.read();
            // At end of stream, any partly read block is dropped and the end sentinel is returned.
            if (c == -1) { // End of stream.
                end = true;
                break;
            }
            if (c == '\n' && lastCr) { // Second half of "\r\n".
                lastCr = false;
                continue;
            }
            // A lone '\r' is turned into '\n', so "\r", "\n" and "\r\n" all end a line the same
            // way.
            lastCr = c == '\r';
            if (lastCr) {
                c = '\n';
            }
            if (c != '\n' && c != '\r') { // \n or \r
                newline = false;
            } else {
                // The second break is not appended, so a block such as "data:x" followed by a
                // blank line leaves the buffer as "data:x\n".
                if (newline) { // Blank line ends the event.
                    break;
                }
                newline = true;
            }
            buffer.append((char) c);
        }

        if (end) {
            return SourceEvent.EMPTY;
        }

        // String.split drops trailing empty strings, so a buffer of just "\n" (a blank line before
        // any field) yields no elements and null is returned.
        String[] response = buffer.toString().split("\n");
        if (response.length == 0) {
            return null;
        }

        SourceEvent event = new SourceEvent();
        for (int i = 0; i < response.length; i++) {
            String line = response[i];
            // The value keeps any space after the colon, so "data: hi" stores " hi". Lines with
            // other prefixes, such as ":" comments, are ignored, and a later event, retry or id
            // line overwrites an earlier one.
            if (line.startsWith("data:")) {
                event.appendData(line.substring(5));
            } else if (line.startsWith("event:")) {
                event.eventType = line.substring(6);
            } else if (line.startsWith("retry:")) {
                event.retry = StringUtils.parseInt(line.substring(6));
            } else if (line.startsWith("id:")) {
                event.lastEventId = line.substring(3);
            }
        }
        return event;
    }
    
    @Override
    public boolean checkBodySafe() throws AuthException {
        // Without params there is no body to check, so it reports true.
        return params != null ? params.contentSafe() : true;
    }

    @Override
    public byte[] getBody() throws AuthException {
        checkEntity();
        return entity != null ? entity.getBytes() : null;
    }

    @Override
    public String getBodyContentType() {
        checkEntity();
        return entity != null ? entity.getContentType() : super.getBodyContentType();
    }

    @Override
    public long getContentLength() {
        checkEntity();
        return entity != null ? entity.getContentLength() : 0;
    }

    @Override
    public Map<String, Object> getPostData() {
        return params != null ? params.serialize() : super.getPostData();
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException, NetError {
        int status = response.getStatusCode();
        String contentType = response.getContentType();
        // The content type is matched as a substring, so "text/event-stream; charset=utf-8"
        // passes; a mismatch is reported as an event error and still returns true.
        if (contentType == null || contentType.indexOf("text/event-stream") < 0) {
            performEventError(status, 0, "type error. expected content-type to be '"
                    + "text/event-stream" + "', actual: " + contentType);
            return true;
        }
        handleEventStream(response);
        return true;
    }

    @Override
    public boolean isEmpty() throws AuthException {
        checkEntity();
        return entity == null;
    }

    @Override
    public void onCreated() {
        // Headers are adjusted before the create event, so the listener sees a fully configured
        // request; a gzip-encoded body is still unwrapped in handleEventStream even though
        // Accept-Encoding is removed here.
        addHeader("Accept", "text/event-stream");
        removeHeader("Accept-Encoding"); // No compression
        setReadTimeout(0);
        performEventCreate();
    }

    @Override
    public void onOpened() {
        performEventOpen();
    }

    @Override
    protected NetResponse<RawResponse> parseNetworkResponse(RawResponse response) {
        // A response that arrives after cancellation becomes an ExpiredException error instead of
        // being delivered.
        if (!isCanceled()) {
            return NetResponse.success(response, null);
        }
        return NetResponse.error(new ExpiredException());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, AuthException {
        checkEntity();
        if (entity != null) {
            entity.writeTo(out);
        }
    }
}
