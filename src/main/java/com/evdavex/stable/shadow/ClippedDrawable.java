/*
 * Wraps a child drawable and lays it out inside this drawable's bounds. The layout uses an
 * optional width and height, each a point size, percentage or scale keyword, plus offsets and a
 * gravity derived from those offsets. The child is then clipped to a rounded rectangle inset by
 * the border widths. updateBounds runs on every bounds change and after setDrawable or setOffset.
 * It sizes the child, positions it with Gravity.apply and rebuilds the clip path that draw uses.
 * Alpha, colour filter and the child's invalidate and schedule callbacks are passed through, so
 * the child behaves as part of this drawable.
 */
package com.evdavex.stable.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.evdavex.stable.shape.DrawableUtils;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.UnitValue;

public class ClippedDrawable extends BaseDrawable implements Drawable.Callback {
    //值类型
    private static final int VALUE_TYPE_POINT = 1;
    /**
     * A keyword width or height holds a scale mode, and a keyword offset holds Gravity bits, as
     * read from intValue().
     */
    private static final int VALUE_TYPE_KEYWORD = 2;
    private static final int VALUE_TYPE_PERCENT = 3;

    //缩放方式：完整显示 / 铺满
    private static final int SCALE_CONTAIN = -16;
    /**
     * scaleSize uses the larger or smaller bounds-to-intrinsic ratio for these; any other mode,
     * such as WRAP_CONTENT, keeps scale 1.
     */
    private static final int SCALE_COVER = -15;

    private Drawable drawable;

    /**
     * Reused on every layout so that updateBounds does not allocate a new one each time.
     */
    private android.graphics.Rect contentBounds;

    //宽高
    private UnitValue width = null;
    private UnitValue height = null;
    //偏移
    private UnitValue offsetX = null;
    private UnitValue offsetY = null;

    //拉伸模式
    private Shader.TileMode tileModeX = null;
    private Shader.TileMode tileModeY = null;

    //作图path
    private Path clipPath;

    public ClippedDrawable() {

    }

    public ClippedDrawable(int shape) {
        super(shape);
    }

    /**
     * Stores the size without relayout; it takes effect at the next bounds change, setDrawable or
     * setOffset.
     */
    public final ClippedDrawable setSize(UnitValue w, UnitValue h) {
        setWidth(w);
        setHeight(h);
        return this;
    }

    private final void setWidth(UnitValue w) {
        this.width = w;
    }

    private final void setHeight(UnitValue h) {
        this.height = h;
    }

    //设置背景
    public ClippedDrawable setDrawable(Drawable d) {
        // Detaching the old child stops its invalidations from still reaching this drawable.
        if (this.drawable != null) {
            this.drawable.setCallback(null);
        }

        this.drawable = d;
        if (this.drawable != null) {
            this.drawable.setCallback(this);
            DrawableUtils.setTileMode(this.drawable, tileModeX, tileModeY);
            DrawableUtils.setDrawableFlag(this.drawable, true);
        }
        updateBounds(getBounds());
        invalidateSelf();
        return this;
    }

    /**
     * Once any tile mode is set, updateBounds stops pushing corner radii into the child.
     */
    private boolean tileModeSet;

    //自定义偏移度
    public final ClippedDrawable setOffset(UnitValue x, UnitValue y) {
        this.offsetX = x;
        this.offsetY = y;

        updateBounds(getBounds());
        invalidateSelf();

        return this;
    }

    /**
     * x拉伸模式
     * y拉伸模式
     *
     * @param x 重复或者拉伸 或者镜像
     * @param y 同x
     */
    public final ClippedDrawable setTileMode(Shader.TileMode x, Shader.TileMode y) {
        this.tileModeX = x;
        this.tileModeY = y;

        if (this.drawable != null) {
            DrawableUtils.setTileMode(this.drawable, x, y);
        }

        // No relayout or invalidate happens here; the mode reaches the child now, or in
        // setDrawable if none is set yet.
        tileModeSet = true;

        return this;
    }

    /**
     * A missing intrinsic size (0 or less) falls back to the bounds size. Example: bounds 200x100
     * and child 50x50 give contain scale min(4,2)=2, so 100x100, and cover scale 4, so 200x200.
     */
    private int[] scaleSize(int sizeType, android.graphics.Rect bounds) {
        int dw = this.drawable.getIntrinsicWidth();
        if (dw <= 0) dw = bounds.width();
        int dh = this.drawable.getIntrinsicHeight();
        if (dh <= 0) dh = bounds.height();

        float scale = 1f;
        switch (sizeType) {
            case SCALE_CONTAIN:
                scale = Math.min(bounds.width() / (float) dw, bounds.height() / (float) dh);
                break;
            case SCALE_COVER:
                scale = Math.max(bounds.width() / (float) dw, bounds.height() / (float) dh);
                break;
        }

        return new int[]{Math.round(scale * dw), Math.round(scale * dh)};
    }

