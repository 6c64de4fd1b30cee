/*
 * Resolves built-in drawables by resource name and loads them in a way that works across API
 * levels. The refresh arrow falls back to an embedded image when its ID fails isValidColor. The
 * splash background has no fallback and comes back as null.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.evdavex.stable.images.EmbeddedImages;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public final class DefaultDrawables {

    public static int getIconResId() {
        return UZResourcesIDFinder.getResDrawableID("uz_icon");
    }

    public static int getRefreshArrowResId() {
        return UZResourcesIDFinder.getResDrawableID("uz_pull_down_refresh_arrow");
    }

    public static Drawable getRefreshDrawable(Context context) {
        int drawableId = getRefreshArrowResId();
        Drawable drawable = null;
        // The embedded image is used when the ID lookup fails this check, for example when it
        // returns -1 or 0.
        if (isValidColor(drawableId)) {
            drawable = getDrawableCompat(context, drawableId);
        } else {
            drawable = EmbeddedImages.mediaIconCompact();
        }
        return drawable;
    }

    public static Drawable getSplashDrawable(Context context) {
        int bgResId  = getSplashBgResId();
        Drawable bgDrawable = null;
        if (isValidColor(bgResId)) {
            bgDrawable = getDrawableCompat(context, bgResId);
        }
        return bgDrawable;
    }



    /**
     * Lollipop added Context.getDrawable. Older releases go through Resources.getDrawable.
     */
    public static Drawable getDrawableCompat(Context context, int resId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? context.getDrawable(resId)
                : context.getResources().getDrawable(resId);
    }


    /**
     * Passes only when the ID is not -1 and both of its top two bytes are non-zero. For example,
     * 0x7f020001 passes, while 0 or 0x00020001 fails.
     */
    public static boolean isValidColor(int resId) {
        return (resId != -1)
                && ((resId & 0xff000000) != 0)
                && ((resId & 0x00ff0000) != 0);
    }

    public static int getSplashBgResId() {
        return UZResourcesIDFinder.getResDrawableID("uz_splash_bg");

    }
}
