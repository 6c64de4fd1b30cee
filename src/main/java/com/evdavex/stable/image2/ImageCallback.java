/*
 * Callback pair reporting either a loaded cache entry or an error.
 */
package com.evdavex.stable.image2;

public interface ImageCallback {
    void onEntryLoaded(CacheEntry entry);

    void onGetError(ImageError error);
}
