package com.evdavex.stable.protocol;

/**
 * 关闭握手的类型：NONE 表示不进行关闭握手，ONEWAY 表示单向关闭握手，TWOWAY 表示双向关闭握手
 */
public enum CloseHandshake {
	/**
	 * Declared order fixes each constant's ordinal, so reordering changes any code that relies on
	 * ordinal().
	 */
	NONE,ONEWAY,TWOWAY
}
