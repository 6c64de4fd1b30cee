/*
 * Holds one header or footer view for ListAdapter's lists.
 */
package com.evdavex.stable.listview;

import android.view.View;

class ViewWrapper {

  public final View view;

  ViewWrapper(View v) {
    view = v;
  }

}
