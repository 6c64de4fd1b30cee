/*
 * Turns list item callbacks into script calls on the subscriptions the registry holds for one
 * SwiperLayout. onItemMoved calls itemclick and onItemBound calls itemlongclick, each with the
 * item's index.
 */
package com.evdavex.stable.swiper;

import android.view.View;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.listview.ListItemCallback;

import java.util.HashMap;
import java.util.Map;

public class ItemEventDispatcher implements ListItemCallback {

	private final SwiperLayout provider;
	private ScriptObject emitter;
	private RefererListener context;
	/**
	 * One map is cleared and reused for every call, so each call passes only the current index.
	 */
	private final Map<String, Object> eventArgs = new HashMap<> ();

	public ItemEventDispatcher( RefererListener context, SwiperLayout provider ) {
		this.context = context;
		this.provider = provider;

		emitter = context.getRegistry().getSubscriptionsOf( provider );
	}

	@Override
	public void onItemMoved(View view, View dragView, int idx) {
		eventArgs.clear();
		eventArgs.put( "index", Integer.valueOf( idx ) );
		emitter.invokeFunctionWithArgs( "itemclick", eventArgs );
	}

	@Override
	public void onItemBound( View view, int idx ) {
		eventArgs.clear();
		eventArgs.put( "index", Integer.valueOf( idx ) );
		emitter.invokeFunctionWithArgs( "itemlongclick", eventArgs );
	}

}
