package com.evdavex.stable.host;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.frame.FrameGroupView;
import com.evdavex.stable.frame.FrameView;

/**
 * Lookups for frames, frame groups and named values, which may be scoped by a second string or a
 * JSON map.
 */
public interface ConfigSettings {
	FrameGroupView findFrameGroup(JsonMap json);
	Object getValue(int id, JsonMap json);
	void setValue(String name, Object val, boolean bool);
	void remove(String str, String desc);
	FrameView findFrame(JsonMap json);
	Object getValue(String name);
	Object getValue(String name, String desc);
	Object getValue(int version);
	Object getValue(String name, String desc, JsonMap json);
}
