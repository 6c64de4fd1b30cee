/*
 * Draws an animated icon made of three straight strokes whose ends slide along fixed curves as a
 * progress value moves from 0 to 1. Each stroke is a MorphLine that pairs two MorphPaths: the
 * first gives its start point and the second its end point. Each MorphPath walks one curve while
 * progress is up to 0.5 and a second curve after that. The curves are given in pixels for density
 * 3 and rescaled once in the constructor, so draw only measures points and draws lines. Flipping
 * mirrors the drawing vertically, closing hides the middle stroke, and create builds a
 * round-capped, closed instance sized to its intrinsic bounds.
 */
package com.evdavex.stable.menu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 安卓中自定义可绘制箭头的类，提供了创建和控制箭头动画的方法，如设置进度、颜色、翻转等
 */
public class ArrowDrawable extends Drawable {

    private final Paint paint;
    private final Rect bounds;
    /**
     * When true the strokes use round caps, and each line is shortened by half the stroke width at
     * both ends so the caps end on the curve points instead of past them.
     */
    private final boolean capped;
    private MorphLine topLine, middleLine, bottomLine;
    /**
     * Half of the 2dp stroke width in pixels, for example 3px at density 3; it is read only when
     * capped is true.
     */
    private final float strokeHalf;
    /**
     * Animation position from 0 to 1, range-checked in setProgress; all three lines read it during
     * draw.
     */
    private float progress;
    private boolean flipped;
    /**
     * When true the middle line is skipped in draw; it is set only through setClosed.
     */
    private boolean closed;

    // scratch
    private float lineLength;
    private float deltaY;
    private float deltaX;
    /**
     * MorphLine writes into these arrays in place; each draw call overwrites both before use.
     */
    private final float[] startPoint = {0, 0};
    private final float[] endPoint = {0, 0};
    private float endRatio;
    private float startRatio;

    public ArrowDrawable(Resources resources, boolean capped) {
        super();
        this.capped = capped;
        final float density = resources.getDisplayMetrics().density;
        final float strokeWidth = 2f * density;
        strokeHalf = strokeWidth / 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStrokeCap(capped ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Intrinsic and minimum size is 23.5dp square, truncated to whole pixels, for example 70px
        // at density 3, which holds curve endpoints that reach about 65.
        bounds = new Rect(0, 0, (int) (23.5f * density), (int) (23.5f * density));
        Path path;

        // All three lines are built the same way: the start point follows the first pair of
        // segments and the end point follows the second pair, and each segment is a move plus one
        // cubic curve.
        path = new Path();
        path.moveTo(5.042f, 20f);
        path.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);
        final Path top1 = path;
        path = new Path();
        path.moveTo(60.531f, 17.235f);
        path.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);
        final Path top2 = path;
        scalePath(top1, density);
        scalePath(top2, density);
        final MorphPath topFirst = new MorphPath(top1, top2);

