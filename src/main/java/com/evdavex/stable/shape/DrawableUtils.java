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
     * Builds a two-state drawable from two CheckDrawables of the same style, the second marked
     * checked.
     */
    public static SparseStateDrawable createCheckableDrawable(int style) {
        CheckDrawable normal = new CheckDrawable(style);
        CheckDrawable checked = new CheckDrawable(style);
        checked.setChecked(true);
        // Style 5 alone gets this extra call on the checked drawable; other styles keep its
        // default.
        if (style == 5) {
            checked.setSize(0xFF006BFF);
        }
        SparseStateDrawable panel = new SparseStateDrawable();
        panel.addState(new int[]{-android.R.attr.state_checked}, normal);
        panel.addState(new int[]{android.R.attr.state_checked}, checked);
        // The empty state set comes last and catches any state not matched above, falling back to
        // the unchecked look.
        panel.addState(new int[0], normal);
        return panel;
    }

    /**
     * Replaces the background only when it is null or not a ClippedDrawable, so an existing
     * ClippedDrawable is kept.
     */
    public static void applyDefaultBackground(View view) {
        Drawable drawable = view.getBackground();
        if (drawable == null || !(drawable instanceof ClippedDrawable)) {
            BaseDrawable drawable2 = ShadowDrawable.createShadow(0xFFF8F8F8);
            drawable2.setWidthAndColor(StyleManager.roundToPx(1), 0xFFDFDFDF);
            drawable2.setCornerRadius(StyleManager.roundToPx(4));
            view.setBackground(drawable2);
        }
    }

    /**
     * Same rule as applyDefaultBackground, but white fill and no corner radius.
     */
    public static void applyPlainBackground(View view) {
        Drawable drawable = view.getBackground();
        if (drawable == null || !(drawable instanceof ClippedDrawable)) {
            BaseDrawable drawable2 = ShadowDrawable.createShadow(ColorUtils.WHITE);
            drawable2.setWidthAndColor(StyleManager.roundToPx(1), 0xFFDFDFDF);
            view.setBackground(drawable2);
        }
    }

    public static void setCornerRadii(Drawable drawable, float[] fs) {
        DrawableTint.setCornerRadii(drawable, fs);
    }

    public static void setTileMode(Drawable drawable, Shader.TileMode tileMode, Shader.TileMode tileMode2) {
        DrawableTint.setTileMode(drawable, tileMode, tileMode2);
    }

    public static void setDrawableFlag(Drawable drawable, boolean z) {
        DrawableTint.setDrawableFlag(drawable, z);
    }

}
