/*
 * Gives touch callbacks a no-op reset, so subclasses need only implement onTouch.
 */
package com.evdavex.stable.events;

public abstract class BaseTouchListener implements TouchCallback {

    public void reset() {
    }
}
