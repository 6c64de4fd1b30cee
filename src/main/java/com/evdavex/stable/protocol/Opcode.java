package com.evdavex.stable.protocol;

/**
 * 帧的操作码：CONTINUOUS 表示延续帧，TEXT 表示文本数据帧，BINARY 表示二进制数据帧，PING 表示心跳帧，PONG 表示心跳响应，CLOSING 表示关闭帧
 */
public enum Opcode {
	/**
	 * Declared order fixes each constant's ordinal; this is not the numeric opcode value carried
	 * in a frame.
	 */
	CONTINUOUS,TEXT,BINARY,PING,PONG,CLOSING
}
