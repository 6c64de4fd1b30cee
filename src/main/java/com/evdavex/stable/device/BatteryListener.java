/*
 * Callback receiving each battery broadcast as a low flag plus charging state.
 */
package com.evdavex.stable.device;

public interface BatteryListener {
	
	void onBatteryChanged(boolean isLow, BatteryState state);

}
