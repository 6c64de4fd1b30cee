/*
 * Draws a fill color with per-side border widths, colors and corner radii by delegating to a child
 * Drawable that it rebuilds lazily. Setters only write four-slot stores and raise a rebuild flag.
 * onBoundsChange and draw then call updateDrawable, which waits until bounds exist, derives edges,
 * colors and radii, and picks one of five results: no child, a filled GradientDrawable, a stroked
 * GradientDrawable, a two-layer LayerDrawable, or a nine-patch bitmap painted by renderBorder for
 * mixed widths or colors. Painted nine-patches are kept in ImageCache under a hash of the size and
 * all inputs, and a later hit reuses them. The invalidateSelf override keeps the child's bounds
 * equal to this drawable's bounds.
 */
package com.evdavex.stable.shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.evdavex.stable.border.BorderColor;
import com.evdavex.stable.border.BorderCorner;
import com.evdavex.stable.border.BorderEdge;
import com.evdavex.stable.border.BorderRadius;
import com.evdavex.stable.border.ColorValues;
import com.evdavex.stable.border.FloatStore;
import com.evdavex.stable.border.FloatStoreAlt;
import com.evdavex.stable.border.SizeRectF;
import com.evdavex.stable.border.FloatSize;
import com.evdavex.stable.border.StyleUtils;
import com.evdavex.stable.color.Colorable;
import com.evdavex.stable.image2.ImageCache;
import com.evdavex.stable.shape.RoundOutlines;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.util2.ThreadNames;

public class BaseDrawable extends Drawable implements Colorable {
    /**
     * Alpha of ColorUtils.BLACK. A top color with exactly this alpha takes the single
     * GradientDrawable path, and the inner clip restores the paint to this alpha after drawing at
     * 0.
     */
    private static final int opaqueAlpha = ColorUtils.getAlpha(ColorUtils.BLACK);
    /**
     * Child that does the actual drawing; when it is null, draw paints nothing.
     */
    private Drawable drawable;
    /**
     * Raw per-slot inputs from the setters. They reach edges, colors and radii only in
     * refreshValues, and buildCacheKey concatenates them into the cache string.
     */
    private FloatStoreAlt widthValues = new FloatStoreAlt();
    private FloatStore radiusValues = new FloatStore();
    private ColorValues colorValues = new ColorValues();
    /**
     * -12 is the initial value and gives a solid stroke; 2 and 3 select dashed strokes in the
     * GradientDrawable paths, and the value is part of the cache key.
     */
    private int strokePosition = -12;
    /**
     * Raised by setters and by bounds changes. updateDrawable clears it before working, so
     * repeated draw calls do nothing until something changes again.
     */
    private boolean needsRebuild = false;
    /**
     * Stays false until the first onBoundsChange, so no child is built before bounds are assigned.
     */
    private boolean boundsReady = false;
    private int backgroundColor;
    /**
     * Derived from the stores by refreshValues and null before the first rebuild; computeRadii and
     * getRadii also rewrite radii.
     */
    private BorderEdge edges;
    private BorderColor colors;
    private BorderCorner radii;
    /**
     * Scratch state for renderBorder. bounds records the size of the current bitmap, and a null or
     * different size forces a new bitmap.
     */
    private Bitmap bitmap;
    private Path path;
    private Paint paint;
    private Canvas canvas;
    private FloatSize bounds;

    public BaseDrawable() {
        this(0);
    }

