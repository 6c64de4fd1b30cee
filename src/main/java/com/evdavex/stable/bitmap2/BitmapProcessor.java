/*
 * Loads an image from encoded bytes, a canvas view, another processor or raw RGBA pixels. It crops
 * the image to an optional region, resizes it to an optional target size, keeps the result as the
 * current bitmap and reports its width and height through a load callback. All paths except raw
 * pixels wrap a Producer in a BitmapTask and run it inside runLoad, so any exception, including a
 * null result, reaches the fail callback as its message. Quality decides how much of the resizing
 * happens during decoding and whether the final scale is filtered.
 */
package com.evdavex.stable.bitmap2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import com.evdavex.stable.base.BitmapSource;
import com.evdavex.stable.bitmap.CanvasView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.V8FunctionInvoker;
import com.evdavex.stable.event.V8Utils;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class BitmapProcessor implements BitmapSource {
    /**
     * Current result, replaced by each successful load and returned by getBitmap; null before any
     * load and after clearBitmap.
     */
    private Bitmap bitmap;
    final RefererListener runtime;
    /**
     * Crop rectangle in source pixel coordinates; null keeps the whole image.
     */
    private final Rect region;
    /**
     * When only one target dimension is set, computeSize derives the other from the aspect ratio;
     * when both are null, no resizing happens.
     */
    private final Integer targetWidth;
    private final Integer targetHeight;
    private final Quality quality;
    /**
     * Crops first and then scales, so the target size applies to the cropped area.
     * Bitmap.createBitmap throws when the region does not fit inside the bitmap, and the catch in
     * runLoad or loadPixels turns that into a failure callback.
     */
    final Bitmap cropAndScale(Bitmap bitmap) {
        Rect r = region;
        if (r != null) {
            Bitmap cut = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
            if (cut != null) {
                bitmap = cut;
            }
        }
        return scaleBitmap(bitmap);
    }

    /**
     * Copies with the same config and mutability, so cropping and scaling work on a bitmap
     * separate from the one held by the view or the other processor; null stays null.
     */
    final Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap != null ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : null;
    }

    public final Quality getQuality() {
        return quality;
    }

    /**
     * Reads the bounds and sets a power-of-two sample size only below HIGH (PIXELATED, LOW and
     * MEDIUM, by declaration order); HIGH decodes at full resolution and leaves the resizing to
     * scaleBitmap.
     */
    private final BitmapFactory.Options buildOptions(byte[] src) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (quality.compareTo(Quality.HIGH) < 0) {
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the flag
            // is reset so the real decode returns pixels.
            BitmapFactory.decodeByteArray(src, 0, src.length, opts);
            opts.inJustDecodeBounds = false;
            // When cropping, the sample size is computed against the region's size, since that is
            // the area later scaled to the target.
            if (region != null) {
                opts.outWidth = region.width();
                opts.outHeight = region.height();
            }
            Size target = computeSize(opts.outWidth, opts.outHeight);
            if (target != null) {
                applySampleSize(opts, target.getWidth(), target.getHeight());
            }
        }
        return opts;
    }

    /**
     * Returns the input unchanged when computeSize gives no target. Filtering is off only for
     * PIXELATED, which keeps hard pixel edges.
     */
    private final Bitmap scaleBitmap(Bitmap bitmap) {
        Size sz = computeSize(bitmap.getWidth(), bitmap.getHeight());
        if (sz == null) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                sz.getWidth(), sz.getHeight(), quality != Quality.PIXELATED);
        return scaled != null ? scaled : bitmap;
    }

    /**
     * Sampling only shrinks by powers of two, so the decoded bitmap is usually still larger than
     * the target, and scaleBitmap brings it to the exact size. A failed decode returns null, which
     * BitmapTask turns into an error.
     */
    final Bitmap decodeBytes(byte[] src) {
        BitmapFactory.Options opts = buildOptions(src);
        Bitmap bmp;
        if (region != null) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(src, 0, src.length, true);
                bmp = decoder.decodeRegion(region, opts);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            bmp = BitmapFactory.decodeByteArray(src, 0, src.length, opts);
        }
        return bmp != null ? scaleBitmap(bmp) : null;
    }

    /**
     * HeaderListener applies the crop and, below HIGH, the target size inside the decoder, so only
     * HIGH needs a scaleBitmap pass afterwards.
     */
    final Bitmap decodeSource(ImageDecoder.Source source) {
        Bitmap bmp;
        try {
            bmp = ImageDecoder.decodeBitmap(source, new HeaderListener(this));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return quality == Quality.HIGH ? scaleBitmap(bmp) : bmp;
    }

    public final Rect getRegion() {
        return region;
    }

    public final void clearBitmap() {
        bitmap = null;
    }

    /**
     * Example: a target width of 200, no target height and a 400x300 image give a height of
     * round(200 * 300 / 400) = 150, so Size(200, 150). When both targets are set they are used as
     * given, even if that changes the aspect ratio.
     */
    final Size computeSize(int w, int h) {
        Integer width  = targetWidth  == null && targetHeight != null
                ? (Integer) Math.round(targetHeight * (w / (float) h)) : targetWidth;
        Integer height = targetHeight == null && targetWidth != null
                ? (Integer) Math.round(targetWidth  * (h / (float) w)) : targetHeight;
        return (width != null && height != null) ? new Size(width, height) : null;
    }

    /**
     * Runs the task on the calling thread; on success, BitmapTask reports through loadCb.
     */
    private final void runLoad(Producer<Bitmap> producer,
                               V8FunctionInvoker loadCb, V8FunctionInvoker failCb) {
        // A null decode throws out of BitmapTask.run; the exception is reported through failCb.
        try {
            new BitmapTask(this, producer, loadCb).run();
        } catch (Exception exc) {
            failCb.invokeAsync(exc.getMessage());
        }
    }

    public final void loadFromBuffer(V8ArrayBuffer buffer,
                                     V8FunctionInvoker loadCb, V8FunctionInvoker failCb) {
        Producer<Bitmap> producer;
        // ImageDecoder exists from API 28; older devices decode a byte array copy through
        // BitmapFactory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source src = ImageDecoder.createSource(V8Utils.toByteBuffer(buffer));
            producer = new ImageSource(this, src);
        } else {
            producer = new ByteArraySource(this, V8Utils.toBytes(buffer));
        }
        runLoad(producer, loadCb, failCb);
    }

    public final void loadFromHolder(CanvasView view,
                                     V8FunctionInvoker loadCb, V8FunctionInvoker failCb) {
        runLoad(new HolderSource(this, view), loadCb, failCb);
    }

    public final void loadFromProcessor(BitmapProcessor other,
                                        V8FunctionInvoker loadCb, V8FunctionInvoker failCb) {
        runLoad(new ProcessorSource(this, other), loadCb, failCb);
    }

    /**
     * Expects at least width * height * 4 entries in row-major RGBA order, so the pixel at column
     * 1 of row 0 reads entries 4 to 7. Any exception, such as a zero size or an index past the
     * array, goes to failCb.
     */
    public final void loadPixels(V8TypedArray pixels, int width, int height,
                                 V8FunctionInvoker loadCb, V8FunctionInvoker failCb) {
        try {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int idx = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int r = pixels.getInteger(idx);
                    int g = pixels.getInteger(idx + 1);
                    int b = pixels.getInteger(idx + 2);
                    int a = pixels.getInteger(idx + 3);
                    bmp.setPixel(col, row, Color.argb(a, r, g, b));
                    idx += 4;
                }
            }
            // Cropped and scaled like the other sources, then stored and reported.
            bmp = cropAndScale(bmp);
            bitmap = bmp;
            Map map = new Hashtable();
            map.put("width", bmp.getWidth());
            map.put("height", bmp.getHeight());
            loadCb.invokeAsync(map);
        } catch (Exception exc) {
            failCb.invokeAsync(exc.getMessage());
        }
    }

    /**
     * Doubles the sample size while both halved bounds, divided by it, still reach the target.
     * Example: 4000x3000 bounds and a 500x375 target give halves 2000 and 1500; the checks at 1, 2
     * and 4 pass, and at 8 they drop to 250 and 187, leaving 8 for a 500x375 decode.
     */
    private final void applySampleSize(BitmapFactory.Options opts, int w, int h) {
        int sampleSize = 1;
        if (opts.outHeight > h || opts.outWidth > w) {
            int hHalf = opts.outHeight / 2;
            int wHalf = opts.outWidth / 2;
            while (hHalf / sampleSize >= h && wHalf / sampleSize >= w) {
                sampleSize *= 2;
            }
        }
        opts.inSampleSize = sampleSize;
    }

    public BitmapProcessor(RefererListener runtime,
                           Rect region,
                           Integer targetWidth, Integer targetHeight,
                     Quality quality) {
        this.runtime = runtime;
        this.region  = region;
        this.targetWidth  = targetWidth;
        this.targetHeight = targetHeight;
        this.quality = quality;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Declaration order matters, because buildOptions compares ordinals and treats every value
     * before HIGH as allowing sampled decoding.
     */
    public enum Quality {
        PIXELATED("pixelated"),
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high");
        private final String label;
        /**
         * Matches by label; null or an unknown label gives LOW.
         */
        public static final Quality fromLabel(String value) {
            for (Quality q : values()) {
                if (q.label.equals(value)) return q;
            }
            return LOW;
        }
        Quality(String l) { label = l; }
    }
}
