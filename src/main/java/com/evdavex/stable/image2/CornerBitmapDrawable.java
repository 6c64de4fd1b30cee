/*
 * Draws a bitmap clipped to rounded corners inside an inset border. The clip rectangle is the
 * bounds shrunk by the border width on every side. It is rebuilt on bounds changes, rebuilt on
 * border changes once it exists, and otherwise built lazily in draw. Clipping applies only after
 * corner radii have been set.
 */
package com.evdavex.stable.image2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class CornerBitmapDrawable extends ScaledBitmapDrawable {
    private RectF clipRect;
    private CornerRadii cornerClipper;
    private boolean circular;
    private float borderWidth;
    protected String url;

    public CornerBitmapDrawable() {
        this((Resources)null, (Bitmap)null);
    }

    public void setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        if (cornerClipper == null) {
            cornerClipper = new CornerRadii();
        }

        cornerClipper.setRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
        this.invalidateSelf();
    }

    public CornerBitmapDrawable(Resources res, Bitmap bitmap) {
        this(res, bitmap, (String)null);
    }

    /**
     * The array must hold at least four values, in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    public void setCornerRadii(float[] radii) {
        this.setCornerRadii(radii[0], radii[1], radii[2], radii[3]);
    }

    public CornerBitmapDrawable(Resources res, Bitmap bitmap, String url) {
        super(res, bitmap);
        this.url = url;
        this.setAntiAlias(true);
    }

    /**
     * The image is drawn inside a border of this width.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        if (clipRect != null) {
            clipRect = new RectF(this.getBounds());
            // E.g. bounds 0,0,100,100 with width 4 give a clip of 4,4,96,96.
            clipRect.inset(borderWidth, borderWidth);
        }
        this.invalidateSelf();
    }

    public void setCircular(boolean isCircular) {
        this.circular = isCircular;
    }

    public boolean isCircular() {
        return this.circular;
    }

    public void draw(Canvas canvas) {
        if (cornerClipper != null) {
            if (clipRect == null) {
                clipRect = new RectF(this.getBounds());
                clipRect.inset(borderWidth, borderWidth);
            }

            cornerClipper.clip(canvas, clipRect);
        }

        super.draw(canvas);
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        clipRect = new RectF(bounds);
        clipRect.inset(borderWidth, borderWidth);
    }

    public String toString() {
        // A drawable without a url prints as empty img even when it holds a bitmap.
        return this.url != null ? "image@" + Integer.toHexString(this.hashCode()) + "[" + this.url + "]" : "empty img";
    }
}