    /**
     * Examples of the branch choice: a fill with alpha above 0 and all widths 0 gives a filled
     * GradientDrawable; equal widths of 2 with one color at opaqueAlpha give a stroked
     * GradientDrawable; widths 1,2,1,2 or differing colors go to the bitmap renderer.
     */
    public void updateDrawable() {
        if (!isBoundsReady()) return;
        if (!isNeedsRebuild()) return;
        setNeedsRebuild(false);

        // Must run before the checks below, which read edges, colors and radii.
        refreshValues();

        boolean hasFillColor = ColorUtils.getAlpha(backgroundColor) > 0;
        boolean hasStroke = this.edges.hasWidth();

        if (!hasFillColor && !hasStroke) {
            clearDrawable();
            return;
        }

        boolean hasCorners = this.radii.hasRadius();

        if (hasFillColor && !hasStroke) {
            applySolidBorder(hasCorners);
            return;
        }

        // hasStroke is always true at this point, because both no-stroke cases returned above.
        boolean uniformWidth = hasStroke && this.edges.isUniform();
        boolean uniformColor = this.colors.isUniform();
        // Only the top color's alpha is tested; with uniform colors it stands for all four sides.
        boolean renderStroke = ColorUtils.getAlpha(colors.top) == opaqueAlpha;

        if (uniformWidth && uniformColor) {
            if (renderStroke) {
                applyGradientBorder(hasCorners);
            } else {
                // For these colors the fill is a separate layer, inset 1 px, under the stroke
                // layer.
                applyLayerBorder(hasCorners);
            }
        } else {
            // Outer radii feed the final corner mask; radii shrunk by the four widths feed the
            // inner clip.
            float[] twinOuterCornerRadii = radii.toArray();
            float[] innerRadii = radii.shrink(edges.top, edges.right, edges.bottom, edges.left);

            renderBorder(innerRadii, hasFillColor, hasCorners, twinOuterCornerRadii);
        }
    }

    private void setNeedsRebuild(boolean needsRebuild) {
        this.needsRebuild = needsRebuild;
    }

    private boolean isNeedsRebuild() {
        return needsRebuild;
    }

    protected final boolean isBoundsReady() {
        return boundsReady;
    }

    /**
     * With no child, draw paints nothing. Clearing the size record means the next bitmap render
     * allocates a new bitmap.
     */
    private void clearDrawable() {
        drawable = null;
        clearBoundsCache();
        invalidateSelf();
    }

    /**
     * Each lookup returns null on a miss. Each getter reads only the field that its matching cache
     * method fills.
     */
    static Drawable getCachedDrawable(String key) {
        ImageCache.Entry entry = ImageCache.getInstance().get(key);
        return entry != null ? entry.drawable : null;
    }

    static void cacheDrawable(String key, Drawable drawable) {
        ImageCache.Entry entry = new ImageCache.Entry();
        entry.drawable = drawable;
        ImageCache.getInstance().put(key, entry);
    }

    static Bitmap getCachedBitmap(String key) {
        ImageCache.Entry entry = ImageCache.getInstance().get(key);
        return entry != null ? entry.bitmap : null;
    }

    static void cacheBitmap(String key, Bitmap bitmap) {
        ImageCache.Entry entry = new ImageCache.Entry();
        entry.bitmap = bitmap;
        ImageCache.getInstance().put(key, entry);
    }

    /**
     * Finds where the line through in and out meets the ellipse inscribed in the rect, writing the
     * larger-x root to result[0] and the smaller to result[1]. It substitutes y = m*x + n into
     * x²/rw² + y²/rh² = 1 and solves the quadratic with a = rw²m²+rh² and b = 2rw²mn. Example:
     * unit circle at the origin and a line through (-1,-1) and (1,1) give m=1, n=0, a=2, b=0,
     * c=0.5, root≈0.707, so the results are (0.707,0.707) and (-0.707,-0.707). in and out are
     * shifted in place. A miss makes the square root NaN, which callers test.
     */
    private static void computeEllipseIntersections(RectF ellipse, PointF in, PointF out, PointF[] result) {
        PointF center = new PointF(ellipse.centerX(), ellipse.centerY());
        // move both points into coordinates relative to the ellipse center
        PointF start = in;
        start.x -= center.x;
        start.y -= center.y;
        PointF end = out;
        end.x -= center.x;
        end.y -= center.y;

        // line through both points: y = m * x + n
        float m = (end.y - start.y) / (end.x - start.x);
        float rw = ellipse.width() / 2.0f;
        float rh = ellipse.height() / 2.0f;

        float n = start.y - start.x * m;

        float rh2 = rh * rh;
        float rw2 = rw * rw;
        float a = rw2 * m * m + rh2;
        float b = rw * 2.0f * rw * n * m;
        double c = rw2 * (rh2 - n * n) / a;
        float twoA = a * 2.0f;
        double halfSquared = Math.pow(b / twoA, 2.0);
        float root = (float) Math.sqrt(c + halfSquared);
        float vertex = -b / twoA;
        float ix1 = vertex + root;
        float ix2 = vertex - root;
        result[0].set(ix1 + center.x, m * ix1 + n + center.y);
        result[1].set(ix2 + center.x, m * ix2 + n + center.y);
    }

