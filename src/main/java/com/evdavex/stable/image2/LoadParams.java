/*
 * Carries the URL and two options for an image load, built from an ImageRequest, from a bare URL,
 * or from explicit values. maxSize defaults to 1 and cacheEnabled to true unless a factory sets
 * them.
 */
package com.evdavex.stable.image2;

public class LoadParams {
    public boolean cacheEnabled = true;
    public String extra;
    public int maxSize = 1;
    public final String url;

    public static LoadParams fromSpec(ImageRequest request) {
        LoadParams loadParams = new LoadParams(request.url);
        // The request's memory-cache flag (thumbnail use) is stored as cacheEnabled and its
        // priority (thumbnail type) as maxSize.
        loadParams.cacheEnabled = request.useMemoryCache;
        loadParams.maxSize = request.priority;
        return loadParams;
    }

    /**
     * A bare URL turns cacheEnabled off and keeps maxSize at 1.
     */
    public static LoadParams fromUrl(String url) {
        LoadParams loadParams = new LoadParams(url);
        loadParams.cacheEnabled = false;
        loadParams.maxSize = 1;
        return loadParams;
    }

    public static LoadParams create(String url, boolean cacheEnabled, int maxSize) {
        LoadParams loadParams = new LoadParams(url);
        loadParams.cacheEnabled = cacheEnabled;
        loadParams.maxSize = maxSize;
        return loadParams;
    }

    public LoadParams(String url) {
        this.url = url;
    }
}
