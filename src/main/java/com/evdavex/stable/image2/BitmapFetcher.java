/*
 * Serves images through one shared instance, trying the cheapest source first. Synchronous loads
 * read the memory cache and then decode a local file, scaling it to the requested size.
 * Asynchronous loads check the memory cache, then a disk entry from the ImageLoader engine, and
 * only then hand the request to the ImageDispatcher for a network fetch. initEngine creates the
 * dispatcher, its memory cache and the engine together, and getInstance runs it before returning
 * the instance. Results decoded here are stored in that shared memory cache under
 * ImageCacheKeys.forRequest, the key the dispatcher also looks up.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.util2.BitmapUtils;
import com.evdavex.stable.util2.StringUtils;

public class BitmapFetcher {

    private static BitmapFetcher instance;
    private ImageDispatcher dispatcher;
    private Context context;
    private ImageLoader engine;
    private ImageDispatcher.BitmapCache memoryCache;

    private BitmapFetcher(Context context){
        this.context = context;
    }

    /**
     * Unless width and height are both positive, the memory cache is skipped and the path is
     * decoded directly, so an http URL yields null. With a size, a cache miss decodes the file.
     * Only a bitmap result is scaled and cropped, e.g. to 200x100, and the scaled copy is cached;
     * encoded or raw byte results come back unscaled and uncached.
     */
    public static final ImageResult loadSynchronously(ImageRequest request){
        if(!request.hasTargetSize()){
            return loadLocalFile(request);
        }
        ImageResult image = getInstance().getBitmap(request);
        if(image != null){
            return image;
        }
        image = loadLocalFile(request);
        if(image == null || !image.isBitmap()){
            return image;
        }
        Bitmap target = BitmapUtils.scaleAndCrop(image.getBitmap(), request.width, request.height);
        if(target != null){
            image = ImageResult.fromBitmap(target);
            String key = ImageCacheKeys.forRequest(request);
            BitmapFetcher.getInstance().putInCache(key, image);
        }
        return image;
    }

    public CacheEntry submit(LoadParams args) {
        return engine.getCachedEntry(args);
    }

    private void initEngine(){
        dispatcher = ImageDispatcher.create(context);
        memoryCache = dispatcher.getCache();
        engine = ImageLoader.create(dispatcher, context);
    }

    /**
     * Any non-null entry reaches the callback, cached or not; with a null callback the listener
     * does nothing.
     */
    public final void enqueue(LoadParams args,final ImageCallback callback){
        ImageLoader.ResponseListener listener = new ImageLoader.ResponseListener() {
            @Override
            public void onResult(ImageLoader.EntryContainer container, boolean isCached) {
                if(callback == null){
                    return;
                }
                CacheEntry entry = container.getEntry();
                if (isCached && entry != null) {
                    callback.onEntryLoaded(entry);
                }else if(entry != null){
                    callback.onEntryLoaded(entry);
                }
            }

            @Override
            public void onErrorResponse(NetError error) {
                if(callback == null){
                    return;
                }
                ImageError err = ImageError.create(error.getErrorCode(), error.getErrorMessage());
                callback.onGetError(err);
            }
        };
        engine.load(args, listener);
    }

    public static String createCacheKey(String url, String spec) {
        return BitmapCodec.createCacheKey(url, spec);
    }

    public void setMemoryLimit(long size) {
        engine.trimDiskCache(size);
    }

    public static BitmapFetcher getInstance(){
        return getInstance(AppContext.getContext());
    }
    
    /**
     * The first call fixes the context and builds the engine; later calls ignore their argument
     * and return the same instance.
     */
    public static BitmapFetcher getInstance(Context context){
        if(instance == null){
            instance = new BitmapFetcher(context);
            instance.initEngine();
        }
        return instance;
    }

    public final ImageResult getBitmap(ImageRequest request){
        return dispatcher.getFromCache(request);
    }


    /**
     * The dispatcher calls the listener once at once with an empty container before fetching. The
     * image != null checks drop that call, so the callback fires only for a real image or an
     * error.
     */
    public final void load(ImageRequest request,final FetchCallback callback) {
        if (callback == null) {
            return;
        }
        ImageResult result = resolveLoad(request);
        if (result != null) {
            callback.onGetSuccess(result);
            return;
        }
        ImageDispatcher.ImageResultListener listener = new ImageDispatcher.ImageResultListener() {

            @Override
            public void onResult(ImageDispatcher.ImageContainer container, boolean isCached) {
                ImageResult image = container.getImage();
                if (isCached && image != null) {
                    callback.onGetSuccess(image);
                }else if(image != null){
                    callback.onGetSuccess(image);
                }
            }

            @Override
            public void onErrorResponse(NetError error) {
                ImageError err = ImageError.create(error.getErrorCode(), error.getErrorMessage());
                callback.onGetError(err);
            }
        };
        request.config = Bitmap.Config.RGB_565;
        dispatcher.get(request, listener);
    }

    /**
     * If a disk entry exists but its file fails to decode, null is returned and load falls through
     * to a network fetch.
     */
    private ImageResult resolveLoad(ImageRequest request) {
        ImageResult cached = BitmapFetcher.getInstance().getBitmap(request);
        if (cached != null) {
            return cached;
        }
        CacheEntry cacheEntry =  submit(LoadParams.fromSpec(request));
        if (cacheEntry != null) {
            // A request that allows the memory cache is served from the entry's thumbnail file;
            // otherwise the full file is decoded.
            String filePath = request.useMemoryCache ? cacheEntry.thumbPath : cacheEntry.filePath;
            ImageRequest spec = ImageRequest.ofUncached(filePath);
            spec.useMemoryCache = false;
            ImageResult loaded = loadLocalFile(spec);
            if(loaded != null){
                String key = ImageCacheKeys.forRequest(request);
                BitmapFetcher.getInstance().putInCache(key, loaded);
            }
            return loaded;
        }
        return null;
    }

    /**
     * Only non-empty paths that do not start with http, which also excludes https, are decoded;
     * remote URLs return null here.
     */
    private static final ImageResult loadLocalFile(ImageRequest request) {
        String path = request.url;
       if(StringUtils.isEmpty(path)){
           return null;
       }
       if(path.startsWith("http")){
           return null;
       }
       return BitmapCodec.decodeFile(path);
    }

    public final void putInCache(String key, ImageResult image) {
        memoryCache.put(key, image);
    }
}
