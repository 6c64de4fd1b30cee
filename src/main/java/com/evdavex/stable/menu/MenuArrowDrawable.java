/*
 * Draws a two-stroke arrow whose geometry is interpolated by a progress value from 0 to 1, using
 * density-scaled sizes set in the constructor. Each setter stores its value and calls
 * invalidateSelf only when the value changes, so draw rebuilds the path on the next frame. draw
 * resolves a right-to-left flag from the direction field and the drawable's layout direction. It
 * then interpolates stroke length, spread angle, vertical start and rotation from progress.
 * Finally it builds a path around the origin and translates and rotates the canvas to place it.
 */
package com.evdavex.stable.menu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.layout.LayoutDirection;

public class MenuArrowDrawable extends Drawable {
    /**
     * The spread angle of each stroke at progress 1; setStrokeWidth also uses its cosine to
     * compute strokeOffset.
     */
    private static final float ANGLE_RADIANS = ((float) Math.toRadians(45.0d));
    private final Path arrowPath = new Path();
    private float arrowSize;
    private boolean autoMirror;
    /**
     * Direction mode: 0 forces left-to-right and 1 forces right-to-left. 3 inverts the resolved
     * layout direction. Any other value, including the default 2, follows the resolved layout
     * direction.
     */
    private int direction = 2;
    private float endLength;
    private boolean flipped;
    private float gap;
    private boolean mirrored = false;
    private final Paint paint = new Paint();
    private float progress;
    private boolean rotated;
    private int size;
    private float startLength;
    private float strokeOffset;

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the antialiased strokes cover only part of the
        // bounds.
        return -3;
    }

    public void setGap(float gap) {
        if (gap != this.gap) {
            this.gap = gap;
            invalidateSelf();
        }
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    public void setAutoMirror(boolean autoMirror) {
        if (this.autoMirror != autoMirror) {
            this.autoMirror = autoMirror;
            invalidateSelf();
        }
    }

    public void setRotated(boolean rotated) {
        if (this.rotated != rotated) {
            this.rotated = rotated;
            invalidateSelf();
        }
    }

    public void setFlipped(boolean flipped) {
        // Flipped maps to the end state at progress 1, and unflipped to progress 0. setProgress
        // invalidates only when progress actually changes.
        setProgress(flipped ? 1.0f : 0.0f);
        this.flipped = flipped;
    }

    public void setStrokeWidth(float width) {
        if (this.paint.getStrokeWidth() != width) {
            this.paint.setStrokeWidth(width);
            // Half the stroke width projected at 45 degrees. For example, a 4 px width gives 2 ×
            // cos 45° ≈ 1.41 px, which draw uses as the arms' starting height at full progress.
            float offset = (float) ((width / 2.0f) * Math.cos(ANGLE_RADIANS));
            this.strokeOffset = offset;
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public void setColor(int color) {
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Builds a 24 dp square arrow at full progress with auto-mirroring; at density 2 the bounds
     * are 48 × 48 px. size is reassigned the same rounded value, so the intrinsic size matches the
     * bounds.
     */
    public static MenuArrowDrawable create(int color, Resources resources) {
        MenuArrowDrawable menuArrowDrawable = new MenuArrowDrawable(resources);
        int round = Math.round(resources.getDisplayMetrics().density * 24.0f);
        Rect rect = new Rect(0, 0, round, round);
        menuArrowDrawable.setFlipped(true);
        menuArrowDrawable.setAutoMirror(true);
        menuArrowDrawable.setColor(color);
        menuArrowDrawable.setBounds(rect);
        menuArrowDrawable.size = round;
        return menuArrowDrawable;
    }

    /**
     * Defaults are opaque white (-1 as an ARGB int), rotated, a 2 dp stroke, a 3 dp gap, an 18 dp
     * start length, a 9 dp arm and a 16 dp end length. Each size is rounded to whole pixels.
     */
    public MenuArrowDrawable(Resources resources) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        float density = resources.getDisplayMetrics().density;
        setColor(-1);
        setRotated(true);
        setStrokeWidth(Math.round(2.0f * density));
        setGap(Math.round(3.0f * density));
        this.startLength = Math.round(18.0f * density);
        this.arrowSize = Math.round(9.0f * density);
        this.endLength = Math.round(16.0f * density);
        this.size = Math.round(density * 24.0f);
    }

    private static float lerp(float start, float end, float fraction) {
        // Fraction 0 gives start, 1 gives end, and 0.5 gives the midpoint.
        return start + (end - start) * fraction;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean isRtl;
        Rect bounds = getBounds();
        if (this.direction == 0) {
            isRtl = false;
        } else {
            int dir = this.direction;
            if (dir == 1) {
                isRtl = true;
            } else if (dir != 3) {
                isRtl = LayoutDirection.resolve(this) == 1;
            } else {
                isRtl = LayoutDirection.resolve(this) == 0;
            }
        }
        // The diagonal of a square with side arrowSize, which is arrowSize × √2. At density 2,
        // arrowSize is 18 px, giving about 25.46 px as the arm length at full progress.
        float diagonal = (float) Math.sqrt((this.arrowSize * this.arrowSize) * 2.0f);
        float headLength = lerp(this.startLength, diagonal, this.progress);
        float shaftLength = lerp(this.startLength, this.endLength, this.progress);
        float headAngle = lerp(0.0f, ANGLE_RADIANS, this.progress);
        // The rotation sweeps 180 degrees as progress goes from 0 to 1. Left-to-right it runs from
        // -180 to 0; right-to-left it runs from 0 to 180.
        float rotation = lerp(isRtl ? 0.0f : -180.0f, isRtl ? 180.0f : 0.0f, this.progress);
        // Offsets are rounded to whole pixels. At progress 0 the angle is 0, so headDx equals
        // startLength and headDy is 0, and both arms lie flat.
        float headDx = Math.round(headLength * Math.cos(headAngle));
        float headDy = Math.round(headLength * Math.sin(headAngle));
        this.arrowPath.rewind();
        // At progress 0 the strokes are parallel horizontal bars at ±(gap + stroke width). At
        // progress 1 both begin at ±strokeOffset near the centre line and spread 45 degrees apart
        // toward +x, forming a point at startX.
        float headY = lerp(this.gap + this.paint.getStrokeWidth(), -this.strokeOffset, this.progress);
        // At progress 0 the bar length equals shaftLength, so starting at minus half of it centres
        // the bars on the origin.
        float startX = -shaftLength / 2.0f;
        this.arrowPath.moveTo(startX, headY);
        this.arrowPath.rLineTo(headDx, headDy);
        this.arrowPath.moveTo(startX, -headY);
        this.arrowPath.rLineTo(headDx, -headDy);
        this.arrowPath.close();
        // save and restore keep the translate and rotate from affecting later drawing on the same
        // canvas.
        canvas.save();
        float strokeWidth = this.paint.getStrokeWidth();
        // Example at density 2 with 48 px bounds: stroke is 4 and gap is 6, so height = 48 − 12 =
        // 36. Then (36 − 12) / 4 × 2 = 12 by integer division, plus 4 × 1.5 + 6 = 12, so offsetY =
        // 24, the vertical centre.
        float height = bounds.height() - 3.0f * strokeWidth;
        float gap = this.gap;
        // Vertical offset snapped to whole pixels in steps of two.
        float offsetY = (int) (height - 2.0f * gap) / 4 * 2 + (strokeWidth * 1.5f + gap);
        canvas.translate(bounds.centerX(), offsetY);
        // When rotated, the sweep is negated if exactly one of mirrored and right-to-left holds.
        // When not rotated, right-to-left alone turns the arrow 180 degrees.
        if (this.rotated) {
            canvas.rotate(rotation * (this.mirrored ^ isRtl ? -1 : 1));
        } else if (isRtl) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.arrowPath, this.paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        // Returns size, which the constructor and create both set to 24 dp in pixels.
        return this.size;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }
}
