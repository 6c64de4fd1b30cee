/*
 * Builds a DownloadListener that offers each download to the given Callback first and otherwise
 * opens the url with an ACTION_VIEW intent, using the captured context.
 */
package com.evdavex.stable.webview2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.evdavex.stable.log.AppLogger;

/**
 * The download listener of the app's WebViews: a download the page's view does not take goes to
 * the app that opens its url.
 */
final class DownloadHelper {

    interface Callback {
        /** True when the view took the download. */
        boolean onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength);
    }

    static DownloadListener createListener(final Context context, final Callback callback) {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // A true return ends handling here, so the callback's own handling and the intent
                // never both run for one download.
                if (callback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as no activity handling the intent, is only logged and the
                    // download goes nowhere.
                    AppLogger.warn("no app downloads " + url);
                }
            }
        };
    }
}
