/*
 * Callback that ShakeDetector invokes once for each detected shake.
 */
package com.evdavex.stable.device;

public interface ShakeListener {
	
	void onShake();

}
