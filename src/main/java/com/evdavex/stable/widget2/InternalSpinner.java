/*
 * Spinner that also tells its item-selected listener about a selection when the requested position
 * equals the current one. A repeated setSelection call therefore still reaches the listener.
 */
package com.evdavex.stable.widget2;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;

class InternalSpinner extends Spinner {

    @Override
    public void setSelection(int position) {
        // Read before super.setSelection so that the comparison sees the position held before this
        // call.
        int oldPosition = getSelectedItemPosition();
        super.setSelection(position);
        if (oldPosition == position) {
            notifySelected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        int oldPosition = getSelectedItemPosition();
        super.setSelection(position, animate);
        if (oldPosition == position) {
            notifySelected(position);
        }
    }

    InternalSpinner(Context context) {
        super(context);
    }

    private void notifySelected(int position) {
        AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // getChildAt indexes the child views currently attached, so the view passed can be
            // null; the row id passed is always 0.
            listener.onItemSelected(this, getChildAt(position), position, 0);
        }
    }
}
