package com.evdavex.stable.device;

/**
 * Snapshot of the battery passed to BatteryListener.
 */
public class BatteryState {

	/**
	 * True while charging or full.
	 */
	public boolean charging;
	
	/**
	 * The battery level
	 */
	public int level;

}
