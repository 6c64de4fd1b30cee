/*
 * Fetches images by cache key, serving memory-cache hits at once and merging concurrent requests
 * for the same key into one network request. get registers each caller's container under the key
 * in inFlight before queuing a BitmapRequest. When the request finishes, deliverResult or
 * deliverError removes that entry and passes it to enqueueDelivery, which batches finished
 * requests into one runnable that reports to every waiting container. inFlight has its own lock,
 * while pendingResponses and pendingDelivery are guarded by the dispatcher's monitor.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetRequest;
import com.evdavex.stable.net.RequestQueue;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.network.KeyValueStore;
import com.evdavex.stable.toolbox.QueueFactory;
import com.evdavex.stable.toolbox.UrlConnectionStack;

import java.util.HashMap;
import java.util.LinkedList;

class ImageDispatcher implements RequestQueueHolder {

    /**
     * Network requests still running, keyed by cache key, with at most one per key; this is how
     * duplicate requests are merged.
     */
    private final HashMap<String, PendingRequest> inFlight = new HashMap<>();
    /**
     * Finished requests waiting for the next batch delivery; cleared after each run.
     */
    private final HashMap<String, PendingRequest> pendingResponses = new HashMap<>();
    private final Handler mainHandler;
    private final RequestQueue requestQueue;
    private final BitmapCache cache;
    /**
     * Non-null while a delivery runnable is scheduled, so later completions only join the map
     * instead of posting another runnable.
     */
    private Runnable pendingDelivery;
    int batchSize;

    public ImageResult getFromCache(ImageRequest request) {
        String key = buildCacheKey(request);
        return cache.get(key, request);
    }

    public BitmapCache getCache() {
        return cache;
    }

    // Collects finished requests and delivers them together, on the main thread
    // unless the request asks for delivery in its own thread.
    private synchronized void enqueueDelivery(String key, PendingRequest request) {
        pendingResponses.put(key, request);
        if (pendingDelivery == null) {
            this.pendingDelivery = new Runnable() {
                @Override
                public void run() {
                    // Takes the same monitor as enqueueDelivery, so a completion that arrives
                    // during the run waits and then starts a new batch instead of being cleared
                    // unseen.
                    synchronized (ImageDispatcher.this) {
                    for(PendingRequest rq : pendingResponses.values()){
                        for(ImageContainer container : rq.containers){
                            if(container.listener == null){
                                continue;
                            }
                            // On success the image is stored in each container before onResult is
                            // called with isImmediate false, so listeners read it through
                            // getImage.
                            if(rq.getError() == null){
                                container.image = rq.image;
                                container.listener.onResult(container, false);
                            }else{
                                container.listener.onErrorResponse(rq.getError());
                            }
                        }
                    }
                    pendingResponses.clear();
                    pendingDelivery = null;
                    }
                }
            };
            // The choice follows the request that opened the batch; with in-thread delivery the
            // batch runs at once and holds only this request.
            if(request.request.isDeliverInThread()){
                pendingDelivery.run();
            }else{
                mainHandler.post(pendingDelivery);
            }

        }
    }


    /**
     * Handle returned to one caller of get; its image stays null until the shared fetch delivers
     * it.
     */
    public class ImageContainer {
        private ImageResult image;
        private final String requestUrl;
        private final String cacheKey;
        private final ImageResultListener listener;

        public ImageResult getImage() {
            return image;
        }

        public ImageContainer(ImageResult image, String requestUrl, String cacheKey, ImageResultListener listener) {
            this.image = image;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

    }

    /**
     * Must run on the main thread.
     */
    public ImageContainer get(ImageRequest request, ImageResultListener listener) {
        checkMainThread();
        String key = buildCacheKey(request);
        // On a hit, onResult is called with isImmediate true, and the returned container has no
        // key or listener.
        ImageResult cached = cache.get(key, request.copy());
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, request.url, null, null);
            listener.onResult(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, request.url, key, listener);
        // On a miss the listener is still called at once with an empty container, before any
        // network work starts.
        listener.onResult(container, true);
        NetRequest<ImageResult> newRequest;
        synchronized (inFlight) {
            PendingRequest rq = inFlight.get(key);
            // A second caller for the same key joins the running fetch and is notified with it; no
            // new request is queued.
            if (rq != null) {
                rq.addContainer(container);
                return container;
            }
            newRequest = createFetchRequest(request, key);
            // Registered before queuing so a response on any thread finds the pending entry.
            inFlight.put(key, new PendingRequest(newRequest, container));
        }
        requestQueue.add(newRequest);
        return container;
    }

    private static String buildCacheKey(ImageRequest request) {
            return ImageCacheKeys.forRequest(request);
    }

    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private NetRequest<ImageResult> createFetchRequest(ImageRequest request, String key) {
        // Sets RGB_565, two bytes per pixel, on the caller's own request object, which the
        // BitmapRequest keeps.
        request.config = Bitmap.Config.RGB_565;
        NetRequest<ImageResult> network = new BitmapRequest(request.url, new NetResponse.Listener<ImageResult>() {
            @Override
            public void onResponse(ImageResult response) {
                deliverResult(key, response);
            }
        }, request, new NetResponse.ErrorListener() {
            @Override
            public void onErrorResponse(NetError error) {
                deliverError(key, error);
            }
        });
        network.setDeliverInThread(request.deliverInThread);
        return network;
    }

    /**
     * Builds the network queue with URLs passed through UrlRewriter, takes the process-wide
     * LruImageCache, and gives that cache the queue's cache store.
     */
    static ImageDispatcher create(Context context) {
        RequestQueue queue = QueueFactory.newRequestQueue(context, new UrlConnectionStack(new UrlRewriter(), new KeyValueStore()), -1, ImageCacheKeys.cacheName(context), "");
        LruImageCache cache = LruImageCache.getInstance(context);
        cache.setBitmapPool(queue.getCacheStore());
        return new ImageDispatcher(queue, cache);
    }

    /**
     * A key no longer in inFlight is ignored, so each pending entry is delivered at most once.
     */
    private void deliverError(String key, NetError error) {
        PendingRequest request;
        synchronized (inFlight) { request = inFlight.remove(key); }
        if (request != null) {
            request.setError(error);
            enqueueDelivery(key, request);
        }
    }

    private void deliverResult(String key, ImageResult response) {
        // The result is cached before the in-flight entry is removed, so a get that arrives after
        // the removal hits the cache instead of starting a second fetch.
        cache.put(key, response);
        PendingRequest request;
        synchronized (inFlight) { request = inFlight.remove(key); }
        if (request != null) {
            request.image = response;
            enqueueDelivery(key, request);
        }
    }

    ImageDispatcher(RequestQueue queue, BitmapCache bitmapCache) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.batchSize = 100;
        this.requestQueue = queue;
        this.cache = bitmapCache;
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * One network fetch plus every container waiting on it; holds either the image or the error
     * once it completes.
     */
    private class PendingRequest {

        private ImageResult image;
        private final NetRequest<?> request;
        private NetError error;
        private final LinkedList<ImageContainer> containers = new LinkedList<>();

        public void addContainer(ImageContainer container) {
            containers.add(container);
        }

        public NetError getError() {
            return error;
        }

        public void setError(NetError error) {
            this.error = error;
        }

        public PendingRequest(NetRequest<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    interface BitmapCache {

        ImageResult get(String key, ImageRequest request);

        void put(String key, ImageResult bitmap);
    }

    interface ImageResultListener extends NetResponse.ErrorListener {

        void onResult(ImageContainer response, boolean isImmediate);
    }

    /**
     * Rewrites each URL used by the queue's connection stack with PathUtils.encode.
     */
    private static class UrlRewriter implements UrlConnectionStack.Rewriter {

        @Override
        public String rewriteUrl(String originalUrl) {
            return PathUtils.encode(originalUrl);
        }
    }
}
