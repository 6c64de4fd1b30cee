/*
 * Registers the safe-area view type. It creates a SafeAreaView for the host, keeps the inherited
 * argument binding, and supplies no accessor and an empty default option map.
 */
package com.evdavex.stable.safearea;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.Accessor;

public class SafeAreaViewManager extends ViewComponent<SafeAreaView> {
	
	@Override
	public SafeAreaView createView(JsonMap args) {
		return new SafeAreaView(getHost());
	}
	
	@Override
	public void bindArgs(String id, SafeAreaView view, JsonMap options) {
		super.bindArgs(id, view, options);
	}

	public SafeAreaViewManager(RefererListener host) {
		super(host);
	}
	
	@Override
	public Accessor<SafeAreaView> getAccessor(SafeAreaView view) {
		return null;
	}
	
	@Override
	public JsonMap getDefaultOptions() {
		return new JsonMap();
	}

	@Override
	public String getType() {
		// Matches the label SafeAreaView.toString prints.
		return "safe-area";
	}
}
