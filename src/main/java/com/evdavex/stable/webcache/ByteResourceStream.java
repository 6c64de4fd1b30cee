/*
 * Named in-memory byte stream tagged with a MIME type; toString returns a fixed string rather than
 * describing the contents.
 */
package com.evdavex.stable.webcache;

import com.evdavex.stable.util2.NamedByteArrayInputStream;

public class ByteResourceStream extends NamedByteArrayInputStream {
    public ByteResourceStream(byte[] results, String mimeType) {
        super(results,  mimeType);
    }

    @Override
    public String toString() {
        return "forbiden";
    }
}
