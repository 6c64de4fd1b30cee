/*
 * Relays keyboard height changes from KeyboardUtils to registered ViewEventListener objects as
 * ViewEvent values. Each addListener call registers the shared callback for the stored context,
 * and removeAll clears the listeners and removes that callback.
 */
package com.evdavex.stable.device;

import android.content.Context;
import android.view.View;

import com.evdavex.stable.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewEventDispatcher {

	private Context context;
	
	private List<ViewEventListener> listeners = new ArrayList<>();

	private class ViewCallback implements KeyboardUtils.Listener {

		/**
		 * The same ViewEvent is reused for every dispatch, so its fields are overwritten on the
		 * next change; level 2 gives active true, level 1 gives false.
		 */
		private ViewEvent event = new ViewEvent();
		
		@Override
		public void onKeyboardHeightChanged(View v, int level) {
			boolean active = level > 1;
			event.level = level;
			event.active = active;
			dispatch(event);
		}

	}

	public void removeAll() {
		synchronized (listeners) {
			listeners.clear();
			unregister();
		}
	}
	
	private void dispatch(ViewEvent e) {
		synchronized (listeners) {
			for (ViewEventListener listener : listeners) {
				listener.onViewEvent(e);
			}
		}
	}

	public ViewEventDispatcher(Context context) {
		this.context = context;
	}

	private ViewCallback listener;

	private void register() {
		if (listener == null) {
			listener = new ViewCallback();
		}
		KeyboardUtils.addListener(context, listener);
	}

	private void unregister() {
		KeyboardUtils.removeListener(context, listener);
	}

	public void addListener(ViewEventListener l) {
		if (l == null) {
			return;
		}
		synchronized (listeners) {
			if(!listeners.contains(l)) {
				listeners.add(l);
			}
			register();
		}
	}

}
