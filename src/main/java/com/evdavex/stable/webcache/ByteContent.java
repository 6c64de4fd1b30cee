/*
 * Cache entry wrapping raw bytes. The text is decoded once, on first request, with the platform
 * default charset; null bytes give null text and a length of 0.
 */
package com.evdavex.stable.webcache;

final class ByteContent {

    ByteContent(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getText() {
        if (text == null && bytes != null) {
            text = new String(bytes);
        }
        return text;
    }

    public int length() {
        return bytes != null ? bytes.length : 0;
    }

    @Override
    public String toString() {
        return getText();
    }

    private String text;
    private byte[] bytes;
}
