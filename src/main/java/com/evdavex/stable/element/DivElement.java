/*
 * A BaseElement whose type string is "div". It passes its RefererListener to the base class.
 */
package com.evdavex.stable.element;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.dom.BaseElement;

public class DivElement extends BaseElement {
	public DivElement(RefererListener listener) {
		super(listener);
	}

	@Override
	public String getType() {
		return "div";
	}
}
