/*
 * Reads an element id and its x, y, w and h options at construction. UZCoreUtil.parseCssPixel
 * turns each of the four into the integer left, top, width and height.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ViewRectContext extends UZModuleContext {
	public String elementId;
	public int left;
	public int top;
	public int width;
	public int height;

	public ViewRectContext(String id, PageHost host) {
		super(id, host);
		readOptions();
	}

	/**
	 * With empty options, elementId stays null and all four sizes stay 0.
	 */
	private void readOptions() {
		if (empty()) {
			return;
		}

		elementId = optString("id");
		String x = optString("x");
		String y = optString("y");
		String w = optString("w");
		String h = optString("h");
		left = UZCoreUtil.parseCssPixel(x);
		top = UZCoreUtil.parseCssPixel(y);
		width = UZCoreUtil.parseCssPixel(w);
		height = UZCoreUtil.parseCssPixel(h);
	}
}
