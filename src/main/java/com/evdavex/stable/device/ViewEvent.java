/*
 * Carries a height level, and whether it exceeds 1, to ViewEventListener.
 */
package com.evdavex.stable.device;

public class ViewEvent {

	/**
	 * 视图高度等级
	 */
	public int level;
	
	/**
	 * 等级大于1时为true
	 */
	public boolean active;

}
