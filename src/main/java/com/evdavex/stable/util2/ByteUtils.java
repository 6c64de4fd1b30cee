package com.evdavex.stable.util2;

public final class ByteUtils {
    public static byte[] decodeText(final String data, final int flags) {
        // Thin wrappers; the flags are passed through to ByteCodec unchanged.
        return ByteCodec.decode(data, flags);
    }

    public static byte[] decodeBytes(final byte[] data, final int flags) {
        return ByteCodec.decode(data, flags);
    }

    public static String encodeBytes(byte[] data, final int flags) {
        return ByteCodec.encodeToString(data, flags);
    }
}
