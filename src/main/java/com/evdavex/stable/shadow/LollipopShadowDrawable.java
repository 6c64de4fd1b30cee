/*
 * Gives the platform a fully opaque rounded-rect outline taken from ShadowDrawable's shadow bounds
 * and maximum radius, truncated to ints. It sets nothing unless canDraw() returns true.
 */
package com.evdavex.stable.shadow;

import android.graphics.Outline;
import android.graphics.RectF;

public class LollipopShadowDrawable extends ShadowDrawable {

    public LollipopShadowDrawable(int color) {
        super(color);
    }

    public LollipopShadowDrawable() {
        super();
    }

    @Override
    public void getOutline(Outline outline) {
        if (canDraw()) {
            RectF rect = getShadowBounds();
            outline.setRoundRect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom, getMaxRadius());
            outline.setAlpha(1F);
        }
    }
}
