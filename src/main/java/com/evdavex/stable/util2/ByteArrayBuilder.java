/*
 * Collects byte slices into a growing buffer. length counts the valid prefix, and toByteArray
 * copies exactly that prefix into a new array, so later appends leave earlier results untouched.
 */
package com.evdavex.stable.util2;

public final class ByteArrayBuilder {
    private byte[] buffer;
    private int length;

    public ByteArrayBuilder(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.buffer = new byte[capacity];
    }

    public void append(final byte[] b, int off, int len) {
        // A null source is silently ignored, whereas bad offsets throw.
        if (b == null) {
            return;
        }
        // The (off + len) < 0 test catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0)
                || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        int newLength = this.length + len;
        if (newLength > this.buffer.length) {
            grow(newLength);
        }
        System.arraycopy(b, off, this.buffer, this.length, len);
        this.length = newLength;
    }

    private void grow(int newlen) {
        // Capacity at least doubles, which keeps repeated appends linear overall. From capacity 0,
        // doubling stays 0, so newlen is used.
        byte[] newBuffer = new byte[Math.max(this.buffer.length << 1, newlen)];
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
        this.buffer = newBuffer;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[this.length];
        if (this.length > 0) {
            System.arraycopy(this.buffer, 0, b, 0, this.length);
        }
        return b;
    }
}
