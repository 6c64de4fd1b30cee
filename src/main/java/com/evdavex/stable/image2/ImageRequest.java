/*
 * Mutable bundle of what to load and how: source URL, target size, scaling, caching and delivery
 * flags.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evdavex.stable.util2.PathUtils;

public class ImageRequest {
    public String url;
    public int width;
    public int height;
    public ImageView.ScaleType scaleType;
    public float scale;
    /**
     * Cleared by ofUncached; BitmapFetcher also reads it to choose a disk entry's thumbnail over
     * its full file.
     */
    public boolean useMemoryCache = true;
    public int priority = 1;
    /**
     * When true, ImageDispatcher delivers results in the thread that completes the fetch instead
     * of posting them to the main thread.
     */
    public boolean deliverInThread = false;
    public Bitmap.Config config;
    public boolean fadeIn;
    public int cachePolicy = 1;

    public static ImageRequest of(String url){
        return new ImageRequest(url);
    }

    public static ImageRequest ofUncached(String url){
        ImageRequest request = new ImageRequest(url);
        request.useMemoryCache = false;
        return  request;
    }

    /**
     * The copy carries url, size, priority, scale, scale type, memory-cache flag and config.
     */
    public ImageRequest copy() {
        ImageRequest request = of(url);
        request.url = url;
        request.width = width;
        request.height = height;
        request.priority = priority;
        request.scale = scale;
        request.scaleType = scaleType;
        request.useMemoryCache = useMemoryCache;
        request.config = config;
        return request;
    }

    public boolean isResourceUri() {
        return PathUtils.isResourceUri(url);
    }

    public ImageRequest(String url) {
        this.url = url;
    }

    public boolean isContentUri() {
        return PathUtils.isContent(url);
    }

    /**
     * A file of the file system (not an asset) is decoded directly, without the fetcher.
     */
    public boolean isFromDisk() {
        return PathUtils.isLocalFile(url);
    }

    /**
     * Remote images are fetched through the dispatcher; local and asset files are read at once.
     */
    public boolean isAsync() {
        return PathUtils.isHttpUrl(url);
    }

    /**
     * Both sides must be positive, so e.g. 100x0 counts as no size, and
     * BitmapFetcher.loadSynchronously then goes straight to a file decode.
     */
    public boolean hasTargetSize() {
        return width > 0 && height > 0;
    }

}
