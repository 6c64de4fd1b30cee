/*
 * Builds and applies stock drawables for views: a two-state check drawable, bordered backgrounds
 * from ShadowDrawable, and thin pass-throughs to DrawableTint for corner radii, tile modes and a
 * boolean flag.
 */
package com.evdavex.stable.shape;

import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evdavex.stable.image2.DrawableTint;
import com.evdavex.stable.shadow.BaseDrawable;
import com.evdavex.stable.shadow.CheckDrawable;
import com.evdavex.stable.shadow.ClippedDrawable;
import com.evdavex.stable.shadow.ShadowDrawable;
import com.evdavex.stable.shadow.SparseStateDrawable;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleManager;

public final class DrawableUtils {

    /**
     * Both children are CheckDrawables of the same style; only the second is marked checked, and
     * for style 5 it also gets setSize with a fixed value.
     */
    public static SparseStateDrawable createCheckableDrawable(int style) {
        CheckDrawable normal = new CheckDrawable(style);
        CheckDrawable checked = new CheckDrawable(style);
        checked.setChecked(true);
        if (style == 5) {
            checked.setSize(0xFF006BFF);
        }
        SparseStateDrawable panel = new SparseStateDrawable();
        // The negated state_checked entry selects the unchecked drawable; the empty state set,
        // added last, maps any remaining state to that same unchecked drawable.
        panel.addState(new int[]{-android.R.attr.state_checked}, normal);
        panel.addState(new int[]{android.R.attr.state_checked}, checked);
        panel.addState(new int[0], normal);
        return panel;
    }

    /**
     * A ClippedDrawable background is left untouched; any other background, or none, is replaced
     * by a light fill with a grey border and rounded corners, sized by passing 1 and 4 through
     * StyleManager.roundToPx.
     */
    public static void applyDefaultBackground(View view) {
        Drawable drawable = view.getBackground();
        if (drawable == null || !(drawable instanceof ClippedDrawable)) {
            BaseDrawable background = ShadowDrawable.createShadow(0xFFF8F8F8);
            background.setWidthAndColor(StyleManager.roundToPx(1), 0xFFDFDFDF);
            background.setCornerRadius(StyleManager.roundToPx(4));
            view.setBackground(background);
        }
    }

    /**
     * Uses the same replacement rule as applyDefaultBackground, but with a white fill and no
     * corner radius set.
     */
    public static void applyPlainBackground(View view) {
        Drawable drawable = view.getBackground();
        if (drawable == null || !(drawable instanceof ClippedDrawable)) {
            BaseDrawable background = ShadowDrawable.createShadow(ColorUtils.WHITE);
            background.setWidthAndColor(StyleManager.roundToPx(1), 0xFFDFDFDF);
            view.setBackground(background);
        }
    }

    /**
     * Delegates unchanged to DrawableTint; setTileMode and setDrawableFlag below do the same.
     */
    public static void setCornerRadii(Drawable drawable, float[] radii) {
        DrawableTint.setCornerRadii(drawable, radii);
    }

    public static void setTileMode(Drawable drawable, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        DrawableTint.setTileMode(drawable, tileModeX, tileModeY);
    }

    public static void setDrawableFlag(Drawable drawable, boolean filter) {
        DrawableTint.setDrawableFlag(drawable, filter);
    }

}
