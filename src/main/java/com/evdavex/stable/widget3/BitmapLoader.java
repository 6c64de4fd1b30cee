/*
 * Loads images one at a time on the calling thread through the shared BitmapFetcher. Each call
 * builds an uncached ImageRequest, takes a ready Bitmap or decodes encoded bytes, and can wrap the
 * result in a ScaledBitmapDrawable.
 */
package com.evdavex.stable.widget3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.image2.BitmapFetcher;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image2.ImageResult;
import com.evdavex.stable.image2.ScaledBitmapDrawable;

public class BitmapLoader {

    /**
     * Despite its name, this only passes the new memory limit to the shared fetcher instance.
     */
    public static final void evict(long memoryLimit) {
        BitmapFetcher.getInstance().setMemoryLimit(memoryLimit);
    }

    public static final Drawable loadDrawable(String url, Context context) {
        // Stays null when the load fails, so callers must handle a null drawable.
        Drawable drawable = null;
        Bitmap bitmap = loadBitmap(url);
        if (bitmap != null) {
            drawable = new ScaledBitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Loads the image for an ImageRequest as a Bitmap, decoding it when the result holds encoded
     * bytes.
     *
     * @param request the ImageRequest
     * @return the Bitmap or null
     */
    public static Bitmap decodeBitmap(ImageRequest request) {
        ImageResult result = BitmapFetcher.loadSynchronously(request);
        Bitmap bitmap = null;
        if (result != null) {
            if (result.isBitmap()) {
                bitmap = result.getBitmap();
            } else if (result.isEncoded()) {
                byte[] buffer = result.getEncodedBytes();
                bitmap = BitmapCodec.decode(buffer);
            }
        }
        return bitmap;
    }

    public static Bitmap loadBitmap(String url) {
        // The request skips the cache, so each call fetches the image again.
        ImageRequest request = ImageRequest.ofUncached(url);
        return decodeBitmap(request);
    }
}
