/*
 * Applies the reusable attribute from a JsonMap to a SwiperItemView; every other key is ignored.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;

public class ReusableFlagHandler extends ComponentModule<SwiperItemView> {

	public ReusableFlagHandler( RefererListener context ) {
		super( context );
	}

	@Override
	public void write( SwiperItemView view, JsonMap attributes ) {
		for( String key : attributes.keySet() ) {
			switch( key ) {
				case "reusable": {
					applyReusable( view, attributes );
					break;
				}
			}
		}
	}

	private void applyReusable( SwiperItemView view, JsonMap attributes ) {
		boolean reusable;
		// When parseBoolean returns null, the view's current flag is left as it is.
		Boolean value = BooleanParser.parseBoolean( attributes.getRaw( "reusable" ) );
		if( value != null ) {
			reusable = value.booleanValue();
			view.setReusable( reusable );
		}
	}

}
