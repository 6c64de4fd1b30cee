/*
 * Builds and restyles a seek bar's progress drawable: createProgressDrawable makes a three-layer
 * track whose layers carry the standard progress ids, and setTrackHeight and tintPart then find
 * those layers on the bar to resize or recolour them. The helpers share no state and read the
 * drawable from the bar on each call. Height changes depend on API 23 and do nothing below it.
 */
package com.evdavex.stable.widget;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * Styling of a seek bar's track: a layered drawable (background, secondary progress, progress)
 * whose parts are tinted and sized one by one.
 */
public final class ViewStyles {

    private ViewStyles() {
    }

    /**
     * A split track, drawn with a gap around the thumb, came with API 21 (LOLLIPOP).
     */
    public static boolean isSplitTrackSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Layer sizes and per-layer tints need API 23.
     */
    public static boolean isTintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Drawable createProgressDrawable(int trackColor, int progressColor, int secondaryColor) {
        // Layer order is drawing order: background first, secondary progress over it, progress on
        // top. Each coloured bar sits in a horizontal ClipDrawable anchored at the start, which
        // shows a share of its width set by its level from 0 to 10000, so level 2500 shows a
        // quarter.
        Drawable[] layers = {
                new ColorDrawable(trackColor),
                new ClipDrawable(new ColorDrawable(secondaryColor), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(new ColorDrawable(progressColor), Gravity.START, ClipDrawable.HORIZONTAL),
        };
        LayerDrawable drawable = new LayerDrawable(layers);
        // ProgressBar finds the progress and secondaryProgress layers by these ids to set their
        // levels, and tintPart looks parts up by the same ids.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    /**
     * Every layer of the track gets the given height, centred in the bar.
     */
    public static void setTrackHeight(SeekBar bar, int height) {
        Drawable drawable = bar.getProgressDrawable();
        // Below API 23, or when the bar's drawable is not layered, nothing changes and the track
        // keeps its own height.
        if (isTintSupported() && drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                layers.setLayerHeight(i, height);
                layers.setLayerGravity(i, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            }
        }
    }

    /**
     * Colours the track part with the given id (progress, secondaryProgress or background).
     */
    public static void tintPart(SeekBar bar, int color, int id) {
        Drawable drawable = bar.getProgressDrawable();
        Drawable part = drawable instanceof LayerDrawable
                ? ((LayerDrawable) drawable).findDrawableByLayerId(id) : null;
        if (part == null) {
            return;
        }
        // A ClipDrawable is unwrapped to its inner drawable, so for a track from
        // createProgressDrawable the ColorDrawable itself takes the new colour.
        if (part instanceof ClipDrawable && ((ClipDrawable) part).getDrawable() != null) {
            part = ((ClipDrawable) part).getDrawable();
        }
        if (part instanceof ColorDrawable) {
            ((ColorDrawable) part).setColor(color);
        } else {
            part.setTint(color);
        }
        // invalidate makes the bar redraw so the new colour shows at once.
        bar.invalidate();
    }

    /**
     * A bar lower than its track gets a track as high as the bar.
     */
    public static void clampHeight(SeekBar bar, int height, int trackHeight) {
        // Example: height 12 and trackHeight 40 give a track of 12; height 40 and trackHeight 12
        // keep 12. Below API 23 setTrackHeight does nothing.
        setTrackHeight(bar, Math.min(height, trackHeight));
    }
}
