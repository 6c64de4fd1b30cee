/*
 * Image source for HtmlImageGetter: reports the width to fit images into, and loads a URL,
 * answering through ImageCallback.
 */
package com.evdavex.stable.richtext2;

import android.graphics.drawable.Drawable;

interface ImageLoader {

    int getAvailableWidth();

    void loadImage(String url, ImageCallback callback);

    interface ImageCallback {

        void onLoaded(Drawable drawable);

        void onFailed();
    }
}
