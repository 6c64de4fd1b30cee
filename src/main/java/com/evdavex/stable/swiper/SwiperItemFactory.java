/*
 * Creates swiper-item views empty and applies their attributes through one shared
 * ReusableFlagHandler. On release, each view is detached from its SwiperLayout before the base
 * release runs.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.operator.Accessor;

public class SwiperItemFactory extends ViewComponent<SwiperItemView> {


	private final ReusableFlagHandler reusableHandler;

	public SwiperItemFactory( RefererListener context ) {
		super( context );
		reusableHandler =  new ReusableFlagHandler( context );
	}

	@Override
	public String getType() {
		return "swiper-item";
	}

	/**
	 * Attributes are ignored here; they are applied later through getAccessor.
	 */
	@Override
	public SwiperItemView createView( JsonMap attributes ) {
		return new SwiperItemView( getHost() );
	}

	@Override
	public Accessor<SwiperItemView> getAccessor(SwiperItemView view ) {
		return reusableHandler;
	}
	@Override
	public void release( SwiperItemView view ) {
		view.destroy();
		super.release( view );
	}

}
