/*
 * Registers the "form" element type and gives each form a view whose pause and resume callbacks
 * act as submit and reset. Both callbacks walk the form's whole view subtree depth-first. Submit
 * gathers the name and value of every ItemSource into one map, then sends that map as the "value"
 * of a "submit" event to the script object subscribed to the form. Reset asks every ItemSource to
 * reload, then sends an empty "reset" event. A walk does not descend into an ItemSource, so
 * controls nested inside one are never visited.
 */
package com.evdavex.stable.form;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.ItemSource;
import com.evdavex.stable.base.ViewLifecycle;
import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.base2.ViewModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.events.NamedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The "form" element. A button of type submit or reset inside it (see ButtonRenderer) calls the
 * form's onPause (submit: the named values of its controls go to the script in a "submit" event)
 * or onResume (reset: every control reloads its initial value).
 */
public class FormModule extends ViewModule<BaseView> {

	public FormModule(RefererListener listener) {
		super(listener);
	}

	@Override
	public String getType() {
		return "form";
	}

	@Override
	protected BaseView createView(JsonMap options) {
		// The options are ignored, so every form gets a fresh, identical view bound to the
		// module's host.
		return new FormView(getHost());
	}

	private static final class FormView extends BaseView implements ViewLifecycle {

		FormView(RefererListener host) {
			super(host);
		}

		// submit
		@Override
		public void onPause() {
			// With a HashMap, two controls of the same name keep only the value of the later one
			// in child order.
			Map<String, Object> values = new HashMap<String, Object>();
			collect(this, values);
			ScriptObject form = getHost().getRegistry().getSubscriptionsOf(this);
			// Without a subscribed script object the values are still collected but nothing is
			// sent.
			if (form != null) {
				EventDetail event = new EventDetail();
				event.put("value", values);
				form.invokeFunction("submit", event);
			}
		}

		// reset
		@Override
		public void onResume() {
			// Controls reload before the event goes out, so a "reset" handler already sees the
			// initial values.
			reload(this);
			ScriptObject form = getHost().getRegistry().getSubscriptionsOf(this);
			if (form != null) {
				form.invokeFunction("reset", new EventDetail());
			}
		}

		private static void collect(ViewGroup group, Map<String, Object> values) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ItemSource) {
					NamedValue value = ((ItemSource) child).values();
					// An unnamed control or one with no value is skipped; a named control whose
					// value is null is stored as null.
					if (value != null && value.name != null) {
						values.put(value.name, value.value);
					}
				} else if (child instanceof ViewGroup) {
					collect((ViewGroup) child, values);
				}
			}
		}

		private static void reload(ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ItemSource) {
					((ItemSource) child).reload();
				} else if (child instanceof ViewGroup) {
					reload((ViewGroup) child);
				}
			}
		}
	}
}
