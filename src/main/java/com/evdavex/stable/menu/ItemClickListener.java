/*
 * A callback receiving an item click as an integer flag and the clicked view.
 */
package com.evdavex.stable.menu;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(int flag, View itemView);

}
