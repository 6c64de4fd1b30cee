/*
 * Page view for one swiper slot, holding a reusable flag and a link to the SwiperLayout that
 * contains it.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.base.Destroyable;
import com.evdavex.stable.base.PageView;
import com.evdavex.stable.config.RefererListener;

public class SwiperItemView extends PageView implements Destroyable {

	private boolean reusable;
	private SwiperLayout  parentView;

	public SwiperItemView( RefererListener context ) {
		super( context );
	}

	public boolean isReusable() {
		return reusable;
	}

	public void setReusable( boolean reusable ) {
		this.reusable = reusable;
	}

	public void setParent( SwiperLayout swipeView  ) {
		this.parentView = swipeView;
	}

	/**
	 * Removes this view from its layout and clears the link, so later calls do nothing until
	 * setParent is called again.
	 */
	@Override
	public void destroy() {
		if( parentView != null ) {
			parentView.removeView( this );
			parentView = null;
		}
	}

	@Override
	public String toString() {
		return "[swiper-item]";
	}

}
