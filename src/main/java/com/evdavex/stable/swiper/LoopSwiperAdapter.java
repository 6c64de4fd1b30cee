/*
 * Swiper adapter used when the SwiperLayout has no first item view; each page's view is picked by
 * a swiper-item script function per data entry. When the layout does have a first item, both
 * overrides defer to SwiperAdapter.
 */
package com.evdavex.stable.swiper;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.config.RefererListener;

class LoopSwiperAdapter extends SwiperAdapter {


	public LoopSwiperAdapter(RefererListener context, SwiperLayout provider) {
		super(context, provider);
	}

	@Override
	public View getView( ViewGroup container, View convertView, int position ) {
		if( isProviderReady() ) {
			return super.getView( container, convertView, position );
		} else {
			SwiperItem item;
			if( convertView == null ) {
				item = getItemAt( position );
			} else {
				// A recycled view is mapped back to its item; only the position is stamped here,
				// and no data is bound.
				item = findItemByView( convertView );
			}
			PageView pageView = ( PageView )item.view;
			pageView.refreshItem( position );
			return item.view;
		}
	}

	@Override
	protected SwiperItem createEmptyItem( int index ) {
		if( isProviderReady() ) {
			return super.createEmptyItem( index );
		} else {
			Object data = getItemData( index );
			// The returned key names the view to create. With no key, or when createViewByName
			// returns null, an empty SwiperItemView is used. The key is kept on the item for later
			// bindItem events.
			String key = getEventHandler().invokeFunctionString( "swiper-item", data, index );
			View view = null;
			if( key != null ) {
				view = createViewByName( key );
			}
			if( view == null ) {
				view = new SwiperItemView( context );
			}
			return newItem( index, view, key );
		}
	}

}
