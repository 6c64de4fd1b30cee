/*
 * Builds the string keys under which image requests are cached, and the per-package cache name.
 */
package com.evdavex.stable.image2;

import android.content.Context;

/**
 * Cache keys of image requests: a request for another size or scale type is another entry.
 */
final class ImageCacheKeys {

    static String forRequest(ImageRequest request) {
        // A null url gives an empty prefix, so keys still differ by size. With integer fields,
        // width 100 and height 50 append "#W100#H50".
        StringBuilder key = new StringBuilder(request.url == null ? "" : request.url);
        key.append("#W").append(request.width).append("#H").append(request.height);
        if (request.scaleType != null) {
            // A scale type adds "#S" and its ordinal, while requests without one omit this part.
            key.append("#S").append(request.scaleType.ordinal());
        }
        return key.toString();
    }

    /**
     * Name of the memory and http caches of images, one per package.
     */
    static String cacheName(Context context) {
        // A package named com.example.app gives "image_com.example.app".
        return "image_" + context.getPackageName();
    }
}