    /**
     * Slot 0 is read as top, 1 as left, 2 as bottom and 3 as right, with ColorUtils.BLACK as the
     * fallback.
     */
    private void updateColors() {
        if (this.colors == null) {
            this.colors = new BorderColor();
        }

        int leftColor = this.colorValues.get(1, ColorUtils.BLACK);
        int bottomColor = this.colorValues.get(2, ColorUtils.BLACK);
        int rightColor = this.colorValues.get(3, ColorUtils.BLACK);
        int topColor = this.colorValues.get(0, ColorUtils.BLACK);

        this.colors.set(leftColor, bottomColor, rightColor, topColor);
    }

    /**
     * Same slot order as the colors, with 0 as the fallback width.
     */
    private void updateWidths() {
        if (this.edges == null) {
            this.edges = new BorderEdge();
        }

        float leftWidth = this.widthValues.get(1, 0f);
        float bottomWidth = this.widthValues.get(2, 0f);
        float rightWidth = this.widthValues.get(3, 0f);
        float topWidth = this.widthValues.get(0, 0f);

        this.edges.setEdges(leftWidth, bottomWidth, rightWidth, topWidth);
    }

    /**
     * Slots 0, 1, 3 and 2 are top-left, top-right, bottom-right and bottom-left, matching
     * setCornerRadii. Each positive radius goes through RoundOutlines.calcCornerRadius with the
     * bounds size; zero or negative values pass through unchanged.
     */
    private void updateRadii(Rect bounds) {
        if (this.radii == null) {
            this.radii = new BorderCorner();
        }

        float topLeftRadius = this.radiusValues.get(0, 0f);
        float topRightRadius = this.radiusValues.get(1, 0f);
        float bottomRightRadius = this.radiusValues.get(3, 0f);
        float bottomLeftRadius = this.radiusValues.get(2, 0f);

        // When all four are zero, radii is reset to zero and bounds are not consulted.
        if (0 == topLeftRadius && 0 == topRightRadius
                && 0 == bottomRightRadius && 0 == bottomLeftRadius) {
            this.radii.setRadii(0f, 0f, 0f, 0f);
            return;
        }

        int width = bounds.width();
        int height = bounds.height();

        if (topLeftRadius > 0) {
            topLeftRadius = RoundOutlines.calcCornerRadius(width, height, topLeftRadius);
        }
        if (topRightRadius > 0) {
            topRightRadius = RoundOutlines.calcCornerRadius(width, height, topRightRadius);
        }
        if (bottomRightRadius > 0) {
            bottomRightRadius = RoundOutlines.calcCornerRadius(width, height, bottomRightRadius);
        }
        if (bottomLeftRadius > 0) {
            bottomLeftRadius = RoundOutlines.calcCornerRadius(width, height, bottomLeftRadius);
        }

        this.radii.setRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    /**
     * Fill-only case. An existing GradientDrawable is reused rather than replaced.
     */
    private void applySolidBorder(boolean updateRadii) {
        GradientDrawable drawable;
        if (this.drawable instanceof GradientDrawable) {
            drawable = (GradientDrawable) this.drawable;
        } else {
            drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.RECTANGLE);
        }

        // set inside color
        drawable.setColor(this.backgroundColor);
        // A reused drawable may still carry a stroke from applyGradientBorder, so the stroke is
        // zeroed.
        drawable.setStroke(0, 0);

        // null clears any radii left from an earlier pass when no corner is rounded.
        drawable.setCornerRadii(updateRadii ? radii.toArray() : null);

        this.drawable = drawable;

        clearBoundsCache();
        invalidateSelf();
    }

