package com.evdavex.stable.util2;

import android.util.Base64;

public final class ByteUtils {
    public static byte[] decodeText(final String data, final int flags) {
        // Thin wrappers; the flags are passed through to Base64 unchanged.
        return Base64.decode(data, flags);
    }

    public static byte[] decodeBytes(final byte[] data, final int flags) {
        return Base64.decode(data, flags);
    }

    public static String encodeBytes(byte[] data, final int flags) {
        return Base64.encodeToString(data, flags);
    }
}
