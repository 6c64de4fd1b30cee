/*
 * Receives the outcome of BitmapFetcher.load: a decoded image or an error.
 */
package com.evdavex.stable.image2;

public interface FetchCallback {

    void onGetSuccess(ImageResult image);
    void onGetError(ImageError error);

}
