package com.evdavex.stable.protocol;

/**
 * 连接状态：NOT_YET_CONNECTED 表示尚未连接，OPEN 表示连接已打开，CLOSING 表示正在关闭，CLOSED 表示连接已关闭
 */
public enum ReadyState {
	/**
	 * Listed in lifecycle order, so code comparing ordinals depends on this order staying as it
	 * is.
	 */
	NOT_YET_CONNECTED,OPEN,CLOSING,CLOSED
}
