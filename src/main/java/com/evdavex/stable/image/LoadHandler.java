/*
 * Carries one load's callback and key from ImageLoader to the result. A response becomes a
 * drawable through DrawableTint. A drawable goes to onResourceReady, while a null drawable or an
 * error goes to onLoadFailed with null. Either way, the handler first removes itself from the
 * shared pending list.
 */
package com.evdavex.stable.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.image2.DrawableTint;
import com.evdavex.stable.image2.ImageError;
import com.evdavex.stable.image2.ImageResult;

import java.util.List;

class LoadHandler {
    private final Resources resources;
    private final String key;
    private final List<Object> pending;
    private final ImageLoader.Callback callback;

    LoadHandler(Resources resources, List<Object> pending, String key, ImageLoader.Callback callback) {
        this.resources = resources;
        this.pending = pending;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Equality uses only the callback and the key, so remove(this) on the pending list drops the
     * first equal handler, which may belong to another load with the same pair. Both fields must
     * be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LoadHandler request = (LoadHandler) o;
        return callback.equals(request.callback) && key.equals(request.key);
    }

    @Override
    public int hashCode() {
        return 31 * callback.hashCode() + key.hashCode();
    }

    public void onError(ImageError error) {
        pending.remove(this);
        callback.onLoadFailed(null);
    }

    public void onResponse(ImageResult result) {
        Drawable drawable = DrawableTint.createDrawable(result, key, resources);
        if (drawable != null) {
            pending.remove(this);
            callback.onResourceReady(drawable);
        } else {
            onError(null);
        }
    }
}
