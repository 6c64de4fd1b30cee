package com.evdavex.stable.events;

import android.view.View;
import android.widget.CompoundButton;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.state.StateViews;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 更新选中状态并把选中变化分发给所有已注册的listener
 */
public class CheckChangeDispatcher extends ListenerList<CompoundButton.OnCheckedChangeListener> implements CompoundButton.OnCheckedChangeListener {

    private RefererListener host;

    public CheckChangeDispatcher(RefererListener host) {
        this.host = host;
    }

    /**
     * Gives a group's listener to one of its buttons. A button the page made keeps its dispatcher
     * (registered under its id when it was bound) and the listener joins it, so the button still
     * reports its own change; any other button takes the listener itself. A null listener removes
     * the group's listeners of that class.
     */
    public static void setGroupListener(RefererListener host, CompoundButton button,
                                        Class<? extends CompoundButton.OnCheckedChangeListener> type,
                                        CompoundButton.OnCheckedChangeListener listener) {
        String id = host == null ? null : host.getRegistry().getIdOf(button);
        CheckChangeDispatcher dispatcher = id == null ? null : host.getDispatchers().find(id, CheckChangeDispatcher.class);
        if (dispatcher == null) {
            button.setOnCheckedChangeListener(listener);
        } else {
            dispatcher.removeListeners(type);
            if (listener != null) {
                dispatcher.addListener(listener);
            }
        }
    }

    private void updateViewState(View view, boolean newState, int stateId) {
        StateViews.applyStateChange(host, view, newState, stateId);
    }

    /**
     * Applies the checked drawable state before notifying listeners, so handlers see the updated
     * view state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateViewState(buttonView, isChecked, android.R.attr.state_checked);
        ArrayList<CompoundButton.OnCheckedChangeListener> listeners = getListeners();

        // Listeners run in registration order; adding or removing one during dispatch makes the
        // iterator throw.
        for (Iterator<CompoundButton.OnCheckedChangeListener> itr = listeners.iterator(); itr.hasNext(); ) {
            CompoundButton.OnCheckedChangeListener callback = itr.next();
            callback.onCheckedChanged(buttonView, isChecked);
        }
    }
}
