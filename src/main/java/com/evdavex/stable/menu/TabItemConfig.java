/*
 * Holds display settings for a tab item and turns a background string into a Drawable, resolving
 * file paths through the module context it was constructed with.
 */
package com.evdavex.stable.menu;

import android.graphics.drawable.Drawable;

import com.evdavex.stable.widget3.ResourceUtil;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class TabItemConfig {
    String background;
    public int shadowColor;
    public int normalColor;
    public int selectedColor;
    public int fontSize;
    public int badge;
    public String text;
    public int barHeight;
    public String selectedIconPath;
    private UZModuleContext moduleContext;

    /**
     * Empty values give a plain color drawable. Color values become a colored shape unless
     * shadow is a resource type. Anything else is loaded as a file path.
     */
    public Drawable makeDrawable(String value, int shadow, int shadowSize, int height, int defaultColor) {
        if (!StringUtils.isEmpty(value)) {
            // This branch is chosen by StringUtils.isUrl. Within it, the value is parsed as a
            // color for a shape, or loaded through ResourceUtil when shadow counts as a theme
            // color.
            if (StringUtils.isUrl(value)) {
                if (!ResourceUtil.isThemeColor(shadow)) {
                    // Unparseable color text falls back to defaultColor; the shape also takes the
                    // shadow, shadow size and height.
                    return ImageLoader.createShape(parseColor(value, defaultColor), shadow, shadowSize, height);
                }
                return ResourceUtil.loadDrawable(value, false);
            }
            // Other non-empty values are resolved through the module context and then loaded by
            // ImageLoader.
            return ImageLoader.loadDrawable(resolvePath(value));
        }
        // For an empty value only defaultColor is used; shadow, shadowSize and height are ignored.
        return ResourceUtil.fromColor(defaultColor);
    }

    public int parseColor(String value, int defaultColor) {
        return ColorParser.parseColor(value, defaultColor);
    }

    public Drawable makeDefaultDrawable(int height) {
        // Uses the stored background and shadow color with shadow size 1 and -1 as the fallback
        // color.
        return makeDrawable(this.background, this.shadowColor, 1, height, -1);
    }

    public UZModuleContext getModuleContext() {
        return this.moduleContext;
    }

    public final String resolvePath(String path) {
        // Needs the module context given to the constructor; resolution is done by its
        // makeRealPath.
        return this.moduleContext.makeRealPath(path);
    }

    public TabItemConfig(UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }
}
