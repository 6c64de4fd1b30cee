/*
 * Adds nothing to LinearSmoothScroller and only passes the context through, so all smooth-scroll
 * timing and targeting come from the library.
 */
package com.evdavex.stable.recycler;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * The support library's LinearSmoothScroller under the list's name.
 */
public class LinearScroller extends LinearSmoothScroller {

  public LinearScroller(Context context) {
    super(context);
  }
}