    private void applyGradientBorder(boolean updateRadii) {
        GradientDrawable drawable;
        if (this.drawable instanceof GradientDrawable) {
            drawable = (GradientDrawable) this.drawable;
        } else {
            drawable = new GradientDrawable();
            drawable.setGradientType(GradientDrawable.RECTANGLE);
        }

        // set inside color
        drawable.setColor(backgroundColor);

        // strokePosition 3 gives dashes twice the top width with gaps half the dash, 2 gives dash
        // and gap equal to the width, and any other value gives a solid stroke. Example: top width
        // 4 with position 3 gives dash 8 and gap 4.
        float dashGap;
        float dashWidth = 0;
        if (this.strokePosition != -12) {
            if (this.strokePosition == 3) {
                dashWidth = this.edges.top * 2;
                dashGap = dashWidth / 2;
            } else if (this.strokePosition == 2) {
                dashWidth = this.edges.top;
                dashGap = dashWidth;
            } else {
                dashGap = 0;
            }
        } else {
            dashGap = 0;
        }

        // Only the top width and top color are used, because this path runs only when all widths
        // and colors match.
        drawable.setStroke(
                this.edges.getTop(),
                this.colors.top,
                dashWidth,
                dashGap
        );

        drawable.setCornerRadii(updateRadii ? radii.toArray() : null);

        this.drawable = drawable;

        clearBoundsCache();
        invalidateSelf();
    }

    /**
     * Layer 0 is the fill and layer 1 the stroke. The casts on reuse depend on that order, which
     * is set when the LayerDrawable is built below.
     */
    private void applyLayerBorder(boolean updateRadii) {
        LayerDrawable layerDrawable;
        GradientDrawable inside;
        GradientDrawable border;
        if (this.drawable instanceof LayerDrawable) {
            layerDrawable = (LayerDrawable) this.drawable;
            inside = (GradientDrawable) layerDrawable.getDrawable(0);
            border = (GradientDrawable) layerDrawable.getDrawable(1);
        } else {
            inside = new GradientDrawable();
            inside.setGradientType(GradientDrawable.RECTANGLE);

            border = new GradientDrawable();
            border.setGradientType(GradientDrawable.RECTANGLE);

            layerDrawable = new LayerDrawable(new Drawable[]{inside, border});
            this.drawable = layerDrawable;
        }

        // set inside color
        inside.setColor(backgroundColor);

        // Same dash rules as applyGradientBorder.
        float dashGap;
        float dashWidth = 0;
        if (this.strokePosition != -12) {
            if (this.strokePosition == 3) {
                dashWidth = this.edges.top * 2;
                dashGap = dashWidth / 2;
            } else if (this.strokePosition == 2) {
                dashWidth = this.edges.top;
                dashGap = dashWidth;
            } else {
                dashGap = 0;
            }
        } else {
            dashGap = 0;
        }
        border.setStroke(
                this.edges.getTop(),
                this.colors.top,
                dashWidth,
                dashGap
        );

        inside.setCornerRadii(updateRadii ? radii.toArray() : null);
        border.setCornerRadii(updateRadii ? radii.toArray() : null);

        // Insets the fill layer by one pixel on each side, converted with StyleManager.roundToPx.
        int padding = StyleManager.roundToPx(1);
        layerDrawable.setLayerInset(0, padding, padding, padding, padding);
        // Bounds are zeroed here and then reset to this drawable's bounds by the invalidateSelf
        // override. Drawable.setBounds reacts only to a change, so this makes the layers lay out
        // again with the new inset.
        layerDrawable.setBounds(0, 0, 0, 0);

        this.drawable = layerDrawable;

        clearBoundsCache();
        invalidateSelf();
    }

    public void setBorderColor(int borderColor) {
        setColorValue(0, borderColor);
        setColorValue(1, borderColor);
        setColorValue(2, borderColor);
        setColorValue(3, borderColor);
    }

    /**
     * Only stores the value, which is read the next time the child is rebuilt.
     */
    public void setStrokePosition(int position) {
        this.strokePosition = position;
    }

