/*
 * Black full-size overlay that swallows every touch and fires an optional callback once when
 * release is called.
 */
package com.evdavex.stable.h5;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black, clickable layer that consumes all touch events.
 */
public class BlockingFrameLayout extends FrameLayout {

  private OnDismissListener dismissListener;

  /**
   * The listener is cleared after it is notified, so it fires at most once and a second call does
   * nothing.
   */
  public void release() {
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
    dismissListener = null;
  }

  public void setDismissListener(OnDismissListener listener) {
    dismissListener = listener;
  }

  public BlockingFrameLayout(Context context) {
    super(context);
    setBackgroundColor(Color.BLACK);
    setClickable(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent arg0) {
    return true;
  }

  public interface OnDismissListener {

    void onDismiss();

  }

}
