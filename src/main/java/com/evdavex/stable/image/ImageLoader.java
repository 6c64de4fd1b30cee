/*
 * Loads images for a host's views and maps resource paths to local files. load checks that the
 * request URL is not empty and wraps the callback in a LoadHandler kept in pendingRequests. Disk
 * requests are then decoded straight from their raw path. Other requests have their path resolved
 * through the host's PathResolver and are fetched either asynchronously through the shared
 * BitmapFetcher or synchronously on the calling thread. Other methods load fonts from assets or
 * storage and resolve code paths to cached or local files.
 */
package com.evdavex.stable.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.evdavex.stable.color.ConfigException;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.PathResolver;
import com.evdavex.stable.images.StringHolder;
import com.evdavex.stable.images.UrlHolder;
import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.image2.BitmapFetcher;
import com.evdavex.stable.image2.FetchCallback;
import com.evdavex.stable.image2.ImageError;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image2.ImageResult;
import com.evdavex.stable.style.FontCache;
import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.PathUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    /**
     * A callback interface that is notified when image resource has been parsed.
     */
    public interface Callback {
        /**
         * Called when drawable is downloaded and ready.
         *
         * @param resource the loaded drawable.
         */
        void onResourceReady(Drawable resource);

        /**
         * Called when loading drawable was failed.
         *
         * @param cause the error cause.
         */
        void onLoadFailed(Drawable cause);
    }

    /**
     * Read again on each call rather than stored.
     */
    private static String getStorageRoot() {
        return DeviceStorage.getExternalStoragePath();
    }

    private String dataDirPath;
    private String widgetPath;

    private Context appContext;
    private PathResolver resolver;
    private BitmapFetcher fetcher;
    private List<Object> pendingRequests;
    private RefererListener host;

    private void initFields() {
        pendingRequests = new ArrayList<>();

        fetcher = BitmapFetcher.getInstance();

        // Both paths end in the separator, so a match covers a whole directory name: a "widgets"
        // folder does not match the path ending in "widget/".
        dataDirPath = appContext.getApplicationInfo().dataDir + File.separator;
        widgetPath = dataDirPath + "widget" + File.separator;
    }

    private boolean isInWidgetDir(String path) {
        // Matches anywhere in the string, so a URL that embeds the widget directory also counts.
        return path != null && path.indexOf(widgetPath) >= 0;
    }

    private boolean isLocalPath(String path) {
        return PathUtils.isLocalFile(path) || isInWidgetDir(path);
    }

    public final void copyResource(String resUrl, String fontName) {
        // Asset URLs lose the 22-character prefix, which leaves the asset name; storage URLs are
        // reduced to their path; any other URL loads no font.
        if (resUrl.startsWith("file:///android_asset/")) {
            String assetName = resUrl.substring(22);
            FontCache.loadAssetFont(appContext, assetName, fontName);
        } else if (isStoragePath(resUrl)) {
            FontCache.loadFileFont(Uri.parse(resUrl).getPath(), fontName);
        }
    }

    public static boolean isHttpUrl(String url) {
        return PathUtils.isHttpUrl(url);
    }

    public void release() {
    }

    /**
     * Blocks the calling thread until BitmapFetcher.loadSynchronously returns, with the memory
     * cache turned off for the request. A null result is reported as an error. With no fetcher or
     * no callback, nothing is loaded and neither callback method runs.
     */
    private void fetchRemote(ImageRequest request, final LoadHandler callback) {
        if (this.fetcher == null) {
            Log.w("acw", "loadr remote image failed, no BitmapFetcher found！");
            return;
        }

        if (callback != null) {
            request.useMemoryCache = false;
            ImageResult response = BitmapFetcher.loadSynchronously(request);
            if (response != null) {
                callback.onResponse(response);
            } else {
                callback.onError(null);
            }
        }
    }

    /**
     * Decodes request.url as given, with no resolving against the base path.
     */
    private void loadFromDisk(ImageRequest request, final LoadHandler callback) {
        String url = request.url;
        if (callback != null) {
            ImageResult response = BitmapCodec.decodeFile(url);
            if (response != null) {
                callback.onResponse(response);
            } else {
                callback.onError(null);
            }
        }
    }

    private void fetchAsync(ImageRequest request, final LoadHandler callback) {

        if (this.fetcher == null) {
            Log.w("acw", "loadr remote image failed, no BitmapFetcher found！");
            return;
        }

        // Forwards both outcomes to the handler; LoadHandler.onError reports null to the caller's
        // callback rather than this error.
        FetchCallback fetchCallback = new FetchCallback() {
            @Override
            public void onGetError(ImageError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onGetSuccess(ImageResult response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };

        this.fetcher.load(request, fetchCallback);
    }

    /**
     * Disk requests keep their raw path, while other requests have request.url rewritten to the
     * resolved path before fetching. An empty path throws IllegalArgumentException.
     */
    public void load(ImageRequest request, Callback callback) {

        requireNonEmptyPath(request);

        // The handler is keyed by the URL as given, before resolving, and DrawableTint later
        // receives that key.
        LoadHandler loadRequest = createRequest(request.url, callback);

        if (request.isFromDisk()) {
            loadFromDisk(request, loadRequest);
            return;
        }

        // Rewrites the caller's request, so it holds the resolved path after this call.
        request.url = resolvePath(request.url);

        if (request.isAsync()) {
            fetchAsync(request, loadRequest);
        } else {
            isLocalPath(request.url);
            fetchRemote(request, loadRequest);
        }
    }

    /**
     * Each load adds a handler, even when an equal one is already pending; the handler leaves the
     * list when it reports a result or an error.
     */
    private LoadHandler createRequest(String url, Callback callback) {
        LoadHandler loadRequest = new LoadHandler(appContext.getResources(), pendingRequests, url, callback);
        pendingRequests.add(loadRequest);
        return loadRequest;
    }

    /**
     * Resolve the actual address of file of the given path.
     *
     * @param path the path of file.
     * @return the resolved path of file.
     */
    public final String loadCode(String path) {
        // Resolving comes first, so a relative path that resolves to an HTTP URL is also rejected
        // with a ConfigException.
        path = resolvePath(path);
        if (isHttpUrl(path)) {
            throw new ConfigException("loadCode Do not support http res for " + path);
        }

        return resolveCachedPath(path);
    }

    public static String resolveCachedPath(String path) {
        // 优先加载缓存资源
        UrlHolder cache = AppContext.getInstance().getHost().lookupCache(new StringHolder(path));
        // A cache entry replaces the path only when it exists and isPending() is true; in every
        // other case, the path is converted with FileUtils.toLocalPath.
        if (cache != null && cache.isPending()) {
            path = cache.getValue();
        } else {
            path = FileUtils.toLocalPath(path);
        }
        return path;
    }

    public ImageLoader(RefererListener host) {
        this.host = host;
        // The resolver and application context are taken from the host before initFields, which
        // reads the context.
        this.resolver = host.getResolver();
        this.appContext = this.host.getContext().getApplicationContext();

        initFields();
    }

    private String resolvePath(String path) {
        // Absolute paths skip the resolver and are returned unchanged.
        if (PathUtils.isAbsolutePath(path)) {
            return path;
        }
        return resolver.resolve(path);
    }

    public final boolean isStoragePath(String path) {
        return indexOfRoot(path) >= 0;
    }

    public final int indexOfRoot(String path) {
        if (StringUtils.isEmpty(path)) {
            return -1;
        }
        String root = getStorageRoot();
        if (!StringUtils.isEmpty(root)) {
            int index = path.indexOf(root);
            if (index >= 0) {
                return index;
            }
        }

        int index = path.indexOf(dataDirPath);
        if (index >= 0) {
            return index;
        }

        return path.indexOf("/storage/");
    }

    private static void requireNonEmptyPath(ImageRequest request) {
        // Throws before any handler is created, so a rejected request leaves nothing pending.
        if (StringUtils.isEmpty(request.url)) {
            throw new IllegalArgumentException("The image path is empty.");
        }
    }
}
