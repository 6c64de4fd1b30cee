package com.evdavex.stable.image2;

/**
 * A RequestQueueProvider that also owns the queue it gives.
 */
interface RequestQueueHolder extends RequestQueueProvider {
}
