/*
 * Declares a view-type query and a method taking a View; SwiperView implements both.
 */
package com.evdavex.stable.base;

import android.view.View;

public interface ItemHolder {
	public int getViewType();
	public void attachView( View view);
}