    /**
     * Overwrites the shared radii with values for rect, which a later render uses until the next
     * refresh. Returns top-left, top-right, bottom-right, bottom-left.
     */
    public float[] computeRadii(Rect rect) {
        updateRadii(rect);
        return new float[]{radii.topLeft, radii.topRight, radii.bottomRight, radii.bottomLeft};
    }

    private void refreshValues() {
        updateWidths();
        updateColors();
        updateRadii(getBounds());
    }

    /**
     * Two values per corner, each a corner radius minus one border width, floored at 0. Example:
     * topLeft 10 with top 3 and right 4 gives 7 and 6.
     */
    private static BorderRadius computeCornerSizes(BorderCorner radii, BorderEdge borders) {
        BorderRadius cornerSizes = new BorderRadius();
        cornerSizes.setRadii(
                Math.max(0f, radii.topLeft - borders.top),
                Math.max(0f, radii.topLeft - borders.right),
                Math.max(0f, radii.topRight - borders.bottom),
                Math.max(0f, radii.topRight - borders.right),
                Math.max(0f, radii.bottomLeft - borders.top),
                Math.max(0f, radii.bottomLeft - borders.left),
                Math.max(0f, radii.bottomRight - borders.bottom),
                Math.max(0f, radii.bottomRight - borders.left)
        );
        return cornerSizes;
    }

    /**
     * Each inset is one border width plus the larger of two corner extents, so the fixed margins
     * take in both the border and the curved corners. Example: widths of 2 and all corner sizes 6
     * by 6 give insets of 8.
     */
    private static BorderEdge computeContentInsets(BorderEdge edges, BorderRadius cornerSizes) {
        BorderEdge paddings = new BorderEdge();
        paddings.setEdges(
                edges.right + Math.max(cornerSizes.topLeft.height, cornerSizes.topRight.height),
                edges.bottom + Math.max(cornerSizes.bottomLeft.width, cornerSizes.topRight.width),
                edges.left + Math.max(cornerSizes.bottomRight.height, cornerSizes.bottomLeft.height),
                edges.top + Math.max(cornerSizes.topLeft.width, cornerSizes.bottomRight.width)
        );
        return paddings;
    }

    /**
     * Bitmap path for mixed widths or colors. It paints a small border image, punches out and
     * fills the content, applies the outer corner mask, then wraps the image as a nine-patch and
     * caches it.
     */
    private void renderBorder(float[] innerRadii, boolean hasFillColor, boolean hasCorners, float[] twinOuterCornerRadii) {
        String key = buildCacheKey();

        // A hit skips all drawing; invalidateSelf then sizes the cached child to these bounds.
        Drawable cachedDrawable = getCachedDrawable(key);
        if (cachedDrawable != null) {
            this.drawable = cachedDrawable;
            invalidateSelf();
            return;
        }

        BorderRadius cornerRadii = computeCornerSizes(radii, edges);
        BorderEdge contentInsets = computeContentInsets(edges, cornerRadii);

        // The insets plus a 5-unit middle, independent of the view bounds. With insets of 8 on
        // every side the bitmap is 21 by 21.
        FloatSize bitmapSize = new FloatSize(
                contentInsets.top + 5f + contentInsets.bottom,
                contentInsets.right + 5f + contentInsets.left);

        if (null == paint) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
        }

        if (null == path) {
            path = new Path();
        }

