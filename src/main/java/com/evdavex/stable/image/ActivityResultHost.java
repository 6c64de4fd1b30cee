package com.evdavex.stable.image;

import android.content.Intent;
import android.net.Uri;

/**
 * An View {@link ViewHost} that can interact with activity result.
 */
public interface ActivityResultHost extends ViewHost {
    /**
     * Set the result code for this view.
     */
    void setResultCode(int resultCode);

    /**
     * Set result and intent data for this activity.
     *
     * @param resultCode The result code to propagate back to the originating activity,
     *                   often RESULT_CANCELED or RESULT_OK
     * @param data       The data to propagate back to the originating activity.
     */
    void setResult(int resultCode, Intent data);

    /**
     * Add a listener for result events.
     *
     * @param listener the listener to be added.
     */
    void addResultListener(ActivityResultListener listener);

    /**
     * Remove a listener for result events.
     *
     * @param listener the listener to be removed.
     */
    void removeResultListener(ActivityResultListener listener);

    /**
     * Whether the page runs in debug mode (full exceptions are logged).
     */
    boolean isDebug();

    /**
     * The uri of the page shown in this view.
     */
    Uri getPage();
}
