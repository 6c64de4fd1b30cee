/*
 * Parses notification options at construction: the notify and alarm objects, the sound, the light
 * flag and the vibration pattern. Unless the sound is "default", it is turned into an asset URI.
 * The getters read title, content, extra and updateCurrent from the notify object, and give an
 * empty string or false when notify is absent.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.JsonArrayView;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.util2.PathUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public final class NotifyContext extends UZModuleContext {
	public JSONObject notify;
	public JSONObject alarm;
	public String sound;
	public long[] vibratePattern;
	public boolean light;
	public NotifyContext(String id, PageHost host) {
		super(id, host);
		parseOptions();
	}

	/**
	 * The literal "default" is returned as is; any other value goes through makeRealPath and then
	 * PathUtils.getAssetFileUri.
	 */
	private String resolveSound(String soundValue) {
		if ("default".equals(soundValue)) {
			return soundValue;
		}

		String ret = makeRealPath(soundValue);
		ret = PathUtils.getAssetFileUri(getContext(), ret);
		return ret;
	}

	public String getContent() {
		return notify != null ? notify.optString("content") : "";
	}

	public String getExtra() {
		return notify != null ? notify.optString("extra") : "";
	}

	public String getTitle() {
		return notify != null ? notify.optString("title") : "";
	}

	public boolean hasAlarm() {
		return alarm != null;
	}

	public boolean hasNotify() {
		return notify != null;
	}
	
	protected void parseOptions() {
		if (empty()) {
			return;
		}

		notify = optJSONObject("notify");
		alarm = optJSONObject("alarm");
		sound = optString("sound", null);
		light = optBoolean("light");

		JsonArrayView pattern = optJSONBundle("vibrate");
		// A missing or empty list gives length 0, so the branch below decides whether a default
		// pattern applies.
		int length = pattern != null ? pattern.length() : 0;
		if (length > 0) {
			vibratePattern = new long[length];
			for (int i = 0; i < vibratePattern.length; i++) {
				vibratePattern[i] = pattern.getLong(i);
			}
		} else if (!isNull("vibrate")) {
			// default pattern when "vibrate" is given but not as a list
			vibratePattern = new long[] { 100, 500, 100, 500};
		}

		// A notify without a sound gets "default" without resolving; with neither notify nor
		// sound, sound stays null.
		if (notify != null && this.sound == null) {
			sound = "default";
		} else if (sound != null) {
			sound = resolveSound(sound);
		}
	}

	public boolean isUpdateCurrent() {
		return notify != null ? notify.optBoolean("updateCurrent") : false;
	}
}
