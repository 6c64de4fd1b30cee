/*
 * Declares two item-view callbacks, each receiving the affected view or views and a position.
 */
package com.evdavex.stable.listview;

import android.view.View;

public interface ListItemCallback
{

    void onItemBound(View view, int position);

    void onItemMoved(View oldView, View newView, int position);

}
