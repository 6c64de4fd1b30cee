/*
 * Draws a tick mark on top of the background and stroke that BaseDrawable paints. The constructor
 * runs init, which picks the corner radius and tick colour from the shape code and sets the size
 * and shadow. onBoundsChange builds the two tick segments from the new bounds, and draw paints
 * them only while checked. The setters and setChecked do nothing when the value is unchanged.
 */
package com.evdavex.stable.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evdavex.stable.style.ColorUtils;

public class CheckDrawable extends BaseDrawable {

    public static final int DEFAULT_COLOR = ColorUtils.WHITE;

    private Paint paint;

    private int color;
    private int size;
    private int shadowColor;

    private boolean checked;
    private Line secondLine;

    private Line firstLine;

    private class Line {
        final float startX;
        final float startY;
        final float endX;
        final float endY;

        Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    private void init(int shape) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(4f);
        this.paint.setAntiAlias(true);

        int color = DEFAULT_COLOR;
        // Shape 1 gets small 8px corners and its own tick colour. Any other value gets a 100px
        // radius, which rounds the corners fully on small bounds, and keeps the default white.
        if (shape == 1) {
            this.setCornerRadius(8f);
            color = 0xff006bff;
        } else {
            this.setCornerRadius(100f);
        }

        this.setColor(color);
        this.setSize(0);
        // The shadowColor field starts at 0, so this first call always passes the change check and
        // sets a 4px border.
        this.setShadowColor(0xffdfdfdf);
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidateSelf();
        }
    }

    public CheckDrawable(int shape) {
        this.init(shape);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.checked) {
            canvas.drawLine(this.firstLine.startX, this.firstLine.startY
                    , this.firstLine.endX, this.firstLine.endY, paint);
            canvas.drawLine(this.secondLine.startX, this.secondLine.startY
                    , this.secondLine.endX, this.secondLine.endY, paint);
        }
    }

    public void setSize(int size) {
        this.size = size;
        // The size is handed to setBackgroundColor as it stands.
        this.setBackgroundColor(size);
    }

    public void setColor(int color) {
        // The field starts at 0, so a first call with colour 0 leaves the paint at its default
        // colour.
        if (this.color != color) {
            this.color = color;
            this.paint.setColor(this.color);
        }
    }

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            float shadow = 4f;
            // A zero colour also drops the border width to 0, so no border is drawn.
            if (this.shadowColor == 0) {
                shadow = 0f;
            }
            setWidthAndColor(shadow, this.shadowColor);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The tick lines are built whatever the state, so checking later can draw them.
        int width = bounds.width();
        // Only the width is used, so the tick assumes square bounds. For a width of 100: half=50,
        // startX=30, offset=45, offsetStep=15, startY=65. The first line runs (30,50)->(45,65) and
        // the second (44,65)->(75,35).
        int half = width / 2;
        int startX = half - (width / 5);
        int offset = half - 5;
        int offsetStep = offset / 3;

        float startY = half + offsetStep;
        firstLine = new Line(startX, half, startX + offsetStep, startY);
        // Starting one pixel left of the first line's end makes the two strokes overlap at the
        // bottom joint.
        secondLine = new Line(startX + offsetStep - 1, startY, startX + offset, half + -offsetStep);
    }
}
