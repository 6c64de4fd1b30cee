/*
 * Static helpers that read Android theme attributes and drawables by name, parse color strings
 * without throwing, and load drawables on old and new API levels. getRefreshArrow joins them: it
 * looks up a drawable id by name, checks it with isValidColor, and falls back to an embedded
 * image.
 */
package com.evdavex.stable.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import com.evdavex.stable.images.EmbeddedImages;
import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;

public class ResourceUtils {

    public static int getRefreshArrowId(Context context) {
        return getDrawableId(context, "uz_pull_down_refresh_arrow");
    }

    public static Drawable getRefreshArrow(Context context) {
        Drawable arrow;
        int arrowId = getRefreshArrowId(context);
        // getIdentifier returns 0 when no drawable has that name, and 0 fails the check, so the
        // embedded image is used instead.
        if (isValidColor(arrowId)) {
            arrow = getDrawableCompat(context, arrowId);
        } else {
            arrow = EmbeddedImages.mediaIconCompact();
        }
        return arrow;
    }

    public static int resolveThemeResource(Context context, int attributeId) {
        TypedValue resolvedAttribute = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, resolvedAttribute, true);
        return resolvedAttribute.resourceId;
    }

    public static int resolveThemeColor(Context context, int attributeId) {
        TypedValue resolvedAttribute = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, resolvedAttribute, true);
        // The resolved data is used as the style to read the same attribute from. If that
        // attribute has no color there, the default -1 is returned.
        TypedArray typedArray = context.obtainStyledAttributes(resolvedAttribute.data, new int[]{attributeId});
        int color = typedArray.getColor(0, -1);
        typedArray.recycle();
        return color;
    }

    public static int getDrawableId(Context context, String resourceName) {
        return context.getResources()
                .getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static int resolveStyledResource(Context context, int themeAttributeId, int index) {
        TypedArray themeArray = context.obtainStyledAttributes(resolveThemeResource(context, themeAttributeId), new int[]{index});
        int resourceId = themeArray.getResourceId(0, 0);
        themeArray.recycle();
        return resourceId;
    }

    public static Integer parseColor(String hex) {
        try {
            return ColorUtils.parseColorStrict(hex);
        } catch (StyleParseException e) {
            // A string that cannot be parsed gives null instead of an exception, so callers must
            // check for null before unboxing.
            return null;
        }
    }

    public static boolean isValidColor(int color) {
        // The value must not be -1, and both its top byte and its second byte must be nonzero. For
        // example 0xFF00FF00 is rejected because its second byte is 0, and 0x00FF0000 is rejected
        // because its top byte is 0.
        if ((color != -1) && ((color & 0xFF000000) != 0) && ((color & 0xFF0000) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    public static Drawable getDrawableCompat(Context context, int drawableId) {
        Drawable drawable;
        // Context.getDrawable exists only from Lollipop on, so older versions fall back to the
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(drawableId);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }
}
