/*
 * Touch listener that TouchListenerList resets when it removes it.
 */
package com.evdavex.stable.events;

import android.view.View;

/**
 * 可重置的触摸监听
 */
public interface TouchCallback extends View.OnTouchListener {
    void reset();
}
