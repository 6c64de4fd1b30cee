/*
 * Forwards a compound button's checked changes to its script as events. Enabling adds an
 * event-building listener to the dispatcher found under the script's name, and disabling removes
 * every listener of that class from it.
 */
package com.evdavex.stable.events;

import android.widget.CompoundButton;

import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;

public class CheckChangeBinder {

    private static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final ScriptObject element;
        private final String eventName;
        private final DefaultSafeTable dataset;

        private CheckChangeListener(String eventName, ScriptObject element, DefaultSafeTable dataset) {
            this.eventName = eventName;
            this.element = element;
            this.dataset = dataset;
        }

        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

            if (element != null) {
                EventDetail event = new EventDetail();
                // The new state goes into the event's detail under both checked and value;
                // unchecking, for example, gives checked=false and value=false.
                event.put("checked", isChecked);
                event.put("value", isChecked);
                if (dataset != null) {
                    event.setDataset(dataset);
                }
                element.invokeFunction(eventName, event);
            }
        }
    }

    public static void bindCheckChange(RefererListener refererListener, CompoundButton button,
                                       String eventType, boolean enabled,
                                       ScriptObject script) {
        // The result is used without a null check, so a dispatcher must already be registered
        // under the script's name.
        CheckChangeDispatcher dispatcher = refererListener.getDispatchers().find(script.getName(),
                CheckChangeDispatcher.class);
        if (enabled) {
            DefaultSafeTable dataset = ViewUtils.getViewModel(button);
            CheckChangeListener listener = new CheckChangeListener(eventType, script, dataset);

            // Only the first listener of this class is kept, so a repeated enable leaves the first
            // call's event name, script and dataset in force.
            if (!dispatcher.hasListener(CheckChangeListener.class)) {
                dispatcher.addListener(listener);
            }
        } else {
            dispatcher.removeListeners(CheckChangeListener.class);
        }
    }
}
