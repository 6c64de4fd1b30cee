/*
 * Supplies one value on demand; the bitmap sources return null on failure.
 */
package com.evdavex.stable.bitmap2;

interface Producer<T> {
    T get();
}
