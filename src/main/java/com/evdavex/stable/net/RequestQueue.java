/*
 * Takes network requests, numbers them and runs each as a Task on a fixed-size thread pool whose
 * waiting tasks are ordered by the requests' own comparison. A worker first answers from the cache
 * when the entry is still fresh and parses, else fetches through the stack, following up to five
 * redirects and retrying as the request's retry policy allows. Exactly one result or error is then
 * delivered on the worker or the main thread, followed by request.finish. The queue keeps the set
 * of requests in flight so cancelAll can reach them by tag.
 */
package com.evdavex.stable.net;

import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.error2.AuthException;
import com.evdavex.stable.error2.CancelException;
import com.evdavex.stable.error2.ConnectionException;
import com.evdavex.stable.error2.ExpiredException;
import com.evdavex.stable.error2.RemoteException;
import com.evdavex.stable.error2.ServiceException;
import com.evdavex.stable.toolbox.UrlConnectionStack;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a pool of worker threads by priority: answers from the cache while fresh,
 * else over the stack with retries by the request's policy; the result or error goes to the
 * request on its worker thread or on the main thread (NetRequest.setDeliverInThread).
 */
public class RequestQueue {
    /**
     * Redirects followed per fetch; a sixth redirect status is treated like any other failing
     * status.
     */
    private static final int MAX_REDIRECTS = 5;
    private final ResponseCache cache;
    private final UrlConnectionStack stack;
    private final ThreadPoolExecutor executor;
    /**
     * Requests in flight; guarded by synchronizing on the set itself, since add, finish and
     * cancelAll run on different threads.
     */
    private final Set<NetRequest<?>> current = new HashSet<>();
    /**
     * Numbers requests in arrival order, starting at 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Created lazily by post under the queue's own lock, the first time a request delivers on the
     * main thread.
     */
    private Handler mainHandler;

