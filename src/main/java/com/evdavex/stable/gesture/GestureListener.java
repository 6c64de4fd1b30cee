/*
 * Touch listener type for gestures; it adds no methods of its own.
 */
package com.evdavex.stable.gesture;

import android.view.View;

public interface GestureListener extends View.OnTouchListener {
}
