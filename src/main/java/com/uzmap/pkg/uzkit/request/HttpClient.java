/*
 * Sends every request through one lazily made RequestQueue behind the shared instance. execute is
 * the main path: it converts a RequestParam with HttpParams and attaches a callback that turns
 * progress into JSON for a ProgressListener and the HttpResult into a Response. It then queues the
 * request and returns it, so it can be tracked or cancelled by tag. request and download queue
 * requests that are already prepared.
 */
package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.images.AppConfig;
import com.evdavex.stable.net.RequestQueue;
import com.evdavex.stable.net.ResponseCache;
import com.evdavex.stable.network.KeyValueStore;
import com.evdavex.stable.toolbox.UrlConnectionStack;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The program's HTTP client: one queue of worker threads for every request, cookies shared with
 * the WebView's, answers cached in the app's cache folder (for requests that ask for it).
 */
public class HttpClient {
    private static HttpClient instance;
    private RequestQueue queue;

    public static synchronized HttpClient instance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * The queue is built on first use, not in the constructor, so none exists until a request
     * needs one. The method is synchronized so two threads never build two queues.
     */
    private synchronized RequestQueue queue() {
        if (queue == null) {
            Context context = AppContext.getContext();
            // Without an app context the cache gets a null folder and the connection stack gets no
            // cookie store.
            File dir = context != null ? new File(context.getCacheDir(), "http") : null;
            queue = new RequestQueue(new ResponseCache(dir, 0),
                    new UrlConnectionStack(null, context != null ? new KeyValueStore() : null), AppConfig.getThreadCount());
        }
        return queue;
    }

    public void request(Request request) {
        queue().add(request);
    }

    public void download(HttpDownload download) {
        queue().add(download);
    }

    /**
     * Cancels the requests with this tag; each answers with error 7 (request canceled).
     */
    public void cancel(String tag) {
        queue().cancelAll(tag);
    }

    /**
     * Runs the param; a ProgressListener hears {percent, fileSize, state 0} while it runs. A
     * download answers {savePath, fileSize, percent 100, state 1}.
     */
    public Request execute(final RequestParam param, final RequestListener listener) {
        final Request request = HttpParams.toRequest(param, this);
        if (listener instanceof ProgressListener) {
            // A progress listener turns reporting on even when the param's report is false, since
            // HttpParams set it from the param first.
            request.setNeedReport(true);
        }
        request.addCallback(new RequestCallback() {
            @Override
            public void onProgress(long total, double percent) {
                if (listener instanceof ProgressListener) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("percent", percent);
                        data.put("fileSize", total);
                        data.put("state", 0);
                    } catch (JSONException e) {
                    }
                    ((ProgressListener) listener).onProgress((int) percent, data);
                }
            }

            @Override
            public void onFinish(HttpResult result) {
                Response response = Response.from(result, param.needErrorInfo);
                // A finished download replaces the body, which holds the saved path, with a JSON
                // status. fileSize is read from disk, so with resume it counts the whole file, not
                // just this run's bytes.
                if (request instanceof HttpDownload && response.success()) {
                    String path = ((HttpDownload) request).getSavePath();
                    JSONObject content = new JSONObject();
                    try {
                        content.put("savePath", path);
                        content.put("fileSize", path != null ? new File(path).length() : 0);
                        content.put("percent", 100);
                        content.put("state", 1);
                    } catch (JSONException e) {
                    }
                    response.content = content.toString();
                }
                // A null listener is allowed; the request then runs without telling anyone the
                // result.
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
        request(request);
        return request;
    }
}
