package com.evdavex.stable.image;

import android.graphics.drawable.Drawable;

/**
 * Drawable target callback that ignores load failures.
 */
public abstract class EmptyDrawableTarget implements ImageLoader.Callback {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFailed(Drawable cause) {

    }
}
