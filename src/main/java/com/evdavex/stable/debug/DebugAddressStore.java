/*
 * Stores debug connection settings in the shared preferences returned by PrefsUtil: an HTTP
 * address, a TCP address and a per-app last time. Each setter writes with a synchronous commit.
 * The first getInstance call creates one instance for the whole process, bound to the context
 * passed in that call.
 */
package com.evdavex.stable.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.storage2.PrefsUtil;

public class DebugAddressStore {

	private static DebugAddressStore instance;
	private SharedPreferences prefs;

	private DebugAddressStore(Context context) {
		prefs = PrefsUtil.getPrefs(context);
	}


    public static DebugAddressStore getInstance(Context context) {
		if (null == instance) {
			instance = new DebugAddressStore(context);
		}
		return instance;
	}


    /**
     * Returns null until an address has been saved.
     */
    public String getHttpAddress() {
        return prefs.getString("debug_http_address", null);
    }

    public void setHttpAddress(String address) {
	    SharedPreferences.Editor editor = prefs.edit();
        editor.putString("debug_http_address", address);
        editor.commit();
    }

    public String getTcpAddress() {
        return prefs.getString("debug_tcp_address", null);
    }

    public void setTcpAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("debug_tcp_address", address);
        editor.commit();
    }


	/**
	 * The key is "last_time_" plus app, so each app name gets its own entry, and an unset entry
	 * reads as 0.
	 */
	public long getLastTime(String app) {
		return prefs.getLong("last_time_" + app, 0);
	}

	public void setLastTime(String app, long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_time_" + app, time);
		editor.commit();
	}

}
