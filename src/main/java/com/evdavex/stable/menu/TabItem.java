/*
 * Holds one tab's image URLs, title margin, corner radius and font settings, and builds its icon
 * drawables and text colour list through ImageLoader.
 */
package com.evdavex.stable.menu;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.evdavex.stable.image2.ScaledBitmapDrawable;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class TabItem extends TabItemConfig {

    public String imageUrl;
    public String selectedImageUrl;
    /**
     * -1 means no margin was set; MenuItemView then uses 2 dp, or centres a title shown without an
     * icon.
     */
    public int bottomMargin = -1;
    public int cornerRadius = 4;
    public int textColor;
    public String fontFamily;
    public int fontWeight;

    public TabItem(UZModuleContext context) {
        super(context);
    }

    /**
     * A failed bitmap load still returns a ScaledBitmapDrawable, one wrapping null.
     */
    public Drawable createIconDrawable(Resources res) {
        Bitmap bitmap = ImageLoader.loadBitmap(imageUrl);
        return bitmap != null ? new ScaledBitmapDrawable(res, bitmap) :
                new ScaledBitmapDrawable(res, null);
    }

    /**
     * Colours for the normal and selected states, which MenuItemView switches through the enabled
     * state.
     */
    public ColorStateList createTextColors() {
        return ImageLoader.createColorStateList(normalColor, selectedColor);
    }

    public StateListDrawable createIconStateDrawable() {
        return ImageLoader.createStateDrawable(imageUrl, selectedImageUrl);
    }
}
