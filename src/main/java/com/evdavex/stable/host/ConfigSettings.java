/*
 * Host-side operations: finding frames and frame groups from JSON, setting config and values,
 * reporting errors, loading modules and evaluating source. The four default methods only forward
 * to setConfig, setValue, findFrame and findFrameGroup, so an implementer supplies just the
 * abstract ones.
 */
package com.evdavex.stable.host;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.frame.FrameGroupView;
import com.evdavex.stable.frame.FrameView;

public interface ConfigSettings {
	FrameGroupView findFrameGroup(JsonMap json);
	Object setConfig(int id, JsonMap json);
	void setValue(String name, Object val, boolean bool);
	void reportError(String name, String desc);
	FrameView findFrame(JsonMap json);
	Object loadModule(String name);
	Object evaluateSource(String name, String desc);
	Object lookup(int version);
	Object evaluate(String name, String desc, JsonMap json);

	default Object send(int id, JsonMap json) {
		return setConfig(id, json);
	}

	default void sendEvent(String name, Object val, boolean bool) {
		setValue(name, val, bool);
	}

	default FrameView createFrameView(JsonMap json) {
		return findFrame(json);
	}

	default FrameGroupView createFrameGroupView(JsonMap json) {
		return findFrameGroup(json);
	}
}
