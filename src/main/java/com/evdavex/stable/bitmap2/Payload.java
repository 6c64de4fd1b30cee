/*
 * Pairs a label with bytes; isEmpty treats a null array like an empty one.
 */
package com.evdavex.stable.bitmap2;

public class Payload {
    public String label;
    public byte[] data;

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
