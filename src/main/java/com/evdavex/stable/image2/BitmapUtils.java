/*
 * Decodes image files and byte arrays into bitmaps sized for thumbnails or view targets, and reads
 * video durations and EXIF orientation. Each decode first reads only the bounds, derives a sample
 * size from them, then decodes again with that size. computeScale and computeSampleSize serve the
 * file-based paths, while resolveDimension and powerOfTwoScale serve decodeBytes. Thumbnail kinds
 * map to a side limit and a pixel budget through thumbnailDimension and maxPixelsFor. For JPEG
 * paths, createImageThumbnail prefers the embedded EXIF thumbnail when decodeExifThumbnail finds
 * it wide enough, and otherwise does a sampled full decode.
 */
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
     * Returns a downscale factor from a side limit maxSide and a pixel budget maxPixels, where a
     * negative value means no limit; for 4000x3000 with maxPixels = 196608,
     * ceil(sqrt(12000000 / 196608)) = 8.
     */
    private static int computeScale(BitmapFactory.Options options, int maxSide, int maxPixels) {
        int areaScale;
        int sideScale;
        double width = options.outWidth;
        double height = options.outHeight;
        if (maxPixels < 0) {
            areaScale = 1;
        } else {
            Double.isNaN(width);
            Double.isNaN(height);
            double pixels = maxPixels;
            Double.isNaN(pixels);
            areaScale = (int) Math.ceil(Math.sqrt((width * height) / pixels));
        }
        if (maxSide < 0) {
            // With no side limit the 128 is never returned: either areaScale exceeds it and wins
            // at the check below, or the final return picks areaScale.
            sideScale = 128;
        } else {
            double side = maxSide;
            Double.isNaN(width);
            Double.isNaN(side);
            // The side factor is floored on both axes and the smaller one kept, so neither side is
            // shrunk below maxSide.
            sideScale = (int) Math.floor(width / side);
            Double.isNaN(height);
            Double.isNaN(side);
            sideScale = Math.min(sideScale, (int) Math.floor(height / side));
        }
        // When maxSide is set the result is the larger of the two factors; e.g. 4000x3000 with
        // maxSide 320 and the 196608 budget gives sideScale min(12, 9) = 9 against areaScale 8, so
        // 9 is returned.
        if (sideScale < areaScale) {
            return areaScale;
        }
        if (maxPixels < 0 && maxSide < 0) {
            return 1;
        }
        return maxSide < 0 ? areaScale : sideScale;
    }

    // Rounds up to a power of two for small scales, to a multiple of 8 above 8.
    public static int computeSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
        int sampleSize;
        int scale = computeScale(options, maxSide, maxPixels);
        if (scale > 8) {
            // Integer rounding up to the next multiple of 8: scale 9 gives (16 / 8) * 8 = 16, and
            // scale 17 gives 24.
            sampleSize = ((scale + 7) / 8) * 8;
        } else {
            sampleSize = 1;
            // Doubles from 1 until it reaches scale, so 5 becomes 8 and 1 stays 1.
            while (sampleSize < scale) {
                sampleSize <<= 1;
            }
        }
        return sampleSize;
    }

    /**
     * True only when the text after the last dot is jpg or jpeg in any letter case; a path without
     * a dot, or ending in a dot, yields false.
     */
    private static boolean isJpegPath(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return (StringUtils.isEmpty(extension) || !("jpg".equals(extension) || "jpeg".equals(extension))) ? false : true;
    }

    /**
     * Target box per thumbnail kind; any value other than micro or full-screen gets 512x384, whose
     * area is the 196608 budget that maxPixelsFor gives the mini kind.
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
     * Decodes within a pixel budget of maxPixels and returns null if the bounds cannot be read or
     * memory runs out.
     */
    public static Bitmap decodeSampledFile(String path, int maxPixels) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only the bounds and MIME type; a header that cannot be read
            // leaves the widths at -1, which the check below treats as unreadable.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            // A maxSide of -1 turns the side limit off, so only the pixel budget drives the sample
            // size.
            options.inSampleSize = computeSampleSize(options, -1, maxPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // JPEG data has no alpha channel, so RGB_565 halves memory per pixel against the
            // default ARGB_8888.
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
     * Decodes through BitmapCodec with the rotator, either at full size in request.config when no
     * width or height is asked for, or sampled and then scaled to the resolved target. When
     * useMemoryCache is set, the request's width and height are overwritten with the 512x384 mini
     * box first, so the caller's request is changed.
     */
    public static Bitmap decodeBytes(byte[] bytes, BitmapRotator rotator, ImageRequest request) {
        Bitmap bitmap;
        if (request.useMemoryCache) {
            ImageSize size = thumbnailSize(MediaStore.Images.Thumbnails.MINI_KIND);
            request.width = (int) size.width;
            request.height = (int) size.height;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (request.width == 0 && request.height == 0) {
            options.inPreferredConfig = request.config;
            bitmap = BitmapCodec.decode(bytes, rotator, options);
        } else {
            options.inJustDecodeBounds = true;
            BitmapCodec.decode(bytes, rotator, options);
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            // Targets keep the source aspect ratio: for a 2000x1000 source and a 512x384 request
            // under the default CENTER handling, width stays 512 and height becomes 512 / 2 = 256;
            // with CENTER_CROP the result is 768x384, which covers the box.
            int targetWidth = resolveDimension(request.width, request.height, sourceWidth, sourceHeight, request.scaleType);
            int targetHeight = resolveDimension(request.height, request.width, sourceHeight, sourceWidth, request.scaleType);
            options.inJustDecodeBounds = false;
            // For 2000x1000 down to 512x256 the ratio is about 3.9, so the sample is 2 and the
            // decode gives 1000x500, which the step below scales to exactly 512x256.
            options.inSampleSize = powerOfTwoScale(sourceWidth, sourceHeight, targetWidth, targetHeight);
            bitmap = BitmapCodec.decode(bytes, rotator, options);
            if (bitmap != null && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                // The sampled bitmap is recycled once the scaled copy exists, so only the returned
                // bitmap stays usable.
                bitmap.recycle();
                return scaled;
            }
        }
        return bitmap;
    }

    /**
     * Reads the duration column of the first row, for content URIs only; a null or empty path, any
     * other scheme, or a null cursor returns 0.
     */
    public static int getVideoDuration(String path) {
        int duration = 0;
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        Context context = AppContext.getContext();
        if (!"content".equals(scheme)) {
            return 0;
        }
        String[] projection = {"duration"};
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow("duration");
                cursor.moveToFirst();
                duration = cursor.getInt(column);
                cursor.close();
                String authority = uri.getAuthority();
                // When the provider's authority contains that substring, the value is multiplied
                // by 1000, e.g. 12 becomes 12000.
                if (authority != null && authority.contains("miui")) {
                    duration *= 1000;
                }
            }
        } catch (Exception unused) {
            // keeps whatever duration was read before the failure
        }
        return duration;
    }

    /**
     * The thumbnail kind sets both the side limit and the pixel budget. JPEG paths try the EXIF
     * route first, and any path whose result is still null is decoded from a file descriptor. I/O
     * and out-of-memory failures are logged and leave the result null.
     */
    public static Bitmap createImageThumbnail(String filePath, int type) {
        Bitmap bitmap;
        int maxSide = thumbnailDimension(type);
        int maxPixels = maxPixelsFor(type);
        ThumbnailHolder thumbnailHolder = new ThumbnailHolder();
        if (isJpegPath(filePath)) {
            decodeExifThumbnail(filePath, maxSide, maxPixels, thumbnailHolder);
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
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = computeSampleSize(options, maxSide, maxPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                // Unlike decodeSampledFile, thumbnails always decode as ARGB_8888, even for JPEG.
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
        // The micro kind is cropped to exactly 96x96 by ThumbnailUtils, which recycles the input;
        // other kinds return the sampled bitmap as is.
        return type == MediaStore.Images.Thumbnails.MICRO_KIND ? ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT) : bitmap;
    }

    /**
     * Out parameter for decodeExifThumbnail: bitmap is set whenever a decode is attempted, while
     * data, width and height are set only when the EXIF thumbnail itself decoded, and then hold
     * its raw bytes and unsampled bounds.
     */
    static class ThumbnailHolder {
        public Bitmap bitmap;
        public byte[] data;
        public int height;
        public int width;
    }

    // Uses the EXIF thumbnail when it is at least as wide as the sampled full image.
    private static void decodeExifThumbnail(String path, int maxSide, int maxPixels, ThumbnailHolder thumbnailHolder) {
        if (path == null) {
            return;
        }
        byte[] thumbnail = null;
        int thumbWidth = 0;
        try {
            // A read error leaves thumbnail null, which forces the full decode below.
            thumbnail = new ExifInterface(path).getThumbnail();
        } catch (IOException unused) {
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
        if (thumbnail != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
            options.inSampleSize = computeSampleSize(options, maxSide, maxPixels);
            // For the micro kind (side 96, budget 19200), a 160x120 EXIF thumbnail gets sample 1
            // and width 160, while a 4000x3000 photo gets scale 31, sample 32 and width 125, so
            // the thumbnail is used. For the mini kind the same photo samples to 250 wide and the
            // full image wins.
            thumbWidth = options.outWidth / options.inSampleSize;
        }
        fullOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, fullOptions);
        fullOptions.inSampleSize = computeSampleSize(fullOptions, maxSide, maxPixels);
        int fullWidth = fullOptions.outWidth / fullOptions.inSampleSize;
        if (thumbnail == null || thumbWidth < fullWidth) {
            fullOptions.inJustDecodeBounds = false;
            thumbnailHolder.bitmap = BitmapFactory.decodeFile(path, fullOptions);
            return;
        }
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
        thumbnailHolder.bitmap = bitmap;
        if (bitmap != null) {
            thumbnailHolder.data = thumbnail;
            thumbnailHolder.width = width;
            thumbnailHolder.height = height;
        }
    }

    /**
     * Computes one axis of the target. decodeBytes calls it twice with the axes swapped, so
     * sourceWidth is this axis and sourceHeight the other. With both requests zero it returns this
     * axis's source size, and FIT_XY takes the request or else the source size. A missing request
     * is derived from the other one by aspect ratio, e.g. fallback 300 on 2000x1000 gives 2000 *
     * 300 / 1000 = 600.
     */
    private static int resolveDimension(int requested, int fallback, int sourceWidth, int sourceHeight, ImageView.ScaleType scaleType) {
        if (requested == 0 && fallback == 0) {
            return sourceWidth;
        }
        // A null scale type is treated as CENTER, which lands in the fit-inside branch.
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.CENTER;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            return requested == 0 ? sourceWidth : requested;
        }
        if (requested == 0) {
            double target = fallback;
            double height = sourceHeight;
            Double.isNaN(target);
            Double.isNaN(height);
            double width = sourceWidth;
            Double.isNaN(width);
            return (int) (width * (target / height));
        }
        if (fallback == 0) {
            return requested;
        }
        double height = sourceHeight;
        double width = sourceWidth;
        Double.isNaN(height);
        Double.isNaN(width);
        double ratio = height / width;
        // CENTER_CROP grows this axis so the image covers the box; every other scale type shrinks
        // it so the image fits inside.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            double side = requested;
            Double.isNaN(side);
            return side * ratio < fallback ? (int) (fallback / ratio) : requested;
        }
        double side = requested;
        Double.isNaN(side);
        return side * ratio > fallback ? (int) (fallback / ratio) : requested;
    }

    // Largest power of two that still keeps the source at least as large as the request.
    private static int powerOfTwoScale(int sourceWidth, int sourceHeight, int requestWidth, int requestHeight) {
        double current;
        double sourceW = sourceWidth;
        double requestW = requestWidth;
        Double.isNaN(sourceW);
        Double.isNaN(requestW);
        double sourceH = sourceHeight;
        double requestH = requestHeight;
        Double.isNaN(sourceH);
        Double.isNaN(requestH);
        // The tighter axis sets the ceiling; any ratio below 2, including a request larger than
        // the source, gives a scale of 1.
        double maxScale = Math.min(sourceW / requestW, sourceH / requestH);
        float scale = 1.0f;
        while (true) {
            current = scale;
            Double.isNaN(current);
            double doubled = current * 2.0d;
            if (!(doubled <= maxScale)) {
                return (int) scale;
            }
            scale = (float) doubled;
        }
    }

    /**
     * Returns 0 when ExifData yields nothing or throws.
     */
    public static int getImageOrientation(String path) {
        try {
            ExifData exif = ExifData.read(path);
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
     * Side limit per kind; anything other than mini or full-screen, including the micro kind, gets
     * 96.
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
     * Budgets equal the areas of the thumbnailSize boxes: 512x384 = 196608, 1024x786 = 804864, and
     * 160x120 = 19200 for every other kind.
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
