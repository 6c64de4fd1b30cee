/*
 * Turns image load results into drawables and adjusts them afterward. createDrawable takes a ready
 * bitmap first. Failing that, it decodes encoded bytes, then raw SVG bytes, and wraps the first
 * bitmap it gets in a CornerBitmapDrawable. The corner and border setters act only on that type,
 * while tile mode applies to any BitmapDrawable. toBitmap goes the other way: it returns a
 * BitmapDrawable's own bitmap, or renders any other drawable into a new one.
 */
package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Makes drawables of loaded images and sets their corners, tiling and border.
 */
public final class DrawableTint {

    /**
     * A bitmap result, the first frame of encoded bytes, or an SVG drawn at its size, as a
     * CornerBitmapDrawable named by key; null when nothing can be decoded.
     */
    public static Drawable createDrawable(ImageResult result, String key, Resources resources) {
        if (result == null) {
            return null;
        }
        Bitmap bitmap = result.getBitmap();
        // Decoding runs only when no bitmap came ready. Encoded bytes are tried before raw SVG
        // bytes, so the SVG path is reached only when that first decode also gives null.
        if (bitmap == null && result.isEncoded()) {
            bitmap = BitmapCodec.decode(result.getEncodedBytes());
        }
        if (bitmap == null && result.isRaw()) {
            bitmap = BitmapCodec.decodeSvg(result.getRawBytes());
        }
        if (bitmap == null) {
            return null;
        }
        return new CornerBitmapDrawable(resources, bitmap, key);
    }

    public static void setCornerRadii(Drawable drawable, float[] radii) {
        // Drawables of other types and arrays with fewer than four entries are ignored without
        // error.
        if (drawable instanceof CornerBitmapDrawable && radii != null && radii.length >= 4) {
            ((CornerBitmapDrawable) drawable).setCornerRadii(radii);
        }
    }

    public static void setTileMode(Drawable drawable, Shader.TileMode x, Shader.TileMode y) {
        // Only BitmapDrawable and its subclasses take tile modes; other drawables are left as they
        // are.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(x, y);
        }
    }

    /**
     * Smooths the bitmap when it is scaled.
     */
    public static void setDrawableFlag(Drawable drawable, boolean filter) {
        if (drawable != null) {
            drawable.setFilterBitmap(filter);
        }
    }

    public static boolean isBorderable(Drawable drawable) {
        // setBorder and setCornerRadii use this same type test, so a false result means both do
        // nothing.
        return drawable instanceof CornerBitmapDrawable;
    }

    /**
     * Draws the image inside a border of the given width.
     */
    public static void setBorder(Drawable drawable, float width) {
        if (isBorderable(drawable)) {
            ((CornerBitmapDrawable) drawable).setBorderWidth(width);
        }
    }

    public static boolean isStretchable(Drawable drawable) {
        return drawable instanceof NinePatchDrawable;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // No new bitmap is made on this path: the one the drawable holds is returned.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and the floor of 1 keeps createBitmap from a
        // zero or negative size, so they render into a 1 by 1 bitmap. An EmbeddedImages icon
        // reports 48 and gives 48 by 48.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints within its bounds, so they are set before draw; this replaces any
        // bounds the drawable had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
