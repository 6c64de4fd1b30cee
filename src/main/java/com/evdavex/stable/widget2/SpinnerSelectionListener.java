/*
 * Listener that converts spinner selections into script "change" events carrying the selected
 * position. The events go to subscriptions registered on the spinner's parent view.
 */
package com.evdavex.stable.widget2;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Per instance, so each spinner needs its own listener; the first selection callback is
     * swallowed and only later ones produce events.
     */
    private boolean firstSelection=true;
    private final RefererListener host;

    public SpinnerSelectionListener(RefererListener host) {
        this.host = host;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (firstSelection) {
            firstSelection = false;
            return;
        }
        // The AdapterView is the InternalSpinner, so its parent is the SpinnerView wrapper on
        // which subscriptions are registered.
        ViewParent parentView = parent.getParent();
        ScriptObject eventSink = host.getRegistry().getSubscriptionsOf(parentView);
        // Without subscriptions the selection is ignored.
        if (null == eventSink) return;
        EventDetail detail = new EventDetail();
        detail.put("value", position);
        eventSink.invokeFunction("change", detail);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
