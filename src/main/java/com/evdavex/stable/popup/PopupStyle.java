/*
 * Popup style of type "p": it builds its text view through BaseStyle's createView, then aligns the
 * text top-left, and its default options set margin to "16px 0px".
 */
package com.evdavex.stable.popup;

import android.view.Gravity;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.text3.AutoLinesTextView;
import com.evdavex.stable.v1.BaseStyle;

public class PopupStyle extends BaseStyle {

	public PopupStyle(RefererListener referer) {
		super(referer);
	}

	@Override
	public String getType() {
		return "p";
	}

	@Override
	public AutoLinesTextView createView(JsonMap data) {
		AutoLinesTextView view = super.createView(data);
		// NO_GRAVITY is zero, so the combined value is just LEFT | TOP.
		view.setGravity(Gravity.NO_GRAVITY | Gravity.LEFT | Gravity.TOP);
		return view;
	}

	@Override
	public JsonMap getDefaultOptions() {
		JsonMap p = new JsonMap();
		p.putValue("margin", "16px 0px");
		return p;
	}

}
