/*
 * Byte-array input stream that also holds a name. The one-argument constructor leaves the name
 * null.
 */
package com.evdavex.stable.util2;

import java.io.ByteArrayInputStream;

public class NamedByteArrayInputStream extends ByteArrayInputStream {
    private String name;

    public NamedByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    public NamedByteArrayInputStream(byte[] buf, String name) {
        super(buf);
        this.name = name;
    }
}
