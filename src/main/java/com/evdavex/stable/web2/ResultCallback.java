/*
 * Receives a request code and result code with one key-value pair.
 */
package com.evdavex.stable.web2;

public interface ResultCallback {
	void onResult(int requestCode, int resultCode, String key, String value);
}