    /**
     * A keyword dimension wins over everything else, and a width keyword wins over a height
     * keyword. With neither dimension set, the intrinsic size is used. A width or height of any
     * other type keeps the intrinsic value.
     */
    private int[] computeContentSize(android.graphics.Rect bounds) {
        UnitValue what = getFixedDimension();
        if (what != null) return scaleSize(what.intValue(), bounds);

        if (this.width == null && this.height == null)
            return scaleSize(ViewGroup.LayoutParams.WRAP_CONTENT, bounds);

        int w = this.drawable.getIntrinsicWidth();
        int h = this.drawable.getIntrinsicHeight();
        if (this.width != null) {
            if (VALUE_TYPE_POINT == this.width.getValueType()) {
                w = StyleManager.roundToPx(this.width.intValue());
            } else if (VALUE_TYPE_PERCENT == this.width.getValueType()) {
                w = Math.round(bounds.width() * this.width.floatValue());
            }
            if (this.height == null) {
                // With only a width set, the height follows the intrinsic aspect ratio. Example:
                // intrinsic 40x20 with a 0.5 width in 200px bounds gives w=100 and
                // h=round(20*100/40)=50.
                h = Math.round(h * (w / (float) this.drawable.getIntrinsicWidth()));
            }
        }
        if (this.height != null) {
            if (VALUE_TYPE_POINT == this.height.getValueType()) {
                h = StyleManager.roundToPx(this.height.intValue());
            } else if (VALUE_TYPE_PERCENT == this.height.getValueType()) {
                h = Math.round(bounds.height() * this.height.floatValue());
            }
            if (this.width == null) {
                w = Math.round(this.drawable.getIntrinsicWidth() * (h / (float) this.drawable.getIntrinsicHeight()));
            }
        }
        return new int[]{w, h};
    }

    /**
     * A percentage is a fraction of the space left over. Example: 200px available, content 100px
     * and 0.5 give 50. Keyword offsets return 0 because getGravity turns them into gravity
     * instead.
     */
    private int computeOffsetX(int availableSpace, int size) {
        if (this.offsetX == null) return 0;
        if (VALUE_TYPE_KEYWORD == this.offsetX.getValueType()) {
            return 0;
        } else if (VALUE_TYPE_POINT == this.offsetX.getValueType()) {
            return StyleManager.roundToPx(this.offsetX.intValue());
        } else if (VALUE_TYPE_PERCENT == this.offsetX.getValueType()) {
            return Math.round(this.offsetX.floatValue() * (availableSpace - size));
        }

        return 0;
    }

    private int computeOffsetY(int availableSpace, int size) {
        if (this.offsetY == null) return 0;
        if (VALUE_TYPE_KEYWORD == this.offsetY.getValueType()) {
            return 0;
        } else if (VALUE_TYPE_POINT == this.offsetY.getValueType()) {
            return StyleManager.roundToPx(this.offsetY.intValue());
        } else if (VALUE_TYPE_PERCENT == this.offsetY.getValueType()) {
            return Math.round(this.offsetY.floatValue() * (availableSpace - size));
        }

        return 0;
    }

    /**
     * An axis with no gravity bits gets START or TOP, or FILL when the requested size is negative.
     * A negative request along with a negative intrinsic size forces FILL on that axis.
     */
    private static int adjustGravity(int defGravity, int width, int height, int drawableWidth, int drawableHeight) {
        if (!Gravity.isHorizontal(defGravity)) {
            defGravity |= (width < 0 ? Gravity.FILL_HORIZONTAL : Gravity.START);
        }
        if (!Gravity.isVertical(defGravity)) {
            defGravity |= (height < 0 ? Gravity.FILL_VERTICAL : Gravity.TOP);
        }
        if (width < 0 && drawableWidth < 0) {
            defGravity |= Gravity.FILL_HORIZONTAL;
        }
        if (height < 0 && drawableHeight < 0) {
            defGravity |= Gravity.FILL_VERTICAL;
        }
        return defGravity;
    }

