/*
 * Holds a layer's region and saturation, read from the call options at construction.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public final class LayerContext extends UZModuleContext {
	public float saturation;
	public String region;

	public LayerContext(String pageId, PageHost host) {
		super(pageId, host);
		readOptions();
	}

	protected void readOptions() {
		if (empty()) {
			return;
		}

		region = optString("region", null);
		// Saturation falls back to 1.0 when "sat" is missing; with empty options it stays 0.
		saturation = (float) optDouble("sat", 1.d);
	}

	@Override
	public String toString() {
		return "Layer('" + region + "')[" + saturation + "]";
	}
}
