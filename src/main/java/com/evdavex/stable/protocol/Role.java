package com.evdavex.stable.protocol;

/**
 * 连接中的角色：CLIENT 表示客户端，SERVER 表示服务器
 */
public enum Role {
	/**
	 * Declared order fixes each constant's ordinal, so reordering changes any code that relies on
	 * ordinal().
	 */
	CLIENT,SERVER
}
