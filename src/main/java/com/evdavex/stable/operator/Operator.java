/*
 * Handles one script object type from creation to release; OperatorRunner calls create, then bind,
 * then bindArgs only when the args are non-empty.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.event.CallbackHandle;

public interface Operator<T> {

	String getType();
	
	T create(String id, JsonMap args);
	
	void release(T object);

	void bind(String id, T object);
	
	void bindArgs(String id, T object, JsonMap args);

    void update(String id, T object, String event, boolean enabled);

	Object invoke(T object, String method);
	
	Object invokeWithArgs(T object,String methodName,JsonMap json ,CallbackHandle callback);

	Accessor<T> getAccessor(T object);
}
