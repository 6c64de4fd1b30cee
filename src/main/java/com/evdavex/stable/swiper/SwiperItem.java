/*
 * Pairs a page view with its current index and an optional key; items are ordered by index.
 */
package com.evdavex.stable.swiper;

import android.view.View;

public class SwiperItem implements Comparable<SwiperItem> {
	/**
	 * Left mutable so the adapter can renumber items after inserts and removals.
	 */
	public int index;
	public final View view;
	public final String key;

	SwiperItem(int index, final View view, final String key) {
		this.index = index;
		this.view = view;
		this.key = key;
	}

	@Override
	public int compareTo(final SwiperItem o) {
		if( index < o.index ) {
			return -1;
		} else if( index > o.index ) {
			return 1;
		} else {
			return 0;
		}
	}
}