        // bitmap is nulled once wrapped below, so each render that reaches this point allocates a
        // new bitmap and never draws over a cached one.
        if (bitmap == null || !bitmapSize.sameSize(bounds)) {
            clearBoundsCache();
            bitmap = Bitmap.createBitmap(bitmapSize.getWidth(), bitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bounds = bitmapSize;
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }

        PointF center = new PointF();
        SizeRectF oval = new SizeRectF();
        PointF[] points = new PointF[2];

        points[0] = new PointF();
        points[1] = new PointF();

        // Each arrow point starts at an inner border corner. When that corner size is positive, it
        // moves to where the line from the matching bitmap corner crosses the inner ellipse. Left
        // corners take result[1], the smaller-x root nearer x = 0, and right corners take
        // result[0]. A NaN root leaves the point unmoved.
        PointF arrowLT = new PointF(edges.top, edges.right);
        if (cornerRadii.topLeft.isPositive()) {
            oval.setLeftTopWidthHeight(arrowLT.x, arrowLT.y,
                    cornerRadii.topLeft.width * 2,
                    cornerRadii.topLeft.height * 2);
            // center is the line start, and the solver shifts it in place, so it is set again
            // before every call.
            center.set(0, 0);
            computeEllipseIntersections(oval, center, new PointF(arrowLT.x, arrowLT.y), points);
            if (!Float.isNaN(points[1].x) && !Float.isNaN(points[1].y)) {
                arrowLT.set(points[1]);
            }
        }

        PointF arrowLB = new PointF(edges.top, bitmapSize.height - edges.left);
        if (cornerRadii.bottomRight.isPositive()) {
            oval.setLeftTopWidthHeight(arrowLB.x, arrowLB.y - cornerRadii.bottomRight.height * 2,
                    cornerRadii.bottomRight.width * 2,
                    cornerRadii.bottomRight.height * 2);
            center.set(0, bitmapSize.height);
            computeEllipseIntersections(oval, center, new PointF(arrowLB.x, arrowLB.y), points);
            if (!Float.isNaN(points[1].x) && !Float.isNaN(points[1].y)) {
                arrowLB.set(points[1]);
            }
        }

        PointF arrowRT = new PointF(bitmapSize.width - edges.bottom, edges.right);
        if (cornerRadii.topRight.isPositive()) {
            oval.setLeftTopWidthHeight(arrowRT.x - cornerRadii.topRight.width * 2, arrowRT.y,
                    cornerRadii.topRight.width * 2,
                    cornerRadii.topRight.height * 2);
            center.set(bitmapSize.width, 0);
            computeEllipseIntersections(oval, center, new PointF(arrowRT.x, arrowRT.y), points);
            if (!Float.isNaN(points[0].x) && !Float.isNaN(points[0].y)) {
                arrowRT.set(points[0]);
            }
        }

        PointF arrowRB = new PointF(bitmapSize.width - edges.bottom, bitmapSize.height - edges.left);
        if (cornerRadii.bottomLeft.isPositive()) {
            oval.setLeftTopWidthHeight(arrowRB.x - cornerRadii.bottomLeft.width * 2,
                    arrowRB.y - cornerRadii.bottomLeft.height * 2,
                    cornerRadii.bottomLeft.width * 2,
                    cornerRadii.bottomLeft.height * 2);
            center.set(bitmapSize.width, bitmapSize.height);
            computeEllipseIntersections(oval, center, new PointF(arrowRB.x, arrowRB.y), points);
            if (!Float.isNaN(points[0].x) && !Float.isNaN(points[0].y)) {
                arrowRB.set(points[0]);
            }
        }

        /*
         * stroke start:
         */
        //partition lines
        /*
         * /------\
         * |\    /|
         * | \  / |
         * |  \/  |
         * |  /\  |
         * | /  \ |
         * |/    \|
         * \------/
         */
        //draw right stroke
        if (edges.bottom > 0) {
            // Each region is a quadrilateral from two bitmap corners to two arrow points, filled
            // with the color named in this block and skipped when the width in its guard is 0. The
            // regions meet along the diagonals drawn above.
            path.moveTo(bitmapSize.width, 0);
            path.lineTo(arrowRT.x, arrowRT.y);
            path.lineTo(arrowRB.x, arrowRB.y);
            path.lineTo(bitmapSize.width, bitmapSize.height);
            paint.setColor(colors.bottom);
            canvas.drawPath(path, paint);
            // Reset so the next region doesn't reuse this one's segments.
            path.reset();
        }

        //draw bottom stroke
        if (edges.left > 0) {
            path.moveTo(0, bitmapSize.height);
            path.lineTo(arrowLB.x, arrowLB.y);
            path.lineTo(arrowRB.x, arrowRB.y);
            path.lineTo(bitmapSize.width, bitmapSize.height);
            paint.setColor(colors.left);
            canvas.drawPath(path, paint);
            path.reset();
        }

        //draw left stroke
        if (edges.top > 0) {
            path.moveTo(0, 0);
            path.lineTo(arrowLT.x, arrowLT.y);
            path.lineTo(arrowLB.x, arrowLB.y);
            path.lineTo(0, bitmapSize.height);
            paint.setColor(colors.top);
            canvas.drawPath(path, paint);
            path.reset();
        }

        //draw top stroke
        if (edges.right > 0) {
            path.moveTo(0, 0);
            path.lineTo(arrowLT.x, arrowLT.y);
            path.lineTo(arrowRT.x, arrowRT.y);
            path.lineTo(bitmapSize.width, 0);
            paint.setColor(colors.right);
            canvas.drawPath(path, paint);
            path.reset();
        }

        /*
         * stroke end
         */

        //draw inner clip
        if (cornerRadii.hasRadius()) {
            // The straight edges between arrow points cut across the curved inner corners. Drawing
            // the rounded content rect with DST_IN at alpha 0 makes those pixels transparent and
            // leaves a hole shaped by innerRadii.
            RectF contentRect = new RectF(edges.top, edges.right,
                    bitmapSize.width - edges.bottom,
                    bitmapSize.height - edges.left);
            path.addRoundRect(contentRect, innerRadii, Path.Direction.CW);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setAlpha(0);

            canvas.drawPath(path, paint);

            // Restores the alpha for the fill and mask painting that follows.
            paint.setAlpha(opaqueAlpha);
            paint.setXfermode(null);
            path.reset();
        }

        //draw color
        if (hasFillColor) {
            paint.setColor(backgroundColor);
            // DST_OVER puts the fill behind existing pixels, so it shows in the hole and other
            // transparent spots but never covers the strokes.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }

        // 如果应用了遮罩，应用遮罩
        if (hasCorners) {
            // 创建矩形区域
            RectF rect = new RectF(0, 0, bitmapSize.width, bitmapSize.height);
            // 创建一个新的 Bitmap 作为遮罩，此时背景为透明色
            Bitmap maskBitmap = Bitmap.createBitmap(bitmapSize.getWidth(), bitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            // 绘制遮罩，圆角半径和背景形状保持一致
            path.addRoundRect(rect, twinOuterCornerRadii, Path.Direction.CW);
            paint.setColor(ColorUtils.BLACK);
            maskCanvas.drawPath(path, paint);

            // 将遮罩应用到原始 Bitmap 上
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps the border pixels only where the mask is opaque, trimming everything
            // outside the outer rounded rect.
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
            path.reset();
            // The mask is already composited, so it is released at once.
            maskBitmap.recycle();
        }

        // The chunk comes from the same insets that sized the bitmap.
        byte[] ninePatchBytes = ColorValues.buildNinePatchChunk(contentInsets.getRight(),
                (int) bitmapSize.width - contentInsets.getBottom(),
                (int) bitmapSize.height - contentInsets.getLeft(),
                contentInsets.getTop());

        String cacheName = "view-border-drawable@" + this.hashCode();

        // The new drawable holds the bitmap. bitmap is nulled after caching so a later render
        // never repaints an image that the cache holds.
        this.drawable = new NamedNinePatchDrawable(bitmap, ninePatchBytes, new Rect(), cacheName);

        cacheDrawable(key, drawable);
        bitmap = null;

        invalidateSelf();
    }

    /**
     * Joins the bounds size, the three stores, the fill and the stroke position, then hashes the
     * string to hex to form the ImageCache key.
     */
    private String buildCacheKey() {
        String cacheIdentity = "border-" + getBounds().width() + "-" + getBounds().height() + "-"
                + widthValues + "-" + radiusValues + "-" + colorValues + "-" + backgroundColor + "-" + strokePosition;

        return ThreadNames.hexHashOf(cacheIdentity);
    }

    /**
     * Raw stored widths in slot order 0 to 3, not the derived edges.
     */
    public float[] getWidths() {
        return new float[]{
                widthValues.get(0, 0f),
                widthValues.get(1, 0f),
                widthValues.get(2, 0f),
                widthValues.get(3, 0f),
        };
    }

    @Override
    public int getAlpha() {
        // Delegates to the child when there is one; otherwise reports the fill's alpha.
        if (drawable != null) return drawable.getAlpha();
        return ColorUtils.getAlpha(backgroundColor);
    }

    @Override
    public int getOpacity() {
        if (drawable != null) return drawable.getOpacity();
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Bottom-right goes to slot 3 and bottom-left to slot 2, the order updateRadii reads.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setRadiusValue(0, topLeft);
        setRadiusValue(1, topRight);
        setRadiusValue(3, bottomRight);
        setRadiusValue(2, bottomLeft);
    }

    /**
     * Recomputes the radii from the current bounds first, so the result reflects calcCornerRadius
     * at this size.
     */
    public float[] getRadii() {
        updateRadii(getBounds());
        return this.radii.toArray();
    }

    public float[] getRadiiForBounds() {
        return computeRadii(getBounds());
    }

    /**
     * Copies this drawable's bounds to the child before every invalidation. The apply methods and
     * the cache hit depend on this to size a new or reused child.
     */
    @Override
    public void invalidateSelf() {
        if (this.drawable != null) {
            this.drawable.setBounds(getBounds());
        }
        super.invalidateSelf();
    }

    /**
     * A size change always forces a rebuild, because the corner radii and the cache key depend on
     * the bounds.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        markBoundsReady();

        setNeedsRebuild(true);
        updateDrawable();

        if (drawable != null) drawable.setBounds(bounds);
    }

    /**
     * Marks that bounds have been assigned at least once.
     */
    private void markBoundsReady() {
        this.boundsReady = true;
    }

    public BaseDrawable(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void setAlpha(int i) {
        // With no child, the alpha is written into backgroundColor with its RGB kept, so the next
        // rebuild uses it.
        if (drawable != null) {
            drawable.setAlpha(i);
        } else {
            backgroundColor = ColorUtils.argb(i,
                    ColorUtils.getRed(backgroundColor),
                    ColorUtils.getGreen(backgroundColor),
                    ColorUtils.getBlue(backgroundColor));
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) drawable.setColorFilter(colorFilter);
    }

    @Override
    public void draw(Canvas canvas) {
        // Applies pending changes before drawing, so many setter calls between frames cost a
        // single rebuild.
        updateDrawable();

        if (drawable != null) drawable.draw(canvas);
    }

    /**
     * Forgets the recorded bitmap size so renderBorder allocates a new bitmap.
     */
    private void clearBoundsCache() {
        this.bounds = null;
    }

    public void setBorderWidth(float borderWidth) {
        // Writes all four slots; each slot raises the rebuild flag only when its value changes.
        setWidthValue(0, borderWidth);
        setWidthValue(1, borderWidth);
        setWidthValue(2, borderWidth);
        setWidthValue(3, borderWidth);
    }

    public void setWidthValue(int position, float borderWidth) {
        // put reports whether the value changed; only a change schedules a rebuild.
        if (widthValues.put(position, borderWidth)) {
            setNeedsRebuild(true);
        }
    }

    public void setWidthAndColor(float borderWidth, int borderColor) {
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
    }

    public void setCornerRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    public void setRadiusValue(int position, float radius) {
        if (radiusValues.put(position, radius)) {
            setNeedsRebuild(true);
        }
    }

    public void setColorValue(int position, int color) {
        if (colorValues.put(position, color)) {
            setNeedsRebuild(true);
        }
    }

    @Override
    public void setColor(int newColor) {
        setBackgroundColor(newColor);
    }

    public void setBackgroundColor(int newColor) {
        // Equal values, as judged by StyleUtils.equalsOrBothZero, leave the flag down.
        if (!StyleUtils.equalsOrBothZero(newColor, backgroundColor)) {
            backgroundColor = newColor;
            setNeedsRebuild(true);
        }
    }

    @Override
    public final int getColor() {
        return backgroundColor;
    }
}
