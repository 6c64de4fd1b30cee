/*
 * Builds alert settings from JSON. parseSpec returns a text alert for type 0 with title, text and
 * modal (modal defaults to true), or a progress alert for type 1 with color and height. Any other
 * type gives null. With no JSON, presetInfo decides between a bare text alert and null.
 */
package com.evdavex.stable.web2;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.parsing.AlertTypeParser;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class AlertSpec {
	public int type;
	/**
	 * height starts at 3 and keeps that value when the JSON has no height key.
	 */
	public int color, height = 3;
	public String title, text;
	public boolean modal;

	public AlertSpec(int type) {
		this.type = type;
	}

	public static AlertSpec createProgressAlert() {
		return new AlertSpec(1);
	}

	public static AlertSpec createTextAlert() {
		return new AlertSpec(0);
	}

	public boolean isTextType() {
		return type == 0;
	}

	public static AlertSpec parseSpec(boolean presetInfo, JsonContext info) {
		final AlertSpec spec;

		if (info != null) {
			int type = AlertTypeParser.parseType(info.optString("type"), 0);
			if (type == 0) {
				spec = AlertSpec.createTextAlert();
				spec.title = info.optString("title", null);
				spec.text = info.optString("text", null);
				spec.modal = info.optBoolean("modal", true);
			} else if (type == 1) {
				spec = AlertSpec.createProgressAlert();
				spec.color = UZCoreUtil.parseColor(info.optString("color",
						"#33B5E5"));

				if (!info.isNull("height")) {
					spec.height = info.optInt("height");
				}
			} else {
				spec = null;
			}
		} else if (presetInfo) {
			spec = createTextAlert();
		} else {
			spec = null;
		}

		return spec;
	}
}
