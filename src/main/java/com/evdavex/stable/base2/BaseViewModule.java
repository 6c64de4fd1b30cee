/*
 * Accessor for BaseView subclasses; read and write only pass through to ComponentModule, so it
 * adds no behaviour of its own.
 */
package com.evdavex.stable.base2;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

public class BaseViewModule<T extends BaseView> extends ComponentModule<T> {

	public Object read(T t, String key) {
		return super.read(t, key);
	}
	
	public void write(T view, JsonMap context) {
		super.write(view, context);
	}
	
	public BaseViewModule(RefererListener listener) {
		super(listener);
	}
	
}
