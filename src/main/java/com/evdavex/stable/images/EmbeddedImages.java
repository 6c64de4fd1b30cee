/*
 * Builds small vector icons at runtime from coordinate tables instead of image resources. Each
 * factory returns a new IconDrawable holding a colour, a 48 unit design square and polylines. At
 * draw time these are scaled into the bounds and stroked with round caps and joins.
 */
package com.evdavex.stable.images;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The runtime's own small icons, drawn in code: enter and leave full screen, close, the pull-down
 * arrow and the gray picture shown for an image that failed to load.
 */
public final class EmbeddedImages {

    /** Enter full screen: four outward corners. */
    public static Drawable mediaIconSmall() {
        // Each inner array is one polyline of x, y pairs in the 48 unit square. The first pair
        // starts it and each further pair adds a segment, so six numbers make an L shaped corner.
        return new IconDrawable(Color.WHITE, 48, new float[][]{
                {6, 18, 6, 6, 18, 6}, {30, 6, 42, 6, 42, 18}, {42, 30, 42, 42, 30, 42}, {18, 42, 6, 42, 6, 30}});
    }

    /** Leave full screen: four inward corners. */
    public static Drawable mediaIconMedium() {
        return new IconDrawable(Color.WHITE, 48, new float[][]{
                {6, 18, 18, 18, 18, 6}, {30, 6, 30, 18, 42, 18}, {42, 30, 30, 30, 30, 42}, {18, 42, 18, 30, 6, 30}});
    }

    /** Close: a cross. */
    public static Drawable mediaIconLarge() {
        return new IconDrawable(Color.GRAY, 48, new float[][]{{12, 12, 36, 36}, {36, 12, 12, 36}});
    }

    /** Pull-down arrow. */
    public static Drawable mediaIconCompact() {
        return new IconDrawable(Color.GRAY, 48, new float[][]{{24, 6, 24, 42}, {12, 30, 24, 42, 36, 30}});
    }

    /** Gray picture frame with a hill, for images that could not be loaded. */
    public static Drawable grayTintedIcon() {
        return new IconDrawable(Color.LTGRAY, 48, new float[][]{
                {6, 8, 42, 8, 42, 40, 6, 40, 6, 8}, {6, 34, 18, 22, 28, 32, 34, 26, 42, 34}});
    }

    /**
     * Polylines in a square of size units, stroked and scaled to the bounds.
     */
    private static final class IconDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float size;
        /**
         * Every row needs at least one x, y pair; a trailing odd value is skipped by the draw
         * loop.
         */
        private final float[][] lines;
        private final Path path = new Path();

        IconDrawable(int color, float size, float[][] lines) {
            this.size = size;
            this.lines = lines;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The shorter side sets the scale so the square fits and is anchored at the top left.
            // Bounds of 96 by 144 give scale 2, so point (42, 18) lands at (84, 36) from the
            // corner.
            float scale = Math.min(bounds.width(), bounds.height()) / size;
            // The stroke is 3 design units scaled, but never under 1 pixel, so scale 0.25 gives
            // 0.75 and is raised to 1.
            paint.setStrokeWidth(Math.max(1f, 3f * scale));
            // The one path object is reused for every frame and cleared first, so earlier strokes
            // are not drawn again.
            path.reset();
            for (float[] line : lines) {
                path.moveTo(bounds.left + line[0] * scale, bounds.top + line[1] * scale);
                // Index 2 skips the pair used by moveTo, and the i + 1 bound stops before an
                // incomplete pair.
                for (int i = 2; i + 1 < line.length; i += 2) {
                    path.lineTo(bounds.left + line[i] * scale, bounds.top + line[i + 1] * scale);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is the design size, so at natural size one unit is one pixel.
            return (int) size;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Translucent because strokes cover only part of the bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
