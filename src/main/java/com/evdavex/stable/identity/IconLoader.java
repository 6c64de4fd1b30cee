/*
 * Resolves drawables from string paths and caches some of them: a path may be a color string or a
 * location resolved against the base path. The setters store the base, icon, fallback and name
 * strings. getIcon and getFallbackIcon resolve once and keep the result, while loadIcon resolves
 * the path again on each call. On Android N and later, a failed load is replaced by a default
 * drawable.
 */
package com.evdavex.stable.identity;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.evdavex.stable.util.DeviceInfo;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.web2.UrlHelper;
import com.evdavex.stable.widget3.ResourceUtil;

final class IconLoader {
    private String basePath;
    private String path;
    private String fallbackPath;
    private Drawable fallbackIcon;
    private Drawable icon;
    private String iconName;

    /**
     * An empty path gives the default drawable for the fallback flag. A color string becomes a
     * plain color drawable. Any other path goes with basePath through UrlHelper.fixupUrl and is
     * then loaded.
     */
    private Drawable loadDrawable(String path, boolean fallback) {
        if (!StringUtils.isEmpty(path)) {
            if (StringUtils.isColor(path)) {
                return ResourceUtil.fromColor(StringUtils.parseColor(path));
            }
            return ResourceUtil.loadDrawable(UrlHelper.fixupUrl(this.basePath, path), false);
        }
        return ResourceUtil.getDefault(fallback);
    }

    final Drawable getFallbackIcon() {
        Drawable drawable = this.fallbackIcon;
        if (drawable != null) {
            return drawable;
        }
        // Only a null result leaves the cache empty, so the load is retried on the next call;
        // below N that null is returned.
        this.fallbackIcon = loadDrawable(this.fallbackPath, true);
        if (this.fallbackIcon == null && DeviceInfo.sdkVersion >= Build.VERSION_CODES.N) {
            this.fallbackIcon = ResourceUtil.getDefault(true);
        }
        return this.fallbackIcon;
    }

    final Drawable getIcon() {
        Drawable drawable = this.icon;
        if (drawable != null) {
            return drawable;
        }
        // Once non-null, the cached icon is kept even if setIconName is called later.
        this.icon = resolveDrawable(this.iconName);
        return this.icon;
    }

    private Drawable resolveDrawable(String path) {
        if (StringUtils.isEmpty(path)) {
            if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.N) {
                return ResourceUtil.getDefault(false);
            }
            return null;
        }
        Drawable drawable = loadDrawable(path, false);
        if (drawable == null && DeviceInfo.sdkVersion >= Build.VERSION_CODES.N) {
            return ResourceUtil.getDefault(false);
        }
        return drawable;
    }

    final void setPath(String path) {
        this.path = path;
    }

    final void setBasePath(String path) {
        this.basePath = path;
    }

    final Drawable loadIcon() {
        return resolveDrawable(this.path);
    }

    final void setFallbackPath(String path) {
        this.fallbackPath = path;
    }

    final void setIconName(String name) {
        this.iconName = name;
    }
}
