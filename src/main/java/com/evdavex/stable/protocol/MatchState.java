package com.evdavex.stable.protocol;

/**
 * 匹配状态：MATCHED 表示匹配成功，NOT_MATCHED 表示匹配失败
 */
public enum MatchState {
	/**
	 * Declared order fixes each constant's ordinal, so reordering changes any code that relies on
	 * ordinal().
	 */
	MATCHED,NOT_MATCHED
}
