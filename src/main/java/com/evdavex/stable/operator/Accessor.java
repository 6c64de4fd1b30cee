/*
 * Reads one named property of an object, or writes a batch of properties from JSON.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;

public interface Accessor<T> {
	
	Object read(T object,String name);
	
	void write(T object,JsonMap json);

}
