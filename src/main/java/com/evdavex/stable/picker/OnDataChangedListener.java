/*
 * Callback for a changed selection list; PickerPanel registers one through PickerLayout and relays
 * each list.
 */
package com.evdavex.stable.picker;

import java.util.List;

interface OnDataChangedListener {
    void onDataChanged(List<Selection> list);
}
