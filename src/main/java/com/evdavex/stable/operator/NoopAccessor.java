/*
 * Accessor that reads every name as null and ignores writes; under OperatorRunner.read, a null
 * read falls back to invoke.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;

/**
 * 空Accessor访问器
 *
 */
public class NoopAccessor<T> implements Accessor<T> {

	@Override
	public Object read(T object, String name) {
		return null;
	}

	@Override
	public void write(T object, JsonMap json) {
		// NOOP
	}

}
