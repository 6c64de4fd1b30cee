/*
 * Loads images by URL into the disk cache, downloading on a miss and sharing one download among
 * all callers that ask for the same URL. load answers cache hits at once; otherwise it attaches
 * the caller to a pending request or queues a DownloadRequest that writes to the store's file
 * path. When the download saves or fails, the pending request moves from activeRequests to
 * completedRequests. A single Runnable posted to the handler then delivers every batched result to
 * its listeners. load, the download callbacks and the posted Runnable all read and change both
 * maps.
 */
package com.evdavex.stable.image2;

import android.content.Context;
import android.os.Handler;

import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.NetRequest;
import com.evdavex.stable.net.RequestQueue;
import com.evdavex.stable.net.NetResponse;
import com.evdavex.stable.util2.CompatHashMap;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.ObserverList;

import java.io.File;

class ImageLoader implements RequestQueueProvider {
    private final CompatHashMap<String, PendingRequest> activeRequests = new CompatHashMap<>();
    private final CompatHashMap<String, PendingRequest> completedRequests = new CompatHashMap<>();
    private final EntryStore diskCache;
    private final Handler handler;
    private Runnable pendingDispatch;
    private final RequestQueue requestQueue;

    // Collects finished requests and hands them to their listeners in one post.
    private void deliverResult(String key, PendingRequest pendingRequest) {
        this.completedRequests.put(key, pendingRequest);
        // Only the first result after a dispatch posts a Runnable; later results join
        // completedRequests and go out in that same post.
        if (this.pendingDispatch == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (PendingRequest pending : ImageLoader.this.completedRequests.values()) {
                        for (EntryContainer imageRequest : pending.requests) {
                            if (imageRequest.listener != null) {
                                if (pending.getError() == null) {
                                    imageRequest.entry = pending.entry;
                                    imageRequest.listener.onResult(imageRequest, false);
                                } else {
                                    imageRequest.listener.onErrorResponse(pending.getError());
                                }
                            }
                        }
                    }
                    // Once these are cleared, the next result posts a fresh Runnable.
                    ImageLoader.this.completedRequests.clear();
                    ImageLoader.this.pendingDispatch = null;
                }
            };
            this.pendingDispatch = runnable;
            this.handler.post(runnable);
        }
    }

    public final void trimDiskCache(long dirBytes) {
        this.diskCache.trim(dirBytes);
    }

    /**
     * A valid cache hit calls onResult with isCached true before returning; that container has no
     * key or listener, so it never joins a pending request.
     */
    public EntryContainer load(LoadParams loadParams, ResponseListener responseListener) {
        CacheEntry entry = this.diskCache.get(loadParams.url);
        if (entry != null && entry.isFileValid()) {
            EntryContainer imageRequest = new EntryContainer(entry, loadParams.url, null, null);
            responseListener.onResult(imageRequest, true);
            return imageRequest;
        }
        String key = keyOf(loadParams);
        EntryContainer request = new EntryContainer(null, loadParams.url, key, responseListener);
        PendingRequest pendingRequest = this.activeRequests.get(key);
        if (pendingRequest == null) {
            // A request whose result is still waiting for the posted dispatch accepts new callers,
            // who then receive the same result.
            pendingRequest = this.completedRequests.get(key);
        }
        if (pendingRequest != null) {
            pendingRequest.addRequest(request);
            return request;
        }
        // Only the first caller for a key starts a download; its container is the first one in the
        // new PendingRequest.
        DownloadRequest download = createRequest(loadParams, key);
        this.requestQueue.add(download);
        this.activeRequests.put(key, new PendingRequest(download, request));
        return request;
    }

    /**
     * Uses the same hash that DiskCache uses for file names, so one URL maps to one download key
     * and one cached file.
     */
    private static String keyOf(LoadParams loadParams) {
        return FileUtils.hashKey(loadParams.url);
    }

    @Override
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    private DownloadRequest createRequest(LoadParams loadParams, String key) {
        NetResponse.Listener<DownloadRequest.Result> listener = new NetResponse.Listener<DownloadRequest.Result>() {
            @Override
            public void onResponse(DownloadRequest.Result result) {
                ImageLoader.this.onFileSaved(loadParams.url, key, result.file, result.contentType);
            }
        };
        return new DownloadRequest(loadParams.url, listener, new NetResponse.ErrorListener() {
            @Override
            public void onErrorResponse(NetError error) {
                ImageLoader.this.onRequestError(loadParams.url, key, error);
            }
        }, this.diskCache.getFilePath(loadParams.url));
    }

    private void onRequestError(String url, String key, NetError error) {
        // A key already removed from activeRequests is ignored, so each download delivers at most
        // once.
        PendingRequest pending = this.activeRequests.remove(key);
        if (pending != null) {
            pending.setError(error);
            deliverResult(key, pending);
        }
    }

    /**
     * Stores the entry, with a thumbnail path from BitmapCodec, before notifying, so a load
     * started after this point hits the cache.
     */
    private void onFileSaved(String url, String key, File file, String contentType) {
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.key = url;
        cacheEntry.filePath = file.getAbsolutePath();
        cacheEntry.thumbPath = BitmapCodec.createThumbnail(cacheEntry.filePath, contentType);
        this.diskCache.put(url, cacheEntry);
        PendingRequest pending = this.activeRequests.remove(key);
        if (pending != null) {
            pending.entry = cacheEntry;
            deliverResult(key, pending);
        }
    }

    static ImageLoader create(RequestQueueProvider provider, Context context) {
        return new ImageLoader(provider.getRequestQueue(), provider.getHandler(), DiskCache.getInstance(CachePaths.getRootDir(context)));
    }

    ImageLoader(RequestQueue requestQueue, Handler handler, EntryStore entryStore) {
        this.requestQueue = requestQueue;
        this.diskCache = entryStore;
        this.handler = handler;
    }

    public CacheEntry getCachedEntry(LoadParams loadParams) {
        return this.diskCache.get(loadParams.url);
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Contract for the disk cache; DiskCache hashes the key and URL arguments itself.
     */
    interface EntryStore {
        CacheEntry get(String key);

        String getFilePath(String url);

        void put(String key, CacheEntry entry);

        void trim(long dirBytes);
    }

    interface ResponseListener extends NetResponse.ErrorListener {
        /**
         * isCached is true only when load answered from the disk cache; dispatched results pass
         * false.
         */
        void onResult(EntryContainer request, boolean isCached);
    }

    /**
     * Groups every container waiting on one download, together with the saved entry or the error
     * that dispatch reports to each.
     */
    private class PendingRequest {
        private CacheEntry entry;
        private NetError error;
        private final NetRequest<?> request;
        private final ObserverList<EntryContainer> requests = new ObserverList<>();

        public void addRequest(EntryContainer request) {
            this.requests.add(request);
        }

        public NetError getError() {
            return this.error;
        }

        public void setError(NetError error) {
            this.error = error;
        }

        public PendingRequest(NetRequest<?> request, EntryContainer imageRequest) {
            this.request = request;
            this.requests.add(imageRequest);
        }
    }

    /**
     * Handle returned to callers; entry is present from the start for cache hits and is filled in
     * at dispatch for downloads.
     */
    class EntryContainer {
        private CacheEntry entry;
        private final ResponseListener listener;
        private final String cacheKey;
        private final String url;

        public CacheEntry getEntry() {
            return this.entry;
        }

        EntryContainer(CacheEntry cacheEntry, String url, String cacheKey, ResponseListener responseListener) {
            this.entry = cacheEntry;
            this.url = url;
            this.cacheKey = cacheKey;
            this.listener = responseListener;
        }
    }
}
