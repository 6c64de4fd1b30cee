/*
 * Lifecycle and update hooks do nothing, and invoke, invokeWithArgs and getAccessor return null,
 * so a subclass overrides only what it needs.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.event.CallbackHandle;

/**
 * Operator的默认空实现，子类只需实现getType与create
 *
 */
public abstract class AbstractOperator<T> implements Operator<T> {

	@Override
	public void bind(String id, T view){}
	
	@Override
	public void release(T view) {}
	
	@Override
	public void update(String id,T view,String event,boolean enabled){}
	
	@Override
	public Object invoke(T view, String methodName) {
		return null;
	}
	
	/**
	 * Returning null here, rather than a NoopAccessor, sends OperatorRunner.read straight to
	 * invoke.
	 */
	@Override
	public Accessor<T> getAccessor(T object) {
		return null;
	}
	
	@Override
	public Object invokeWithArgs(T view,String methodName,JsonMap json ,CallbackHandle callback){
		return null;
	}

	@Override
	public void bindArgs(String id,T view, JsonMap args) {}
	
}
