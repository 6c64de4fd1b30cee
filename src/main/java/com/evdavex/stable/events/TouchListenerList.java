/*
 * Passes each touch to every callback in insertion order and ORs their results, so a single true
 * consumes the event, though later callbacks still run. Removing a callback resets it.
 */
package com.evdavex.stable.events;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TouchListenerList extends ListenerList<TouchCallback> implements View.OnTouchListener {
    @Override
    protected void onListenerRemoved(TouchCallback listener) {
        listener.reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ArrayList<TouchCallback> listeners = getListeners();
        boolean shouldConsume = false;
        for (int i=0; i < listeners.size(); i++) {
            TouchCallback callback = listeners.get(i);
            shouldConsume |= callback.onTouch(v, event);
        } 
        return shouldConsume;
    }
}
