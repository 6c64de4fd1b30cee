/*
 * Base for request and answer bodies. Subclasses supply getContent, and this class keeps the type,
 * encoding and length. It copies content out through writeTo, which getBytes uses to collect the
 * whole body in memory.
 */
package com.evdavex.stable.body;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body of a request or an answer, read from getContent, with its type, encoding and length
 * (-1 when unknown).
 */
public abstract class ResponseBody {
    private String contentType;
    private String contentEncoding;
    /**
     * Stays -1 unless a subclass or caller sets a length, as ByteBody and MultipartBody do in
     * their constructors.
     */
    private long contentLength = -1;

    public abstract InputStream getContent() throws IOException;

    /**
     * Does nothing here; subclasses that hold resources can override it.
     */
    public void release() {
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentEncoding() {
        return this.contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * The whole body; null when it can't be read.
     */
    public byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // An IOException from getContent or the copy gives null. A null content stream writes
            // nothing and gives an empty array, not null.
            this.writeTo(out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    public void writeTo(OutputStream out) throws IOException {
        InputStream in = this.getContent();
        // A null stream counts as an empty body.
        if (in == null) {
            return;
        }
        try {
            // Copies in 8 KB chunks. The input is closed even if a write fails; the output stays
            // open for the caller.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