    public RequestQueue(ResponseCache cache, UrlConnectionStack stack, int threads) {
        this.cache = cache;
        this.stack = stack;
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum size are both threads, and the priority queue is unbounded, so the pool
        // never grows past threads; waiting Tasks come out in Task.compareTo order.
        this.executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "Evdavex-Net-" + count.incrementAndGet());
            }
        });
        // Lets even core workers exit after 30 idle seconds, so an idle queue holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    public ResponseCache getCacheStore() {
        return this.cache;
    }

    public <T> NetRequest<T> add(final NetRequest<T> request) {
        // The sequence number is set before the task is queued, so it is in place when
        // Task.compareTo orders the request.
        request.setRequestQueue(this, this.sequence.incrementAndGet());
        synchronized (this.current) {
            this.current.add(request);
        }
        this.executor.execute(new Task(request));
        return request;
    }

    /**
     * Cancels every request whose tag equals the given one.
     */
    public void cancelAll(Object tag) {
        // A null tag cancels nothing, so requests without a tag can't be cancelled this way.
        if (tag == null) {
            return;
        }
        synchronized (this.current) {
            for (NetRequest<?> request : this.current) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Removes the request from the set that cancelAll searches.
     */
    void finish(NetRequest<?> request) {
        synchronized (this.current) {
            this.current.remove(request);
        }
    }

    private <T> void perform(NetRequest<T> request) {
        NetResponse<T> response;
        try {
            response = this.obtain(request);
        } catch (NetError error) {
            // Every failure becomes an error response rather than escaping the worker, so the
            // request is always delivered to exactly once.
            response = NetResponse.error(error);
        } catch (RuntimeException e) {
            NetLog.error("Unhandled exception %s", new Object[]{e});
            // Unexpected runtime exceptions are logged and wrapped as a ServiceException.
            response = NetResponse.error(new ServiceException(e));
        }
        this.deliver(request, response);
    }

    /**
     * The request's result: from the cache while fresh, else from the network.
     */
    private <T> NetResponse<T> obtain(NetRequest<T> request) throws NetError {
        if (request.isCanceled()) {
            // A request cancelled before its turn fails at once without touching the cache or the
            // network.
            throw new ExpiredException();
        }
        ResponseCache.Entry entry = null;
        if (request.shouldCache()) {
            entry = this.cache.get(request.getCacheKey());
            // The entry is stored on the request even when expired.
            request.setCacheEntry(entry);
            if (entry != null && !entry.isExpired()) {
                // A fresh entry is parsed as a status-200 response with the flag true and no
                // network time; if parsing fails, the request falls through to the network.
                NetResponse<T> cached = request.parseNetworkResponse(new RawResponse(200, entry.data, entry.responseHeaders, true, 0));
                if (cached.isSuccess()) {
                    return cached;
                }
            }
        }
        RawResponse raw = this.fetch(request, entry);
        NetResponse<T> response = request.parseNetworkResponse(raw);
        // Only successful parses that produced a cache entry are stored, and this happens before
        // the cancel check below, so a request cancelled mid-fetch still fills the cache.
        if (response.isSuccess() && request.shouldCache() && response.cacheEntry != null) {
            this.cache.put(request.getCacheKey(), response.cacheEntry);
        }
        if (request.isCanceled()) {
            throw new ExpiredException();
        }
        return response;
    }

    /**
     * The answer with a 2xx status (or 304 over a cache entry); other answers and IO failures
     * become errors, retried while the request's policy allows.
     */
    private RawResponse fetch(NetRequest<?> request, ResponseCache.Entry entry) throws NetError {
        // Counts redirects across loop passes; other retries do not reset it.
        int redirects = 0;
        while (true) {
            NetError error;
            boolean retry;
            try {
                RawResponse raw = this.stack.performRequest(request);
                int status = raw.statusCode;
                // A 304 answer only counts when there is a cache entry to stand behind it; without
                // one it falls to the error branch.
                if (status == 304 && entry != null) {
                    // Case-insensitive merge, entry headers first, then the network's: a stored
                    // Content-Type survives while a new Date replaces the stored one.
                    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    headers.putAll(entry.responseHeaders);
                    headers.putAll(raw.headers);
                    return new RawResponse(304, entry.data, headers, true, raw.networkTimeMs);
                }
                if (status >= 200 && status <= 299) {
                    return raw;
                }
                // redirects++ < 5 holds for 0 to 4, so five redirects are followed. A redirect
                // without Location fails as a ConnectionException.
                if ((status == 301 || status == 302 || status == 303 || status == 307 || status == 308)
                        && raw.headers.get("Location") != null && redirects++ < MAX_REDIRECTS) {
                    request.setRedirectUrl(new URL(new URL(request.getUrl()), raw.headers.get("Location")).toString());
                    error = new NetError(raw);
                    retry = true;
                } else if (status == 401 || status == 403) {
                    error = new AuthException(raw);
                    retry = true;
                } else {
                    error = new ConnectionException(raw);
                    retry = false;
                }
                error.setNetworkTimeMs(raw.networkTimeMs);
            } catch (SocketTimeoutException e) {
                // A timeout is retried; unreachable hosts and other IO failures below are not.
                error = new CancelException();
                retry = true;
            } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
                error = new RemoteException(e);
                retry = false;
            } catch (IOException e) {
                error = new ServiceException(e);
                retry = false;
            }
            // Nothing is retried once the request is cancelled. Only a return or a throw ends the
            // loop, so auth and timeout retries stop only when the policy's retry throws or the
            // request is cancelled.
            if (!retry || request.isCanceled()) {
                throw error;
            }
            request.getRetryPolicy().retry(error);
        }
    }

    private <T> void deliver(final NetRequest<T> request, final NetResponse<T> response) {
        this.post(request, new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(request.parseNetworkError(response.error));
                    }
                } finally {
                    // In finally, so the request finishes even when its response or error handler
                    // throws.
                    request.finish();
                }
            }
        });
    }

    private void post(NetRequest<?> request, Runnable delivery) {
        // Deliver-in-thread requests run on the worker that fetched them, right away.
        if (request.isDeliverInThread()) {
            delivery.run();
            return;
        }
        synchronized (this) {
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Other deliveries are posted to the main looper, so they run in the order they were
        // posted.
        this.mainHandler.post(delivery);
    }

    /**
     * Orders the pool's waiting requests by their priority, then by arrival.
     */
    private class Task implements Runnable, Comparable<Task> {
        final NetRequest<?> request;

        Task(NetRequest<?> request) {
            this.request = request;
        }

        @Override
        public void run() {
            RequestQueue.this.perform(this.request);
        }

        @Override
        public int compareTo(Task other) {
            // The queue compares Tasks only through their requests, so the request's compareTo
            // decides priority and arrival order.
            return this.request.compareTo(other.request);
        }
    }
}
