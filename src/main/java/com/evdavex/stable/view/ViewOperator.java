/*
 * Element whose only addition to BaseElement is reporting the type name "view"; construction just
 * passes the listener up.
 */
package com.evdavex.stable.view;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.dom.BaseElement;

/**
 * The "view" element: the basic flex container, as div.
 */
public class ViewOperator extends BaseElement {

	public ViewOperator(RefererListener listener) {
		super(listener);
	}

	@Override
	public String getType() {
		return "view";
	}
}
