/*
 * Holds a rotation in degrees, read from EXIF or given directly, and applies it to a decoded
 * bitmap with a rotating Matrix.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;

/**
 * Turns a decoded bitmap upright by the rotation its EXIF data gives.
 */
public class BitmapRotator {
    private final int degrees;

    public BitmapRotator(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Reads the rotation from the EXIF block of JPEG bytes; other data gives 0.
     */
    public static BitmapRotator fromBytes(byte[] data) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            degrees = degreesOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (Exception e) {
            degrees = 0;
        }
        return new BitmapRotator(degrees);
    }

    static int degreesOf(int exifOrientation) {
        // Only the three rotation values turn the bitmap; mirrored and other orientations give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns the bitmap itself when there is nothing to turn; otherwise a rotated copy, and the
     * source is recycled.
     */
    public Bitmap apply(Bitmap bitmap) {
        // The remainder test also treats 360 and -360 as no turn.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return its own input; the source is recycled only when a new bitmap was
        // made, and callers must use the returned bitmap from then on.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
