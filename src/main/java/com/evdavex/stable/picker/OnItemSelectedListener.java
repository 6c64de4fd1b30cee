/*
 * Receives a wheel's selected item text and index, delivered by NotifyRunnable.
 */
package com.evdavex.stable.picker;

public interface OnItemSelectedListener {
    void onItemSelected(WheelView wheelView, String selectedItem, int selectedIndex);
}
