/*
 * Turns fetched bytes into a bitmap for an image request, letting BitmapUtils handle sizing and
 * applying the EXIF rotation read from the same bytes.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;

/**
 * Decodes fetched bytes to the size and config the request asks for, turned upright.
 */
final class BitmapDecoder {
    static Bitmap decode(byte[] data, ImageType type, ImageRequest request) {
        // Null or empty data gives null before any decoding starts.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapUtils.decodeBytes(data, BitmapRotator.fromBytes(data), request);
    }
}
