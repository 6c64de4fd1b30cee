/*
 * Callback for request progress, added on top of the final result callback.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * A RequestListener that also hears the progress of an upload or download: a whole percent and
 * {percent, fileSize, state 0}.
 */
public interface ProgressListener extends RequestListener {
    void onProgress(int progress, JSONObject data);
}
