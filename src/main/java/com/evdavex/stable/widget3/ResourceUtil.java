/*
 * Builds background drawables from image URLs, colour strings or the app theme colours.
 * loadImageDrawable fetches a screen-sized bitmap without caching and wraps it top-aligned in a
 * ScaledBitmapDrawable. When there is no URL, it falls back to the default themed drawable.
 * loadDrawable turns a colour string into a ThemeColorDrawable. The defaults come from
 * ThemeColorDrawable.createThemed, which reads ViewColors.
 */
package com.evdavex.stable.widget3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.image2.BitmapFetcher;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image2.ImageResult;
import com.evdavex.stable.image2.ScaledBitmapDrawable;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.view.ViewColors;
import com.evdavex.stable.web2.AppEnvironment;
import com.evdavex.stable.web2.AppLifecycle;

public final class ResourceUtil {

    public static Drawable fromColor(int color) {
        return new ThemeColorDrawable(color);
    }

    public static boolean isThemeColor(int color) {
        return color == ViewColors.themeColor;
    }

    public static Drawable getDefault(boolean isDark) {
        return ThemeColorDrawable.createThemed(isDark);
    }

    public static Drawable loadImageDrawable(String url, boolean isDark) {
        Drawable drawable = null;
        if (!StringUtils.isEmpty(url)) {
            // In landscape the larger screen dimension becomes the request width. For example,
            // 1080 and 1920 give width 1920 and height 1080. In portrait the values are used as
            // stored.
            int maxLengthScbo = AppEnvironment.getInstance().screenWidth;
            int minLengthScbo = AppEnvironment.getInstance().screenHeight;
            if (AppEnvironment.isLandscape()) {
                int max = Math.max(maxLengthScbo, minLengthScbo);
                minLengthScbo = Math.min(maxLengthScbo, minLengthScbo);
                maxLengthScbo = max;
            }
            ImageRequest request = ImageRequest.ofUncached(url);
            request.width = maxLengthScbo;
            request.height = minLengthScbo;
            request.useMemoryCache = false;
            ImageResult result = BitmapFetcher.loadSynchronously(request);
            if (result != null) {
                // Resources are passed only when isDark is true. Otherwise the drawable is created
                // with null resources.
                Resources resource =
                        isDark ? AppLifecycle.requireInstance().getAppContext().getResources() : null;
                ScaledBitmapDrawable scaledDrawable = null;
                if (result.isBitmap()) {
                    Bitmap bitmap = result.getBitmap();
                    scaledDrawable = new ScaledBitmapDrawable(resource, bitmap);
                    drawable = scaledDrawable;
                }
                if (result.isEncoded()) {
                    byte[] data = result.getEncodedBytes();
                    Bitmap bmp = BitmapCodec.decode(data);
                    scaledDrawable = new ScaledBitmapDrawable(resource, bmp);
                    drawable = scaledDrawable;
                }
                // Top gravity pins the scaled image to the top edge of its bounds.
                scaledDrawable.setGravity(Gravity.TOP);
                return drawable;
            } else if (DeviceInfo.sdkVersion < Build.VERSION_CODES.N) {
                return drawable;
            }
        }
        // This default is also what an empty URL gets.
        drawable = getDefault(false);
        return drawable;
    }

    public static Drawable loadDrawable(String url, boolean isDark) {
        Drawable drawable = null;
        if (!StringUtils.isEmpty(url)) {
            if (StringUtils.isColor(url)) {
                int color = StringUtils.parseColor(url);
                // A colour that parses to 0 gets the themed default for isDark instead of a fully
                // transparent drawable.
                drawable = (color == 0) ? getDefault(isDark) : new ThemeColorDrawable(color);
            }
        } else {
            // A non-empty string that is not a colour leaves the result null. Only an empty string
            // gets the light default.
            drawable = getDefault(false);
        }
        return drawable;
    }

    public static int getThemeColor() {
        return ViewColors.themeColor;
    }
}
