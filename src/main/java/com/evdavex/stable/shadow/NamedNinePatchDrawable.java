/*
 * A NinePatchDrawable that keeps its label, also passing it to the superclass as the source name,
 * and returns it from toString. The shorter constructor uses the system Resources.
 */
package com.evdavex.stable.shadow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public class NamedNinePatchDrawable extends NinePatchDrawable {

    private String label;

    public NamedNinePatchDrawable(Resources res, Bitmap bitmap
            , byte[] chunk, Rect padding, String label) {
        super(res, bitmap, chunk, padding, label);
        this.label = label;
    }

    public NamedNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String label) {
        this(Resources.getSystem(), bitmap, chunk, padding, label);
    }

    @Override
    public String toString() {
        // The concatenation turns a null label into the text "null", so toString never returns
        // null.
        return "" + this.label;
    }

}
