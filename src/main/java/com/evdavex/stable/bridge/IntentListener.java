/*
 * Single-method callback through which an Android Intent is handed on.
 */
package com.evdavex.stable.bridge;

import android.content.Intent;

public interface IntentListener {

	void onNewIntent(Intent intent);
	
}
