/*
 * Operator for block elements: every view it creates is a plain BaseView on the operator's host,
 * and createView never reads the options it is given.
 */
package com.evdavex.stable.dom;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.base2.ViewModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;

/**
 * Operator of a block element (div, ul, li): a flex container view.
 */
public abstract class BaseElement extends ViewModule<BaseView> {

	public BaseElement(RefererListener listener) {
		super(listener);
	}

	@Override
	protected BaseView createView(JsonMap options) {
		return new BaseView(getHost());
	}
}
