/*
 * Draws a background through the ClippedDrawable superclass, then a shadow around a
 * rounded-rectangle outline. Setters store offset, blur, spread and color. Changing blur or
 * spread, or setting a nonzero offset, allocates the paint, path and bounds objects, and
 * isShadowVisible checks that paint first. draw skips the shadow in compat mode. Up to API 28 it
 * goes through drawCached, which shares one bitmap per set of shadow parameters; on later versions
 * it calls drawShadow on every draw. buildOutlinePath fits the corner radii to the bounds, and
 * getShadowBounds grows them by the inset and the offset.
 */
package com.evdavex.stable.shadow;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.util2.ThreadNames;
import com.evdavex.stable.web.ScreenMetrics;

import java.util.Arrays;

/**
 * 带阴影的Drawable提供者
 * 主要用于设置圆角半径、色彩 、阴影以 图形数据
 */

public class ShadowDrawable extends ClippedDrawable {

    private RectF bounds;

    private Paint paint;
    private Path path;
    private void drawShadow(Canvas canvas) {
        if (!isShadowVisible()) {
            return;
        }
        // The clips below change the canvas state, and restore at the end undoes them for the
        // caller.
        canvas.save();

        final int color = getShadowColor();
        final float offx = getOffsetX();
        final float offy = getOffsetY();
        final float radius = getMaxRadius();

        final Paint paint = getPaint();
        // The path is a shared field that is rebuilt here because the offset calls below move it.
        final Path path = buildOutlinePath();

        paint.setColor(color);
        final int sdkLevel = Build.VERSION.SDK_INT;
        // Below API 26 (O), the path becomes the clip, and REVERSE_DIFFERENCE then leaves the
        // shadow bounds minus the outline. With a radius, the shadow layer draws the offset, so
        // the path itself stays in place and falls inside the excluded area.
        if (sdkLevel < Build.VERSION_CODES.O) {
            // 设置渲染区域
            canvas.clipPath(path, Region.Op.REPLACE);
            canvas.clipRect(getShadowBounds(), Region.Op.REVERSE_DIFFERENCE);
            if (radius > 0) {
                paint.setShadowLayer(radius, offx, offy, color);
            } else {
                // With no blur, a hard-edged copy is shifted by the offset so that its part
                // outside the outline shows.
                path.offset(offx, offy);
            }
        } else {
            // On API 26 and up, the outline is cut out of the clip, then a blurred copy shifted by
            // the offset is drawn, so only the part outside the original shape appears.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            if (radius > 0) {
                paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            }
            path.offset(offx, offy);
        }
        // 绘制阴影
        canvas.drawPath(path, paint);
        // 恢复画布
        canvas.restore();
    }

    /**
     * 阴影缓存键
     */
    private final String cacheKey() {
        // The key covers size, offsets, blur, spread, color and corner radii, so drawables that
        // match on all of these share one cached bitmap.
        return ThreadNames.hexHash("shadow-" + getBounds().width() + "-" + getBounds().height() + "-" + shadowOffsetX + "-"
                + shadowOffsetY + "-" + blurRadius + "-" + spreadRadius + "-" + shadowColor + "-"
                + Arrays.toString(getRadii()));
    }

    /**
     * Renders the shadow once into a bitmap sized to the shadow bounds and reuses it for later
     * draws. The bitmap origin sits one shadow inset plus the offset size above and left of the
     * bounds.
     */
    private void drawCached(Canvas canvas) {
        // Also skips cache lookup and bitmap creation when no shadow parameter is set.
        if (!isShadowVisible()) {
            return;
        }
        final Rect bounds = getBounds();
        // 获取缓冲区域
        final float cacheBoundX = bounds.left - getShadowInset() - Math.abs(getOffsetX());
        final float cacheBoundY = bounds.top - getShadowInset() - Math.abs(getOffsetY());

        String jsCacheKey = cacheKey();
        // On a hit the stored pixels are drawn as they are; the key includes size and every shadow
        // parameter, so any change forces a new bitmap.
        Bitmap bmp = BaseDrawable.getCachedBitmap(jsCacheKey);
        if (bmp != null) {
            canvas.drawBitmap(bmp, cacheBoundX, cacheBoundY, null);
            return;
        }
        // 创建缓存
        RectF shadowBounds = getShadowBounds();
        try {
            // The size covers the bounds plus twice the inset and offset; for example, width 100,
            // inset 8 and offsetX 3 give 122. A zero rounded size makes createBitmap throw, and
            // the catch then skips the shadow.
            bmp = Bitmap.createBitmap(Math.round(shadowBounds.width()), Math.round(shadowBounds.height()), Bitmap.Config.ARGB_8888);
            // Stored before being drawn into; the bitmap is filled just below in the same call.
            BaseDrawable.cacheBitmap(jsCacheKey, bmp);
        } catch (Exception | OutOfMemoryError e) {
            AppLogger.warn("Create shadow layer OOM.");
            return;
        }
        Canvas tmp = new Canvas(bmp);
        // Shifts drawing so that the shadow's top-left, at minus inset and offset size, lands on
        // bitmap pixel 0,0.
        tmp.translate(-cacheBoundX, -cacheBoundY);

        // Renders into the bitmap using the same clipping path as the uncached route.
        drawShadow(tmp);
        tmp.translate(cacheBoundX, cacheBoundY);

        // 绘制有效范围内阴影
        canvas.drawBitmap(bmp, cacheBoundX, cacheBoundY, null);
    }


    /**
     * The five fields that follow are all part of the cache key.
     */
    private float shadowOffsetX;
    private float shadowOffsetY;
    /**
     * Never negative; setBlurRadius ignores negative values.
     */
    private float blurRadius;
    /**
     * Accepts any value, including negatives.
     */
    private float spreadRadius;
    /**
     * Setting only a color does not allocate the paint, so color alone does not make the shadow
     * visible.
     */
    private int shadowColor;

    /**
     * 设置阴影
     */
    public final void setShadow(float dx, float dy, float blurRadius, int shadowColor) {
        // Spread radius is not touched here.
        setOffset(dx, dy);
        setBlurRadius(blurRadius);
        setShadowColor(shadowColor);
    }

    public ShadowDrawable(){
    }

    /**
     * 使用背景颜色创建
     *
     * @param bgColor 背景颜色
     */
    public ShadowDrawable(int bgColor) {
        super(bgColor);
    }

    public static ShadowDrawable createShadow(int color) {
        // From API 21 on, returns the LollipopShadowDrawable subclass; otherwise returns this
        // class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new LollipopShadowDrawable(color);
        return new ShadowDrawable(color);
    }

    public static ShadowDrawable createDefaultShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new LollipopShadowDrawable();
        return new ShadowDrawable();
    }

    /**
     * @return 阴影范围
     */
    private final float getShadowInset() {
        float radius = getMaxRadius();
        int screenHeight = ScreenMetrics.screenHeight;
        // A radius taller than the screen is capped at half the screen height (integer division).
        // Otherwise the radius is scaled, for example 6 gives 8.0.
        return radius > screenHeight ? screenHeight / 2 : radius * 1.3333F;
    }

    private void ensurePaint() {
        // Allocated once and never released, so later changes back to zero leave it in place.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);
            path = new Path();
            bounds = new RectF();
        }
    }

    /**
     *
     * @return 允许绘制阴影
     */
    protected final boolean canDraw() {
        // Shadow is only drawn when the bounds are ready and some shadow parameter is set.
        return isBoundsReady() && isShadowVisible();
    }

    /**
     * @return 是否开启阴影绘制
     */
    protected final boolean isShadowVisible() {
        // Every setter that changes blur or spread, or sets a nonzero offset, creates the paint.
        // Once it exists, this stays true.
        return (paint != null //
                || 0f != shadowOffsetX//
                || 0f != shadowOffsetY//
                || 0f != getMaxRadius());
    }

    /**
     * 设置阴影模糊的半径，负值被忽略。
     */
    public final void setBlurRadius(float blurRadius) {
        if (blurRadius < 0f) {
            return;
        }
        // An unchanged value does nothing, including no paint allocation.
        if (this.blurRadius != blurRadius) {
            this.blurRadius = blurRadius;
            ensurePaint();
        }
    }

    /**
     * 将阴影尺寸 传播扩展 或者 缩放
     */
    public final void setSpreadRadius(float spreadRadius) {
        // A negative spread is hidden by getMaxRadius whenever the blur is 0 or more.
        if (this.spreadRadius != spreadRadius) {
            this.spreadRadius = spreadRadius;
            ensurePaint();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first, and the shadow is then clipped to the area outside the
        // outline.
        super.draw(canvas);
        if (CompatFlags.isCompatMode()) {
            return; // Skip shadow render in compat mode.
        }

        // API 28 (P) and below use the bitmap cache.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            drawCached(canvas);
        } else {
            drawShadow(canvas);
        }
    }

    /**
     * 设置阴影颜色值
     */
    public final void setShadowColor(int color) {
        if (shadowColor == color) {
            return;
        } else {
            shadowColor = color;
        }
    }

    /**
     * 构建路径
     */
    final Path buildOutlinePath() {
        // The outline is built in local coordinates starting at 0,0, not at bounds.left and
        // bounds.top.
        final Rect bounds = super.getBounds();
        final int width = bounds.width();
        final int height = bounds.height();

        // 获取圆弧半径
        final float[] rawRadii = getRadii();
        // The arcs below use these in the order top-left, top-right, bottom-right, bottom-left.
        float tlr = rawRadii[0];
        float trr = rawRadii[1];
        float brr = rawRadii[2];
        float blr = rawRadii[3];

        // Now that we have the bounds, scale the radii proportionally
        // 1. 矫正左上-右上圆弧 一致
        if (tlr + trr > width) {
            // All four radii scale by one factor, which keeps their proportions. For example,
            // width 100 with tlr 80 and trr 40 gives a factor of about 0.833, so tlr becomes 66.7
            // and trr 33.3.
            float correction = width / (tlr + trr);
            tlr *= correction;
            trr *= correction;
            brr *= correction;
            blr *= correction;
        }
        // 2. 矫正右上-右下圆弧 一致
        if (trr + brr > height) {
            // Each check sees the values already scaled by earlier checks, so the sides are fitted
            // one after another.
            float correction = height / (trr + brr);
            tlr *= correction;
            trr *= correction;
            brr *= correction;
            blr *= correction;
        }
        // 3. 矫正右下-左下圆弧 一致
        if ((brr + blr) > width) {
            float correction = width / (brr + blr);
            tlr *= correction;
            trr *= correction;
            brr *= correction;
            blr *= correction;
        }
        // 4. 矫正左下-左上圆弧 一致
        if (tlr + blr > height) {
            float correction = height / (blr + tlr);
            tlr *= correction;
            trr *= correction;
            brr *= correction;
            blr *= correction;
        }
        // Clears the previous outline and any offset applied by the last drawShadow.
        path.rewind();

        // arcTo takes the oval's bounding box, so each corner needs its diameter.
        final float tldm = 2.f * tlr;
        final float trdm = 2.f * trr;
        final float brdm = 2.f * brr;
        final float bldm = 2.f * blr;

        // The arcs run clockwise from the left edge. With forceMoveTo false, each arc is joined to
        // the last by a straight line, which forms the edges.
        path.arcTo(0f, 0f, tldm, tldm, 180.f, 90.f, false);
        path.arcTo(width - trdm, 0f, width, trdm, -90.f, 90.f, false);
        path.arcTo(width - brdm, height - brdm, width, height, 0, 90.f, false);
        path.arcTo(0f, height - bldm, bldm, height, 90.f, 90.f, false);
        path.close();

        return path;
    }

    /**
     * @return 阴影位置
     */
    protected RectF getShadowBounds() {
        // Writes into the one shared RectF and returns it, so each call overwrites the result of
        // the previous one.
        final Rect bounds = getBounds();
        // 阴影尺寸信息
        final float inset = getShadowInset();
        final float offx = getOffsetX();
        final float offy = getOffsetY();
        // Example: width 100, offsetX -3 and inset 8 give left -11 and right 111.
        this.bounds.left = -Math.abs(offx) - inset;
        this.bounds.top = -Math.abs(offy) - inset;
        this.bounds.right = bounds.width() + Math.abs(offx) + inset;
        this.bounds.bottom = bounds.height() + Math.abs(offy) + inset;
        return this.bounds;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    @Override
    public String toString() {
        // Reports "shadow-box" or "background", the identity hash in hex, and whether the bounds
        // are ready.
        return (isShadowVisible() ? "shadow-box" : "background") + "@" + Integer.toHexString(hashCode()) + "[" + isBoundsReady() + "]";
    }

    // Some properties
    public final float getOffsetX() {
        return shadowOffsetX;
    }

    public final float getOffsetY() {
        return shadowOffsetY;
    }

    final Paint getPaint() {
        return paint;
    }

    /**
     * 模糊半径与扩展半径中的较大值
     */
    protected final float getMaxRadius() {
        // Both the inset and the blur use whichever of blur and spread is larger.
        return Math.max(blurRadius, spreadRadius);
    }

    public final void setOffset(float dx, float dy) {
        if (this.shadowOffsetX == dx && this.shadowOffsetY == dy) {
            return;
        } else {
            this.shadowOffsetX = dx;
            this.shadowOffsetY = dy;
            // A reset to zero offset stores the values but does not allocate the paint.
            if (dx != 0f || dy != 0f) {
                ensurePaint();
            }
        }
    }
}
