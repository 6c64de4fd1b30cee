package com.evdavex.stable.image2;

public class LoadParams {
    public boolean cacheEnabled = true;
    public String extra;
    public int maxSize = 1;
    public final String url;

    public static LoadParams fromSpec(ImageSpec request) {
        LoadParams loadParams = new LoadParams(request.url);
        // The spec's thumbnail flag is stored as cacheEnabled and its thumbnail type as maxSize.
        loadParams.cacheEnabled = request.thumbnail;
        loadParams.maxSize = request.thumbnailType;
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
