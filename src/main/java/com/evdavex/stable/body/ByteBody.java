/*
 * Serves an in-memory byte array as a body. The length comes from the array, each getContent makes
 * a new stream over the same array, and getBytes hands back the array itself.
 */
package com.evdavex.stable.body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A body held in memory.
 */
public class ByteBody extends ResponseBody {
    private final byte[] bytes;

    public ByteBody(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.setContentType(contentType);
        // A null array throws here, so a ByteBody always has a known length.
        this.setContentLength(bytes.length);
    }

    @Override
    public InputStream getContent() {
        // A new stream on every call, so the body can be read more than once.
        return new ByteArrayInputStream(this.bytes);
    }

    @Override
    public byte[] getBytes() {
        return this.bytes;
    }
}
