/*
 * Lets one object supply both the queue that requests go to and the Handler that results are
 * posted on.
 */
package com.evdavex.stable.image2;

import android.os.Handler;

import com.evdavex.stable.net.RequestQueue;

/**
 * Gives the request queue and the handler that results are delivered on.
 */
interface RequestQueueProvider {
    RequestQueue getRequestQueue();

    Handler getHandler();
}
