/*
 * Reads the orientation tag of an image file once and keeps it as degrees converted by
 * BitmapRotator.degreesOf. Read failures reach the caller as IOException.
 */
package com.evdavex.stable.image2;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * The EXIF orientation of a JPEG file, in degrees.
 */
final class ExifData {
    private final int orientation;

    private ExifData(int orientation) {
        this.orientation = orientation;
    }

    static ExifData read(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A file without the tag reads as ORIENTATION_NORMAL instead of failing.
        int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return new ExifData(BitmapRotator.degreesOf(tag));
    }

    int getOrientation() {
        return orientation;
    }
}
