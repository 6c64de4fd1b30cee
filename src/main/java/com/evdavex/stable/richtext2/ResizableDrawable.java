/*
 * Drawable placeholder whose bounds and picture can be set after creation. It starts with no
 * picture at level 0. setImageAndSize adds the picture at level 1 and switches to that level so it
 * is drawn. Bounds are the size truncated to whole pixels.
 */
package com.evdavex.stable.richtext2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;

import com.evdavex.stable.image2.ImageSize;

class ResizableDrawable extends LevelListDrawable {

    private ImageSize size;
    private String source;

    final void applySize(ImageSize viewSize) {
        setBounds(0, 0, (int) viewSize.width, (int) viewSize.height);
        size = viewSize;
    }

    final void setImageAndSize(Drawable drawable, ImageSize viewSize) {
        addLevel(1, 1, drawable);
        applySize(viewSize);
        setLevel(1);
    }

    ResizableDrawable(String source) {
        this.source = source;
    }
}
