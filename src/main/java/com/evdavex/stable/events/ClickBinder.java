/*
 * Turns taps on a view into script click events that carry the touch-down position. One
 * ClickListener is both the view's click listener and a touch callback in the given
 * TouchListenerList. Its onTouch records the raw down coordinates, and onClick later reports them
 * in dp, together with the dataset and any item index.
 */
package com.evdavex.stable.events;

import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.event.ScriptObject;

public class ClickBinder {

    private static class ClickListener implements View.OnClickListener, TouchCallback {

        private final ScriptObject element;
        private final String eventName;
        private final DefaultSafeTable dataset;
        /**
         * Raw screen coordinates of the last ACTION_DOWN. They stay 0,0 if the listener never
         * joins a touch list, so the click then reports x=0, y=0.
         */
        private float[] downPosition;


        private ClickListener(String eventName, ScriptObject element, DefaultSafeTable dataset) {
            this.downPosition = new float[2];
            this.eventName = eventName;
            this.element = element;
            this.dataset = dataset;
        }

        @Override
        public void reset() {

        }

        @Override
        public void onClick(View v) {
            if (element != null) {
                EventDetail event = new EventDetail();
                // setDataset skips a null dataset, so a view without a model sends no dataset
                // entry.
                event.setDataset(dataset);
                Integer index = ViewUtils.getViewIndex(v);
                if (index != null) {
                    // putField writes index at the top level of the event, beside detail, rather
                    // than inside it.
                    event.putField("index", index);
                }
                double x = TouchGestureHandler.roundToDp(downPosition[0]);
                double y = TouchGestureHandler.roundToDp(downPosition[1]);
                event.put("x", x);
                event.put("y", y);
                element.invokeFunction(eventName, event);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventType = event.getActionMasked();
            if (eventType == MotionEvent.ACTION_DOWN) {
                downPosition[0] = event.getRawX();
                downPosition[1] = event.getRawY();
            }
            // Returns false so that recording the position never consumes the touch and the click
            // still happens.
            return false;
        }
    }

    public static void bindClick(View view, String eventType, boolean enabled,
                                 ScriptObject script, TouchListenerList listeners) {
        if (enabled) {
            DefaultSafeTable dataset = ViewUtils.getViewModel(view);
            ClickListener listener = new ClickListener(eventType, script, dataset);
            // setOnClickListener always replaces the view's click listener, and the touch list
            // drops any older ClickListener so the down positions reach this instance.
            view.setOnClickListener(listener);
            if (listeners != null) {
                if (listeners.hasListener(ClickListener.class)) {
                    listeners.removeListeners(ClickListener.class);
                }
                listeners.addListener(listener);
            }
        } else {
            // Disabling clears the click listener and also removes the callback that records the
            // position.
            view.setOnClickListener(null);
            if (listeners != null) {
                listeners.removeListeners(ClickListener.class);
            }
        }
    }
}
