/*
 * Contract for views that say whether their current gesture may be cancelled right now.
 */
package com.evdavex.stable.progress;

/**
 * A view whose gesture can be cancelled by a double tap.
 */
public interface Cancelable {

    boolean isCancelable();
}