        path = new Path();
        path.moveTo(64.959f, 20f);
        path.rCubicTo(4.457f, 16.75f, 1.512f, 37.982f, -22.557f, 42.699f);
        final Path top3 = path;
        path = new Path();
        path.moveTo(42.402f, 62.699f);
        path.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);
        final Path top4 = path;
        scalePath(top3, density);
        scalePath(top4, density);
        final MorphPath topSecond = new MorphPath(top3, top4);

        topLine = new MorphLine(topFirst, topSecond);


        path = new Path();
        path.moveTo(5.042f, 35f);
        path.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35f, 6.791f);
        final Path mid1 = path;
        path = new Path();
        path.moveTo(35f, 6.791f);
        path.rCubicTo(16.083f, 0f, 26.853f, 16.702f, 26.853f, 28.209f);
        final Path mid2 = path;
        scalePath(mid1, density);
        scalePath(mid2, density);
        final MorphPath middleFirst = new MorphPath(mid1, mid2);

        path = new Path();
        path.moveTo(64.959f, 35f);
        path.rCubicTo(0f, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);
        final Path mid3 = path;
        path = new Path();
        path.moveTo(35f, 61.416f);
        path.rCubicTo(-7.5f, 0f, -23.946f, -8.211f, -23.946f, -26.416f);
        final Path mid4 = path;
        scalePath(mid3, density);
        scalePath(mid4, density);
        final MorphPath middleSecond = new MorphPath(mid3, mid4);

        middleLine = new MorphLine(middleFirst, middleSecond);


        path = new Path();
        path.moveTo(5.042f, 50f);
        path.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);
        final Path bot1 = path;
        path = new Path();
        path.moveTo(9.475f, 17.346f);
        path.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);
        final Path bot2 = path;
        scalePath(bot1, density);
        scalePath(bot2, density);
        final MorphPath bottomFirst = new MorphPath(bot1, bot2);

        path = new Path();
        path.moveTo(64.959f, 50f);
        path.rCubicTo(-7.021f, 10.08f, -20.584f, 19.699f, -37.361f, 12.74f);
        final Path bot3 = path;
        path = new Path();
        path.moveTo(27.598f, 62.699f);
        path.rCubicTo(-15.723f, -6.521f, -18.8f, -23.543f, -18.8f, -25.642f);
        final Path bot4 = path;
        scalePath(bot3, density);
        scalePath(bot4, density);
        final MorphPath bottomSecond = new MorphPath(bot3, bot4);

        bottomLine = new MorphLine(bottomFirst, bottomSecond);
    }

    /**
     * Curve coordinates are pixels for density 3, so they are scaled about the origin by
     * density/3. At density 2, (60.531, 17.235) becomes about (40.35, 11.49); at exactly 3 no
     * matrix is applied.
     */
    private static void scalePath(Path path, float density) {
        if (density == 3f) return;
        final Matrix matrix = new Matrix();
        density = density / 3;
        matrix.setScale(density, density, 0f, 0f);
        path.transform(matrix);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidateSelf();
    }

    /**
     * Sets flip and progress together: closed means flipped with progress 1, and open means
     * unflipped with progress 0. The closed flag is stored last, after setProgress has already
     * asked for a redraw.
     */
    public void setClosed(boolean closed) {
        float end;
        if (closed) {
            setFlipped(true);
            end = 1f;
        } else {
            setFlipped(false);
            end = 0f;
        }
        setProgress(end);
        this.closed = closed;
    }

    /**
     * Accepts 0 to 1 inclusive and throws for anything else; values in between place every line
     * partway along its curves.
     */
    public void setProgress(float value) {
        if (value > 1f || value < 0f) {
            throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        }
        progress = value;
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Mirrors across the horizontal line through the intrinsic centre, so the drawing stays
        // inside the same bounds; save and restore are paired only when flipped is true.
        if (flipped) {
            canvas.save();
            canvas.scale(1, -1, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }
        topLine.draw(canvas);
        if (!closed) middleLine.draw(canvas);
        bottomLine.draw(canvas);
        if (flipped) canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    @Override
    public int getMinimumHeight() {
        return bounds.height();
    }

    @Override
    public int getMinimumWidth() {
        return bounds.width();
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

    /**
     * Non-static so it can read progress, capped, paint and the shared scratch arrays of the
     * enclosing drawable; the three lines draw one after another, so they can share startPoint and
     * endPoint.
     */
    private class MorphLine {

        private final MorphPath firstPath;
        private final MorphPath secondPath;

        private MorphLine(MorphPath one, MorphPath two) {
            firstPath = one;
            secondPath = two;
        }

        /**
         * The start comes from the first MorphPath and the end from the second at the same
         * progress, and the two points are then joined by a straight line.
         */
        private void draw(Canvas canvas) {
            firstPath.getPoint(progress, startPoint);
            secondPath.getPoint(progress, endPoint);
            if (capped) adjustEndpoints();
            canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
        }

        /**
         * Moves both ends inward by strokeHalf along the line. Example: start (0,0), end (10,0)
         * and strokeHalf 3 give length 10, startRatio 0.7 and endRatio 0.3. The new start is 10 -
         * 7 = 3 and the new end is 10 - 3 = 7, so with round caps the ink still spans 0 to 10.
         */
        private void adjustEndpoints() {
            deltaX = endPoint[0] - startPoint[0];
            deltaY = endPoint[1] - startPoint[1];
            lineLength = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            startRatio = (lineLength - strokeHalf) / lineLength;
            endRatio = strokeHalf / lineLength;
            startPoint[0] = endPoint[0] - deltaX * startRatio;
            startPoint[1] = endPoint[1] - deltaY * startRatio;
            endPoint[0] = endPoint[0] - deltaX * endRatio;
            endPoint[1] = endPoint[1] - deltaY * endRatio;
        }
    }

    /**
     * Maps one progress value onto two curves in turn, and caches each curve's length once because
     * the paths do not change after construction.
     */
    private static class MorphPath {
        private final PathMeasure startMeasure;
        private final PathMeasure endMeasure;
        private final float startLength;
        private final float endLength;

        private MorphPath(Path start, Path end) {
            startMeasure = new PathMeasure(start, false);
            endMeasure = new PathMeasure(end, false);
            startLength = startMeasure.getLength();
            endLength = endMeasure.getLength();
        }

        /**
         * The first half of progress is stretched over the start curve and the second half over
         * the end curve. Example: 0.75 selects the end curve and becomes (0.75 - 0.5) * 2 = 0.5,
         * which is halfway along it, while 0.5 gives the far end of the start curve. The x and y
         * position is written into fl.
         */
        private void getPoint(float progress, float[] fl) {
            float length;
            PathMeasure measure;
            if (progress <= 0.5f) {
                progress = progress * 2f;
                measure = startMeasure;
                length = startLength;
            } else {
                progress = (progress - 0.5f) * 2f;
                measure = endMeasure;
                length = endLength;
            }
            measure.getPosTan(length * progress, fl, null);
        }
    }

    /**
     * setClosed gives the flipped, progress 1 pose with the middle line hidden; bounds are set
     * last from the minimum size.
     */
    public static ArrowDrawable create(int color, Resources resources) {
        final ArrowDrawable arrowDrawable = new ArrowDrawable(resources, true);
        arrowDrawable.setClosed(true);
        arrowDrawable.setColor(color);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        return arrowDrawable;
    }
}
