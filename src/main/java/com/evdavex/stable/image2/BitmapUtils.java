package com.evdavex.stable.image2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapUtils {
    /**
     * Returns a downscale factor from a side limit i and a pixel budget i2, where a negative value
     * means no limit; for 4000x3000 with i2 = 196608, ceil(sqrt(12000000 / 196608)) = 8.
     */
    private static int computeScale(BitmapFactory.Options options, int i, int i2) {
        int min;
        int floor;
        double d = options.outWidth;
        double d2 = options.outHeight;
        // A negative pixel budget puts no area bound on the result, so the area scale stays at 1.
        if (i2 < 0) {
            min = 1;
        } else {
            Double.isNaN(d);
            Double.isNaN(d2);
            double d3 = i2;
            Double.isNaN(d3);
            // Dividing the area by the pixel budget and taking the square root gives the per-side
            // factor needed to fit within the budget.
            min = (int) Math.ceil(Math.sqrt((d * d2) / d3));
        }
        if (i < 0) {
            floor = 128;
        } else {
            double d4 = i;
            Double.isNaN(d);
            Double.isNaN(d4);
            // The side factor is floored on both axes and the smaller one kept, so neither side is
            // shrunk below i.
            floor = (int) Math.floor(d / d4);
            Double.isNaN(d2);
            Double.isNaN(d4);
            floor = Math.min(floor, (int) Math.floor(d2 / d4));
        }
        // The area bound wins when it needs more shrinking than the side bound allows.
        if (floor < min) {
            return min;
        }
        // With neither limit given, the image is decoded at full size.
        if (i2 < 0 && i < 0) {
            return 1;
        }
        return i < 0 ? min : floor;
    }

    // Rounds up to a power of two for small scales, to a multiple of 8 above 8.
    public static int computeSampleSize(BitmapFactory.Options options, int i, int i2) {
        int i3;
        int computeScale = computeScale(options, i, i2);
        if (computeScale > 8) {
            // A scale of 9 becomes 16 and 17 becomes 24; at 8 or below, 3 becomes 4 and 5 becomes
            // 8.
            i3 = ((computeScale + 7) / 8) * 8;
        } else {
            i3 = 1;
            while (i3 < computeScale) {
                i3 <<= 1;
            }
        }
        return i3;
    }

    /**
     * Only a dot followed by "jpg" or "jpeg", in any case, counts; a path without a dot is
     * rejected.
     */
    private static boolean isJpegPath(String path) {
        int lastIndexOf = path.lastIndexOf('.');
        if (lastIndexOf < 0) {
            return false;
        }
        String lowerCase = path.substring(lastIndexOf + 1).toLowerCase(Locale.ROOT);
        return (StringUtils.isEmpty(lowerCase) || !("jpg".equals(lowerCase) || "jpeg".equals(lowerCase))) ? false : true;
    }

    /**
     * Level 3 gives 96x96 and level 2 gives 1024x786; every other level, including 0 and negative
     * values, gives 512x384.
     */
    public static final ImageSize thumbnailSize(int level) {
        if (level == MediaStore.Images.Thumbnails.MICRO_KIND) {
            return new ImageSize(96.0f, 96.0f);
        }
        if (level == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
            return new ImageSize(1024.0f, 786.0f);
        }
        if (level == MediaStore.Images.Thumbnails.MINI_KIND || level != 0) {
            return new ImageSize(512.0f, 384.0f);
        }
        return new ImageSize(512.0f, 384.0f);
    }

    /**
     * Decodes within a pixel budget of scale and returns null if the bounds cannot be read or
     * memory runs out.
     */
    public static Bitmap decodeSampledFile(String path, int scale) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A width or height of -1 after the bounds pass means the file could not be decoded as
            // an image.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, -1, scale);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // JPEG has no alpha, so RGB_565 halves the memory per pixel without loss of
            // transparency.
            if (options.outMimeType != null && options.outMimeType.contains("jpeg")) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A thumbnail request overwrites the width and height in request with 512x384 before decoding.
     */
    public static Bitmap decodeBytes(byte[] bytes, BitmapRotator rotator, ImageRequest request) {
        Bitmap bitmap;
        if (request.useMemoryCache) {
            ImageSize size = thumbnailSize(MediaStore.Images.Thumbnails.MINI_KIND);
            request.width = (int) size.width;
            request.height = (int) size.height;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With no target size, the bytes are decoded once at full resolution in the requested
        // config.
        if (request.width == 0 && request.height == 0) {
            options.inPreferredConfig = request.config;
            bitmap = BitmapCodec.decode(bytes, rotator, options);
        } else {
            options.inJustDecodeBounds = true;
            BitmapCodec.decode(bytes, rotator, options);
            int i = options.outWidth;
            int i2 = options.outHeight;
            int resolveDimension = resolveDimension(request.width, request.height, i, i2, request.scaleType);
            // Passing width and height in swapped order resolves the height with the same aspect
            // rules.
            int resolveDimension2 = resolveDimension(request.height, request.width, i2, i, request.scaleType);
            options.inJustDecodeBounds = false;
            options.inSampleSize = powerOfTwoScale(i, i2, resolveDimension, resolveDimension2);
            bitmap = BitmapCodec.decode(bytes, rotator, options);
            // Power-of-two sampling can leave the bitmap larger than the target, so it is scaled
            // to the exact size and the larger copy recycled.
            if (bitmap != null && (bitmap.getWidth() > resolveDimension || bitmap.getHeight() > resolveDimension2)) {
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, resolveDimension, resolveDimension2, true);
                bitmap.recycle();
                return createScaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Only content URIs are queried; any other scheme, or an empty path, returns 0.
     */
    public static int getVideoDuration(String path) {
        int i = 0;
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        Uri parse = Uri.parse(path);
        String scheme = parse.getScheme();
        Context context = AppContext.getContext();
        if (!"content".equals(scheme)) {
            return 0;
        }
        String[] strArr = {"duration"};
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor query = contentResolver.query(parse, strArr, null, null, null);
            if (query != null) {
                int columnIndexOrThrow = query.getColumnIndexOrThrow("duration");
                query.moveToFirst();
                i = query.getInt(columnIndexOrThrow);
                query.close();
                String authority = parse.getAuthority();
                // Durations from authorities containing "miui" are multiplied by 1000, turning
                // values read as seconds into the milliseconds used elsewhere.
                if (authority != null && authority.contains("miui")) {
                    i *= 1000;
                }
            }
        } catch (Exception unused) {
            // keeps whatever duration was read before the failure
        }
        return i;
    }

    /**
     * Type 1 allows 320 px per side and 196608 pixels, type 2 allows 720 and 804864, and any other
     * type allows 96 and 19200.
     */
    public static Bitmap createImageThumbnail(String filePath, int type) {
        Bitmap bitmap;
        int thumbnailDimension = thumbnailDimension(type);
        int maxPixelsFor = maxPixelsFor(type);
        ThumbnailHolder thumbnailHolder = new ThumbnailHolder();
        // For JPEGs the embedded EXIF thumbnail is tried first, since it may avoid decoding the
        // whole file.
        if (isJpegPath(filePath)) {
            decodeExifThumbnail(filePath, thumbnailDimension, maxPixelsFor, thumbnailHolder);
            bitmap = thumbnailHolder.bitmap;
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(filePath);
                FileDescriptor fd = fileInputStream.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                // The same file descriptor is read twice, once for bounds only and once for
                // pixels.
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = computeSampleSize(options, thumbnailDimension, maxPixelsFor);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (IOException e) {
                AppLogger.warn("BitmapUtils createImageThumbnail aborted: " + e.getMessage() + ". filePath" + filePath);
            } catch (OutOfMemoryError e) {
                AppLogger.warn("BitmapUtils createImageThumbnail aborted: OutOfMemoryError. filePath: " + filePath);
            } finally {
                FileUtils.closeQuietly(fileInputStream);
            }
        }
        // Type 3 is center-cropped to 96x96; extractThumbnail receives null if decoding failed.
        return type == MediaStore.Images.Thumbnails.MICRO_KIND ? ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT) : bitmap;
    }

    /**
     * Holds the decoded bitmap plus, when the EXIF thumbnail was used, its raw bytes and original
     * size.
     */
    static class ThumbnailHolder {
        public Bitmap bitmap;
        public byte[] data;
        public int height;
        public int width;
    }

    // Uses the EXIF thumbnail when it is at least as wide as the sampled full image.
    private static void decodeExifThumbnail(String str, int i, int i2, ThumbnailHolder thumbnailHolder) {
        if (str == null) {
            return;
        }
        byte[] thumbnail = null;
        int i3 = 0;
        try {
            thumbnail = new ExifInterface(str).getThumbnail();
        } catch (IOException unused) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        if (thumbnail != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
            options.inSampleSize = computeSampleSize(options, i, i2);
            // Thumbnail width after sampling, compared below against the sampled width of the full
            // image.
            i3 = options.outWidth / options.inSampleSize;
        }
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options2);
        options2.inSampleSize = computeSampleSize(options2, i, i2);
        int i4 = options2.outWidth / options2.inSampleSize;
        // Without an EXIF thumbnail, or one narrower than the sampled full image, the full file is
        // decoded instead.
        if (thumbnail == null || i3 < i4) {
            options2.inJustDecodeBounds = false;
            thumbnailHolder.bitmap = BitmapFactory.decodeFile(str, options2);
            return;
        }
        int i5 = options.outWidth;
        int i6 = options.outHeight;
        options.inJustDecodeBounds = false;
        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
        thumbnailHolder.bitmap = decodeByteArray;
        // Data and size are set only after a successful decode, so a failed decode leaves them
        // unset.
        if (decodeByteArray != null) {
            thumbnailHolder.data = thumbnail;
            thumbnailHolder.width = i5;
            thumbnailHolder.height = i6;
        }
    }

    /**
     * Computes one target side; swapping the argument pairs gives the other. A zero request takes
     * its size from the other side and the source aspect ratio.
     */
    private static int resolveDimension(int requested, int fallback, int sourceWidth, int sourceHeight, ImageView.ScaleType scaleType) {
        if (requested == 0 && fallback == 0) {
            return sourceWidth;
        }
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.CENTER;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            return requested == 0 ? sourceWidth : requested;
        }
        // For a 400x300 source and fallback 150, the width becomes 400 * (150 / 300) = 200.
        if (requested == 0) {
            double d = fallback;
            double d2 = sourceHeight;
            Double.isNaN(d);
            Double.isNaN(d2);
            double d3 = sourceWidth;
            Double.isNaN(d3);
            return (int) (d3 * (d / d2));
        }
        if (fallback == 0) {
            return requested;
        }
        double d4 = sourceHeight;
        double d5 = sourceWidth;
        Double.isNaN(d4);
        Double.isNaN(d5);
        double d6 = d4 / d5;
        // CENTER_CROP grows the side so the target is covered; other types shrink it so the source
        // fits inside.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            double d7 = requested;
            Double.isNaN(d7);
            return d7 * d6 < fallback ? (int) (fallback / d6) : requested;
        }
        double d8 = requested;
        Double.isNaN(d8);
        return d8 * d6 > fallback ? (int) (fallback / d6) : requested;
    }

    // Largest power of two that still keeps the source at least as large as the request.
    private static int powerOfTwoScale(int sourceWidth, int sourceHeight, int requestWidth, int requestHeight) {
        double min;
        double d = sourceWidth;
        double d2 = requestWidth;
        Double.isNaN(d);
        Double.isNaN(d2);
        double d3 = sourceHeight;
        double d4 = requestHeight;
        Double.isNaN(d3);
        Double.isNaN(d4);
        double min2 = Math.min(d / d2, d3 / d4);
        float f = 1.0f;
        while (true) {
            // For a 1000x800 source and 300x300 request the ratio is 2.67, so the loop stops at 2.
            min = f;
            Double.isNaN(min);
            double d5 = min * 2.0d;
            if (!(d5 <= min2)) {
                return (int) f;
            }
            f = (float) d5;
        }
    }

    /**
     * Any read failure or missing EXIF yields 0.
     */
    public static int getImageOrientation(String str) {
        try {
            ExifData exif = ExifData.read(str);
            if (exif != null) {
                return exif.getOrientation();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap transformBitmap(Bitmap bitmap, int orientation) {
        return BitmapCodec.transform(bitmap, orientation);
    }

    /**
     * Longest side allowed in a thumbnail of the given type, used as the side limit for
     * computeSampleSize.
     */
    private static int thumbnailDimension(int type) {
        if (type == MediaStore.Images.Thumbnails.MINI_KIND) {
            return 320;
        }
        if (type == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
            return 720;
        }
        return 96;
    }

    /**
     * Pixel budget per thumbnail type, for example 196608 = 512 * 384.
     */
    private static int maxPixelsFor(int type) {
        if (type == MediaStore.Images.Thumbnails.MINI_KIND) {
            return 196608;
        }
        if (type == MediaStore.Images.Thumbnails.FULL_SCREEN_KIND) {
            return 804864;
        }
        return 19200;
    }
}
