/*
 * Base component for BaseView subclasses: each instance builds one BaseViewModule from its
 * listener and returns it as the accessor for every view. createView here only throws
 * AbstractMethodError, so creating views needs a subclass override.
 */
package com.evdavex.stable.base2;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.Accessor;

public abstract class ViewModule<T extends BaseView> extends ViewComponent<T> {
	private final BaseViewModule<T> accessor;
	
	public ViewModule(RefererListener listener) {
		super(listener);
		accessor = new BaseViewModule<T>(listener);
	}
	
	public Accessor<T> getAccessor(T view) {
		return accessor;
	}
	
	protected T createView(JsonMap context) {
		throw new AbstractMethodError();
	}
	
}
