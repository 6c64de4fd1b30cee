/*
 * Turns image paths and colors into drawables for the bar views. loadBitmap and loadDrawable load
 * synchronously on the calling thread, and loadAsync runs the same load on a new thread, then
 * hands the drawable back on the main thread. The state helpers key both the color list and the
 * image list on the enabled state.
 */
package com.evdavex.stable.menu;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.image2.ScaledBitmapDrawable;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.widget3.BitmapLoader;

/**
 * Icons and backgrounds of the bars: images loaded from a path or URL, the enabled/disabled color
 * and image states of tab items, and the bar background with its shadow line.
 */
public final class ImageLoader {

    interface ImageCallback {
        void onLoaded(Drawable drawable);
    }

    private ImageLoader() {
    }

    static Bitmap loadBitmap(String url) {
        // A null path never reaches BitmapLoader and gives null directly.
        return url != null ? BitmapLoader.loadBitmap(url) : null;
    }

    /**
     * Null when nothing loads.
     */
    static Drawable loadDrawable(String url) {
        Bitmap bitmap = loadBitmap(url);
        return bitmap != null ? new ScaledBitmapDrawable(null, bitmap) : null;
    }

    /**
     * Loads off the main thread and calls back on it, only when an image loaded.
     */
    static void loadAsync(final String url, final ImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadDrawable(url);
                // Nothing is posted when the load fails, so the callback never learns of a
                // failure.
                if (drawable == null) {
                    return;
                }
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(drawable);
                    }
                });
            }
        }, "bar-icon").start();
    }

    static void load(String url, ImageCallback callback) {
        loadAsync(url, callback);
    }

    /**
     * Size in px of an icon image made for the given pixel ratio (e.g. 2 for an @2x image), on
     * this screen; a ratio of 0 or less counts as 1.
     */
    public static ImageSize computeSize(int ratio, int width, int height) {
        // Example: with a density of 4, a 30 by 20 image made for ratio 2 scales by 2 to 60 by 40
        // px; with ratio 0 it scales by 4 to 120 by 80.
        float scale = AppEnvironment.density / (ratio <= 0 ? 1 : ratio);
        return new ImageSize(width * scale, height * scale);
    }

    /**
     * Item views are enabled while selected.
     */
    static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        // The first matching state set wins, so the enabled entry must come before the empty set,
        // which matches every state and serves as the fallback for disabled views.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}, {}},
                new int[]{selectedColor, normalColor});
    }

    static StateListDrawable createStateDrawable(String imageUrl, String selectedImageUrl) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable selected = loadDrawable(selectedImageUrl);
        Drawable normal = loadDrawable(imageUrl);
        // Enabled is added first for the same first-match reason. A missing image adds no state,
        // so with only the selected image a disabled view draws nothing.
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_enabled}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    /**
     * A bar of the given color with a shadow line of shadowSize px in the shadow color along its
     * top edge.
     */
    static Drawable createShape(int color, int shadowColor, int shadowSize, int height) {
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ColorDrawable(shadowColor), new ColorDrawable(color)});
        // Layer 1, the bar color, is drawn over the shadow layer but pushed down by shadowSize px,
        // so only that top strip of shadow color shows; a size of 0 hides the line.
        drawable.setLayerInset(1, 0, shadowSize, 0, 0);
        return drawable;
    }
}
