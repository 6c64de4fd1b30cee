/*
 * Turns image bytes and files into bitmaps or kept byte results, and builds cache keys, Base64
 * text and thumbnails. decodeFile sniffs the type with detectType, keeps animated and SVG data as
 * bytes, and otherwise decodes through BitmapRotator, which reads EXIF rotation from the same
 * bytes. Thumbnails sit in the "thumb" folder that DiskCache names beside each file, and
 * getThumbnail reuses an existing one before calling createThumbnail.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.util.Base64;

import com.evdavex.stable.svg.SvgDocument;
import com.evdavex.stable.svg.SvgParseException;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Decoding and encoding of image data: type sniffing, bitmap decode with EXIF rotation, SVG
 * drawn into a bitmap, thumbnails next to cached files, Base64 of encoded images.
 */
public final class BitmapCodec {

    public static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // The rotation is read from the same bytes that are decoded, so a rotated photo comes back
        // upright.
        return decode(data, BitmapRotator.fromBytes(data), new BitmapFactory.Options());
    }

    /**
     * A bounds-only decode (inJustDecodeBounds) fills options and returns null.
     */
    public static Bitmap decode(byte[] data, BitmapRotator rotator, BitmapFactory.Options options) {
        // A null from a bounds-only or failed decode passes through apply unchanged.
        return rotator.apply(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    /**
     * Decodes a local file (path or file:// url), turned upright; null when it is no image.
     */
    public static ImageResult decodeFile(String path) {
        // The local path only feeds the extension check in detectType, while the bytes are read
        // through the given path or url.
        String filePath = FileUtils.toLocalPath(path);
        byte[] data = FileUtils.readBytesFromPath(path);
        if (data == null) {
            return null;
        }
        ImageType type = detectType(data, filePath);
        // Encoded types are checked first, then raw ones; only the remaining types are decoded to
        // a bitmap.
        if (type.isEncodedType()) {
            return ImageResult.fromEncodedBytes(data);
        }
        if (type.isRawType()) {
            return ImageResult.fromRawBytes(data);
        }
        Bitmap bitmap = decode(data);
        return bitmap != null ? ImageResult.fromBitmap(bitmap) : null;
    }

    /**
     * Draws an SVG document into a bitmap of its size (300x150 when it gives none); null when it
     * is no SVG.
     */
    public static Bitmap decodeSvg(byte[] data) {
        try {
            SvgDocument document = SvgDocument.load(data);
            // Sizes are rounded, so 99.6 becomes 100; a zero or negative size falls back to 300 by
            // 150.
            int width = Math.round(document.getWidth());
            int height = Math.round(document.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 300, height > 0 ? height : 150,
                    Bitmap.Config.ARGB_8888);
            document.render(new Canvas(bitmap), null);
            return bitmap;
        } catch (SvgParseException e) {
            return null;
        }
    }

    public static Bitmap transform(Bitmap bitmap, int orientation) {
        // The value is used directly as degrees of rotation, so 0 or 360 returns the same bitmap.
        return new BitmapRotator(orientation).apply(bitmap);
    }

    public static String toBase64(byte[] data) {
        // NO_WRAP leaves out line breaks, so the result is one line.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Animated GIFs are kept as their bytes. */
    public static boolean isEncodedContentType(String contentType) {
        // A prefix test, so "image/gif; charset=x" also matches; the lowercasing makes it
        // case-insensitive.
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("image/gif");
    }

    /** SVG is text, not decodable by BitmapFactory: kept raw. */
    public static boolean isRawContentType(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("image/svg");
    }

    /**
     * Kind of image by its first bytes, else by the url's extension.
     */
    public static ImageType detectType(byte[] data, String url) {
        // Byte signatures are only tried on data of at least 4 bytes; they run in a fixed order
        // and the first match wins.
        if (data != null && data.length >= 4) {
            int b0 = data[0] & 0xff, b1 = data[1] & 0xff, b2 = data[2] & 0xff, b3 = data[3] & 0xff;
            if (b0 == 0xFF && b1 == 0xD8) {
                return ImageType.TYPE_ONE;
            }
            if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
                return ImageType.TYPE_TWO;
            }
            if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
                return ImageType.TYPE_FOUR;
            }
            if (b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F' && data.length >= 12 && data[8] == 'W'
                    && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
                return ImageType.TYPE_THREE;
            }
            if (b0 == 'B' && b1 == 'M') {
                return ImageType.TYPE_SIX;
            }
            // Up to 256 leading bytes are read as text with the default charset and trimmed, so
            // whitespace before the svg tag is allowed.
            String head = new String(data, 0, Math.min(data.length, 256)).trim().toLowerCase(Locale.ROOT);
            if (head.startsWith("<svg") || (head.startsWith("<?xml") && head.contains("<svg"))) {
                return ImageType.TYPE_FIVE;
            }
        }
        // Query and fragment are cut off first: "a/B.SVG?v=1" becomes "a/b.svg" and gives
        // TYPE_FIVE.
        if (url != null && url.toLowerCase(Locale.ROOT).split("[?#]")[0].endsWith(".svg")) {
            return ImageType.TYPE_FIVE;
        }
        return ImageType.TYPE_ZERO;
    }

    public static int getByteCount(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    public static String createCacheKey(String url, String spec) {
        // For example, "u.png" with spec "w=80" gives "u.png#w=80", while an empty spec gives the
        // url alone.
        return StringUtils.isEmpty(spec) ? url : url + "#" + spec;
    }

    /**
     * Writes a thumbnail of an image file into the "thumb" folder beside it (the place the disk
     * cache looks) and gives its path; null for no image.
     */
    public static String createThumbnail(String filePath, String contentType) {
        // Content kept as bytes gets no thumbnail.
        if (isEncodedContentType(contentType) || isRawContentType(contentType)) {
            return null;
        }
        File file = new File(filePath);
        File thumbFile = DiskCache.getThumbFile(file);
        Bitmap thumb = BitmapUtils.createImageThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            // Creates the "thumb" folder if it does not exist yet.
            thumbFile.getParentFile().mkdirs();
            out = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumbFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // The thumbnail is recycled on every path, since it has already been written to the
            // file or has failed.
            FileUtils.closeQuietly(out);
            thumb.recycle();
        }
    }

    /**
     * Path of the thumbnail of a local image file, made on first use.
     */
    public static String getThumbnail(String filename, String mime) {
        String path = FileUtils.toLocalPath(filename);
        // Only absolute local paths get thumbnails; a remote url gives null.
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        File thumbFile = DiskCache.getThumbFile(new File(path));
        // An existing thumbnail is returned as it is, without comparing it to the source file.
        if (thumbFile.exists()) {
            return thumbFile.getAbsolutePath();
        }
        return createThumbnail(path, mime);
    }
}
