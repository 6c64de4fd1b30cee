/*
 * Ties three image MIME types to an Android Bitmap compression format and a default quality for
 * Bitmap.compress. fromMimeType maps a type string to its constant and falls back to PNG.
 */
package com.evdavex.stable.codec;

import android.graphics.Bitmap;

public enum ImageFormat {
    PNG("image/png", Bitmap.CompressFormat.PNG, 100),
    JPEG("image/jpeg", Bitmap.CompressFormat.JPEG, 92),
    WEBP("image/webp", Bitmap.CompressFormat.WEBP, 80);

    private final String mimeType;
    private final Bitmap.CompressFormat format;
    private final int quality;

    public static final  ImageFormat fromMimeType(String type) {
        // The match is exact and case-sensitive; null or any unlisted type returns PNG, whose
        // lossless compression ignores quality.
        for (ImageFormat format : values()) {
            if (format.getMimeType().equals(type)) {
                return format;
            }
        }
        return PNG;
    }

    ImageFormat(String mimeType, Bitmap.CompressFormat format, int quality) {
        this.mimeType = mimeType;
        this.format = format;
        this.quality = quality;
    }

    public final Bitmap.CompressFormat getFormat() {
        return format;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final int getQuality() {
        return quality;
    }
}
