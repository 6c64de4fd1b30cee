/*
 * Returns a view's flex item by passing it to FlexContainer.asFlexItem; asFlexItem and of are the
 * same call under two names.
 */
package com.evdavex.stable.layout;

import android.view.View;

import com.evdavex.stable.flex.FlexItem;

/**
 * Lookup of a view's flex style, see FlexContainer.asFlexItem.
 */
public final class FlexItems {

	private FlexItems() {
	}

	public static FlexItem asFlexItem(View view) {
		return FlexContainer.asFlexItem(view);
	}

	public static FlexItem of(View view) {
		return FlexContainer.asFlexItem(view);
	}
}
