/*
 * Keeps four corner radii and clips a canvas to a rounded rectangle that uses them. A helper clips
 * drawing to the area inside a border.
 */
package com.evdavex.stable.image2;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Clips a canvas to a rectangle with its own radius at each corner.
 */
public class CornerRadii {
    /**
     * Eight values, an x and y radius for each corner in turn, which is the layout addRoundRect
     * expects.
     */
    private final float[] radii = new float[8];
    private final Path path = new Path();

    /**
     * Order is top-left, top-right, bottom-right, bottom-left.
     */
    public void set(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner gets the same x and y radius, so the corners are circular; set(8, 8, 0, 0)
        // rounds only the top corners.
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        set(topLeft, topRight, bottomRight, bottomLeft);
    }

    public void clip(Canvas canvas, RectF rect) {
        // The path object is reused, and reset keeps earlier shapes from building up in it.
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // The clip stays in force until the canvas is restored, so callers save first and restore
        // after drawing.
        canvas.clipPath(path);
    }

    /**
     * Keeps the content inside the area within the border, so the border drawn around it stays
     * visible.
     */
    public static void drawBorder(Canvas canvas, RectF area) {
        // Only clips; nothing is drawn by this method.
        canvas.clipRect(area);
    }
}
