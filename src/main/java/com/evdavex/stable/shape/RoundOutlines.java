/*
 * Supplies a ViewOutlineProvider that gives a view a rounded-rectangle outline. It prefers the
 * background drawable's own outline and otherwise sizes the corners with calcCornerRadius from the
 * view's width and height.
 */
package com.evdavex.stable.shape;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundOutlines {

    public static ViewOutlineProvider createRoundOutline(float radius) {
        return new RoundOutlineProvider(radius);
    }

    /** A radius up to 1 is taken as a fraction of the shorter side; the result never exceeds half of it. */
    public static float calcCornerRadius(float width, float height, float radius) {
        // A zero radius or a zero side yields 0. Example with 200x100: radius 0.25 gives 25;
        // radius 80 is capped to 50; radius exactly 1 counts as a fraction, giving 100, which is
        // capped to 50.
        if (0 != radius && (width * height) != 0) {
            float base = width < height ? width : height;
            float cornerRadius = radius <= 1 ? base * radius : radius;
            float maxRadius = base / 2;
            return cornerRadius > maxRadius ? maxRadius : cornerRadius;
        }
        return 0;
    }

    private static class RoundOutlineProvider extends ViewOutlineProvider {

        private final float radius;

        private RoundOutlineProvider(float radius) {
            this.radius = radius;

        }

        @Override
        public void getOutline(View view, Outline outline) {
            Drawable bg = view.getBackground();
            // A background that produces a non-empty outline wins, and the stored radius is then
            // ignored.
            if (null != bg) {
                bg.getOutline(outline);
                if (!outline.isEmpty()) {
                    return;
                }
            }
            int width = view.getWidth();
            int height = view.getHeight();
            // Before layout the size is zero, so the method returns without setting a round rect.
            if (0 == width || 0 == height) {
                return;
            }
            outline.setRoundRect(0, 0, width, height, calcCornerRadius(width, height, radius));
        }
    }

}
