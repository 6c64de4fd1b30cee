/*
 * Draws a circular button background whose colour follows the view's enabled state. The
 * constructor calls createBackground once, and that method takes one of two paths by API level. On
 * Lollipop and later it uses a plain oval and raises the view with elevation. Before Lollipop it
 * paints the circle and its shadow itself through ShadowShape, and pads the view on every side.
 * onMeasure then grows the view by the same amount. The shadowRadius field is shared by
 * createBackground, ShadowShape and onMeasure.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.evdavex.stable.layout.LayoutDirection;

public class BaseFloatView extends ImageView {

    private int shadowRadius;

    public BaseFloatView(Context context) {
        super(context);
        Drawable background = createBackground();
        setBackground(background);
    }

    private Drawable createBackground() {
        // Sizes scale with screen density. At density 2.0, shadowSize = 80, shadowOffY = 3 (3.5
        // truncated) and shadowRadius = 7.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        int shadowSize = (int) (20 * 2 * density);
        int shadowOffY = (int) (1.75f * density);
        int shadowOffX = (int) (0.0f * density);
        shadowRadius = (int) (3.5f * density);
        //DISABLED
        ShapeDrawable pressed;
        // The same elevation value is set in both branches, so it applies whichever drawable is on
        // screen.
        if (supportsElevation()) {
            pressed = new ShapeDrawable(new OvalShape());
            LayoutDirection.setElevation(this,4.0f*density);
        } else {
            ShadowShape circle = new ShadowShape(shadowRadius, shadowSize);
            pressed = new ShapeDrawable(circle);
            pressed.getPaint().setShadowLayer(shadowRadius,shadowOffX,shadowOffY,503316480);
            // The padding keeps the image content inside the shadow ring.
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }
        pressed.getPaint().setColor(-1710619);
        //ENABLED
        ShapeDrawable normal;
        if (supportsElevation()) {
            normal = new ShapeDrawable(new OvalShape());
            LayoutDirection.setElevation(this,4.0f*density);
        } else {
            ShadowShape circle = new ShadowShape(shadowRadius, shadowSize);
            normal = new ShapeDrawable(circle);
            // The software layer is set with the enabled drawable's paint, because a paint shadow
            // layer on shapes is drawn only in software rendering.
            setLayerType(View.LAYER_TYPE_SOFTWARE, normal.getPaint());
            normal.getPaint().setShadowLayer(shadowRadius,shadowOffX,shadowOffY,503316480);
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }
        normal.getPaint().setColor(-9909873);
        //ADD
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A state list uses the first entry that matches. An enabled view gets `normal`, and the
        // empty state set catches every other case, so a disabled view shows `pressed`.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[0], pressed);
        return stateListDrawable;
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Paints the shadow and the filled circle at the centre of the owning view, not at the shape's
     * own bounds. The diameter is `size`.
     */
    private class ShadowShape extends OvalShape {

        private RadialGradient shadowGradient;
        private Paint shadowPaint;
        private int size;

        public ShadowShape(int shadowRadius, int size) {
            this.shadowPaint = new Paint();
            BaseFloatView.this.shadowRadius = shadowRadius;
            this.size = size;
            // The gradient is centred at (size/2, size/2) and fades from translucent black to
            // transparent over shadowRadius. CLAMP holds the transparent end colour beyond that
            // radius.
            this.shadowGradient = new RadialGradient(this.size / 2,
                    this.size / 2,
                    BaseFloatView.this.shadowRadius,
                    new int[]{0x3D000000, Color.TRANSPARENT},
                    null,
                    Shader.TileMode.CLAMP);
            this.shadowPaint.setShader(this.shadowGradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = BaseFloatView.this.getWidth();
            final int viewHeight = BaseFloatView.this.getHeight();
            // At density 2.0 the shadow circle has radius 40 + 7 = 47 and the fill circle below
            // has radius 40.
            canvas.drawCircle(viewWidth / 2,viewHeight / 2,(size / 2) + BaseFloatView.this.shadowRadius,shadowPaint);
            canvas.drawCircle(viewWidth / 2,viewHeight / 2,size / 2,paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // This applies only before Lollipop. At density 2.0 each dimension grows by 14 px,
            // matching the shadowRadius padding set on each side.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }


    @Override
    public void setBackgroundColor(int color) {
        // The colour changes only when the background is a single ShapeDrawable. In any other case
        // nothing happens and the base setBackgroundColor is not called.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable)getBackground()).getPaint().setColor(color);
        }
    }
}
