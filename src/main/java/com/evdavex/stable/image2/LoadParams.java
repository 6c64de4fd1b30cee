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

    public static LoadParams fromUrl(String str) {
        LoadParams loadParams = new LoadParams(str);
        loadParams.cacheEnabled = false;
        loadParams.maxSize = 1;
        return loadParams;
    }

    public static LoadParams create(String str, boolean z, int i) {
        LoadParams loadParams = new LoadParams(str);
        loadParams.cacheEnabled = z;
        loadParams.maxSize = i;
        return loadParams;
    }

    public LoadParams(String str) {
        this.url = str;
    }
}