    private void updateBounds(android.graphics.Rect bounds) {
        // Does nothing until a child exists and BaseDrawable reports the bounds ready.
        if (this.drawable != null && isBoundsReady()) {
            // A CornerGradientDrawable gets this drawable's radii and left border width and covers
            // the whole bounds. This branch returns before the clip path is rebuilt.
            if (this.drawable instanceof CornerGradientDrawable) {
                ((CornerGradientDrawable) this.drawable).setCornerRadii(getRadii());
                float[] strokes = getWidths();
                ((CornerGradientDrawable) this.drawable).setStroke(Math.round(strokes[0]), 0);
                this.drawable.setBounds(bounds);
                return;
            }

            if (!tileModeSet) {
                DrawableUtils.setCornerRadii(this.drawable, getRadiiForBounds());
            }

            if (this.contentBounds == null) {
                this.contentBounds = new android.graphics.Rect();
            }

            int[] size = computeContentSize(bounds);
            int w = size[0];
            int h = size[1];
            int dx = this.computeOffsetX(bounds.width(), w);
            int dy = this.computeOffsetY(bounds.height(), h);
            int dw = this.drawable.getIntrinsicWidth();
            int dh = this.drawable.getIntrinsicHeight();

            android.graphics.Rect d = new android.graphics.Rect();

            int layoutDirection = getLayoutDirection();

            // The offset only moves the top-left corner; right and bottom stay at the bounds
            // edges, so gravity places the child in what remains.
            this.contentBounds.set(bounds.left + dx, bounds.top + dy, bounds.right, bounds.bottom);
            // A negative computed size falls back to the intrinsic size before the child is
            // placed.
            Gravity.apply(adjustGravity(this.getGravity(), w, h, dw, dh),
                    w >= 0 ? w : dw,
                    h >= 0 ? h : dh,
                    this.contentBounds, d,
                    layoutDirection);

            this.drawable.setBounds(d);

            buildClipPath(bounds);
        }
    }

    /**
     * Insets the bounds by each border width, taking indices 0 to 3 as left, top, right and
     * bottom. Each corner radius i loses stroke[i] when it is at least that large. It is then
     * written twice because addRoundRect needs an x and y radius for every corner.
     */
    private Path buildClipPath(android.graphics.Rect rect) {
        if (this.clipPath == null) {
            this.clipPath = new Path();
        }
        this.clipPath.rewind();
        float[] stroke = getWidths();
        RectF rectF = new RectF(rect.left + stroke[0], rect.top + stroke[1]
                , rect.right - stroke[2], rect.bottom - stroke[3]);
        float[] rs = new float[8];
        float[] radius = getRadiiForBounds();
        for (int i = 0; i < radius.length; i++) {
            float v = radius[i];
            if (v >= stroke[i]) v -= stroke[i];
            rs[2 * i + 1] = rs[2 * i] = v;
        }
        this.clipPath.addRoundRect(rectF, rs, Path.Direction.CW);
        this.clipPath.close();
        return this.clipPath;
    }

    /**
     * Returns the keyword width or height, if any, whose intValue is the scale mode.
     */
    private UnitValue getFixedDimension() {
        if (this.width != null
                && VALUE_TYPE_KEYWORD == this.width.getValueType()) {
            return this.width;
        }
        if (this.height != null
                && VALUE_TYPE_KEYWORD == this.height.getValueType()) {
            return this.height;
        }
        return null;
    }

    /**
     * With no offsets the child sits top-left. A keyword offset ORs its value in as gravity bits.
     * A non-keyword or missing X adds LEFT, a non-keyword Y adds TOP, and a missing Y adds CENTER.
     */
    private int getGravity() {
        int gravity = Gravity.NO_GRAVITY;
        if (this.offsetX == null && this.offsetY == null) {
            gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            if (this.offsetX != null
                    && VALUE_TYPE_KEYWORD == this.offsetX.getValueType()) {
                gravity |= this.offsetX.intValue();
            } else {
                gravity |= Gravity.LEFT;
            }
            if (this.offsetY == null) {
                gravity |= Gravity.CENTER;
            } else {
                if (VALUE_TYPE_KEYWORD == this.offsetY.getValueType()) {
                    gravity |= this.offsetY.intValue();
                } else {
                    gravity |= Gravity.TOP;
                }
            }
        }
        return gravity;
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        super.onBoundsChange(bounds);
        this.updateBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.drawable != null) {
            // save and restore limit the clip to the child, so later drawing on the same canvas is
            // not clipped.
            canvas.save();

            //按圆角路径裁剪画布
            if (this.clipPath != null) {
                canvas.clipPath(this.clipPath);
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getAlpha() {
        // Reports the higher of this drawable's alpha and the child's, or only its own when there
        // is no child.
        int alpha = super.getAlpha();
        return Math.max(alpha, this.drawable != null ? this.drawable.getAlpha() : 0);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if (this.drawable != null) {
            this.drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);

        if (this.drawable != null) {
            this.drawable.setColorFilter(cf);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Reports the child's invalidation as this drawable's own, since the host view knows only
        // this drawable.
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

}
