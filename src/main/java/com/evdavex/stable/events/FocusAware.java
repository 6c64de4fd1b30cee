/*
 * Lets a view learn which direction applies while focus or blur is being dispatched.
 */
package com.evdavex.stable.events;

/**
 * 接收焦点变化方向通知的View
 */
public interface FocusAware {
    void setFocusDirection(FocusDirection focused);

    enum FocusDirection {
        LOOSING, GAINING
    }
}
