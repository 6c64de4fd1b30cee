/*
 * Pager adapter that keeps SwiperItem pages for a SwiperLayout and, once data is set, a data list
 * that runs in parallel with them. Before data is bound, pages are inflated from the layout's own
 * item views; after that, each page comes from createEmptyItem and is bound by position.
 * insertData and removeData edit both lists, then renumber the items and rebind those whose index
 * moved. A nested listener relays selection, scrolling and scroll-state changes to the layout's
 * script functions.
 */
package com.evdavex.stable.swiper;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.events.EventDetail;
import com.evdavex.stable.listview.ListItemCallback;
import com.evdavex.stable.pager.LoopPagerAdapter;
import com.evdavex.stable.widget.pager.PagerLayoutParams;
import com.evdavex.stable.widget.pager.SimplePageChangeListener;

import java.util.ArrayList;
import java.util.List;

class SwiperAdapter extends LoopPagerAdapter {

	private final SwiperLayout provider;
	private final PageChangeRelay pageListener;
	/**
	 * Pages in display order; insertItems and removeItems renumber each item's index to match its
	 * place.
	 */
	private List<SwiperItem> items;
	/**
	 * When first set by insertData or setData, this is the caller's own list, so later inserts and
	 * removals change that list.
	 */
	private List dataList;
	/**
	 * Index last selected or chosen; a selection equal to it raises no change event.
	 */
	private int lastPosition;
	/**
	 * Set once non-empty data arrives and never cleared; it switches instantiateItem from
	 * inflating layout items to building items from data.
	 */
	private boolean dataBound;
	private boolean reportTransitions;
	private ListItemCallback listener;
	protected final RefererListener context;
	private ScriptObject eventHandler;

	public SwiperAdapter( RefererListener context, SwiperLayout provider ) {
		pageListener = new PageChangeRelay();
		items = new ArrayList<SwiperItem>();
		this.context = context;
		this.provider = provider;
		provider.setChangeListener( this.pageListener );
	}

	@Override
	public int getItemPosition(Object item) {

		return -2;
	}

	protected boolean isProviderReady() {
		return provider.hasFirstItem();
	}

	/**
	 * Looked up on first use and then cached; if the registry returns null, the lookup repeats on
	 * every call.
	 */
	protected ScriptObject getEventHandler() {
		if( eventHandler == null ) {
			eventHandler = context.getRegistry().getSubscriptionsOf( provider );
		}
		return eventHandler;
	}

	/**
	 * Wraps whatever getFirstItemView returns; if that is null, newItem supplies a fresh
	 * SwiperItemView at index 0.
	 */
	protected SwiperItem createEmptyItem( int index ) {
			return newItem( index, ( SwiperItemView )provider.getFirstItemView(), null );
	}

	protected View createViewByName( String name ) {
		return context.getObjectMap().getInstance( name , View.class );
	}

	/**
	 * Replaces the list with count fresh items, indexed 0 to count-1, without binding data.
	 */
	private void rebuildItems( int count ) {
		List<SwiperItem> pages = new ArrayList<>();
		for( int i = 0; i < count; i++ ) {
			pages.add( createEmptyItem( i ) );
		}
		items = pages;
	}

	@Override
	public SwiperItem instantiateItem( int i ) {
		SwiperItem pageItem;
		// Without bound data, page i is a new tree inflated from the layout's i-th item view; with
		// data, createEmptyItem builds it and i is stamped onto its views.
		if( !dataBound ) {
			SwiperItemView itemView;
			itemView = provider.getItems().get( i );
			itemView = ( SwiperItemView )itemView.inflateView();
			pageItem = newItem( i, itemView, null );
		} else {
			pageItem = createEmptyItem( i );
			PageView pageView = ( PageView )pageItem.view;
			pageView.refreshItem( i );
		}
		return pageItem;
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public View getView( ViewGroup container, View convertView, int position ) {
		SwiperItemView itemView;
		if( convertView == null ) {
			itemView = ( SwiperItemView )getItemAt( position ).view;
		} else {
			itemView =( SwiperItemView ) convertView;
		}
		// Binding runs on every call, so a recycled view gets the data and click position of its
		// new slot.
		bindView( itemView, position );
		return itemView;
	}

	public void insertData(int insertAt, List data) {
		if( data == null || data.size() == 0 ) {
			return;
		}
		// The first insert adopts the caller's list as the data list.
		if( dataList == null ) {
			dataList = data;
		} else {
			dataList.addAll( insertAt, data );
		}
		if( !dataList .isEmpty()) {
			dataBound = true;
		}

		insertItems( insertAt, data.size() );
		notifyDataChanged();
	}

	public void removeData( int removeAt, int count ) {
		// The start is checked against the item count, not the data list size; a start out of
		// range does nothing.
		int lastIdx = getCount() - 1;

		// is the start index in range?
		if( removeAt >= 0 && removeAt <= lastIdx ) {
			// A count of zero or less removes just the single entry at removeAt.
			if( count <= 0 ) {
				dataList.remove( removeAt );
			} else {
				// The end is clipped to the item count. For example, removeAt 4 and count 3 with 6
				// items gives end 6, so entries 4 and 5 are removed.
				int end = removeAt + count;
				if( end > lastIdx ) {
					end = lastIdx + 1;
				}
				// Only the entries in the range are removed, so equal data values outside the range
				// stay.
				dataList.subList( removeAt, end ).clear();
			}
			// Items are removed by the same rules, then the shifted ones are renumbered and
			// rebound.
			removeItems( removeAt, count );
			notifyDataChanged();
		}
	}


	/**
	 * A null list is ignored, and an empty one leaves dataBound unchanged. Every item is rebuilt
	 * from the new size.
	 */
	public void setData(List data) {
		if (data == null) {
			return;
		}
		dataList = data;
		if( !dataList .isEmpty()) {
			dataBound = true;
		}
		rebuildItems( dataList .size() );
		notifyDataChanged();
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public List<SwiperItem> getItems() {
		return items;
	}

	/**
	 * Returns null when no data is set or the list is empty, so pages shown before binding get
	 * null data.
	 */
	protected Object getItemData( int position ) {
		return dataList  != null && !dataList .isEmpty() ? dataList .get( position ) : null;
	}

	protected SwiperItem getItemAt( int position ) {
		return getItems().get( position );
	}

	/**
	 * A null view gives a fresh SwiperItemView at index 0, without the focus and layout-parameter
	 * setup.
	 */
	protected SwiperItem newItem( int index, View view, String key ) {
		SwiperItem pageItem;
		if( view != null ) {
			view.setFocusable( false );
			view.setLayoutParams( new PagerLayoutParams() );
			pageItem = new SwiperItem( index, view, key );
		} else {
			view = new SwiperItemView( context );
			pageItem = new SwiperItem( 0, view, key );
		}
		return pageItem;
	}

	private void insertItems( int insertAt, int count ) {
		List<SwiperItem> newChunk = new ArrayList<SwiperItem>();
		// Example: inserting 2 entries at 1 into 3 items creates items 1 and 2. The old items 1
		// and 2 move to places 3 and 4, and only they are renumbered and rebound.
		for( int i = insertAt; i < count + insertAt ; i++ ) {
			newChunk.add( createEmptyItem( i ) );
		}
		items.addAll( insertAt , newChunk);
		for( int i = 0; i < items.size(); i++ ) {
			SwiperItem pageItem = items.get( i );
			if( pageItem.index != i ) {
				pageItem.index = i;
				bindItem( pageItem, i );
			}
		}
	}

	private void removeItems( int removeAt, int count ) {
		if( count <= 0 ) {
			items.remove( removeAt );
		} else {
			int lastIdx = getCount() - 1;
			List<SwiperItem> removedObjects = new ArrayList<SwiperItem>();
			int end = removeAt + count;
			if( end > lastIdx ) {
				end = lastIdx + 1;
			}
			for( int i = removeAt; i < end; i++ ) {
				removedObjects.add( items.get( i ) );
			}
			// SwiperItem does not override equals, so removeAll drops exactly the collected
			// objects, matched by identity.
			items.removeAll( removedObjects );
		}

		// Same renumber pass as insertItems: only items whose index moved are rebound.
		for( int i = 0; i < items.size(); i++ ) {
			SwiperItem item = items.get( i );
			if( item.index != i ) {
				item.index = i;
				bindItem( item, i );
			}
		}
	}

	private void bindView(SwiperItemView view, final int position ) {
		Object itemData = getItemData( position );
		view.bindItem( position, itemData );
		if( hasListener() ) {
			// The listener replaces any earlier one and reports the position captured at bind
			// time.
			view.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					notifyItemClick(view, null, position);
				}
			});
		}
	}

	/**
	 * Sends the swiper-item event for the item's key with its data and position. A click listener
	 * is added only if the view has none, and it reads item.index at click time, so it follows
	 * later renumbering.
	 */
	protected final void bindItem( final SwiperItem item, final int position ) {
		Object itemData = getItemData( position );
		getEventHandler().emitEventWithKey( item.key, "swiper-item", itemData, position );
		View view = item.view;
		if( !view.hasOnClickListeners() && hasListener() ) {
			view.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					notifyItemClick(view, null, item.index);
				}
			});
		}
	}

	public void addItem(SwiperItemView view) {
		SwiperItem pageItem = newItem( items.size(), view, null );
		items.add( pageItem );
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		notifyDataSetChanged();
	}

	public void setReportTransitions( boolean value ) {
		this.reportTransitions = value;
	}

	public final void removeItem(SwiperItemView view) {
		SwiperItem pageItem = findItemByView( view );
		if( pageItem != null ) {
			items.remove( pageItem );
			// The data entry at the item's stored index is also removed, when that index lies
			// inside the data list.
			if( dataList  != null && dataList .size() > pageItem.index ) {
				dataList .remove( pageItem.index );
			}
			notifyDataChanged();
		}
	}

	protected SwiperItem findItemByView(View view) {
		for( SwiperItem item : getItems() ) {
			if( item.view == view ) {
				return item;
			}
		}
		return null;
	}

	public boolean hasListener() {
		return listener != null;
	}

	/**
	 * Clicks reach the callback's onItemMoved with a null second view.
	 */
	protected void notifyItemClick( View view, View uiObject, int position ) {
		if( listener != null ) {
			listener.onItemMoved( view, uiObject, position );
		}
	}

	public void setEventListener(ListItemCallback listener) {
		this.listener = listener;
	}


	/**
	 * Forwards scrolls to the layout and raises the script events change, transition and
	 * animationfinish.
	 */
	private class PageChangeRelay extends SimplePageChangeListener {

		private int scrollState = 0;
		private boolean userDragging = false;
		/**
		 * Index from the last onPageSelected; animationfinish reports it again.
		 */
		private int lastReported;

		private PageChangeRelay() {

		}

		@Override
		public void onPageSelected( int position ) {
			SwiperItem pageItem;
			pageItem = getItemAt( position );
			int index = pageItem.index;
			// change fires only for an index that differs from both the last report and
			// lastPosition, and not once the context is destroyed. SwiperView.selectPage sets
			// lastPosition first, so a page it selects raises no change event.
			if( index != lastReported && index != lastPosition && getEventHandler() != null ) {
				if( !context.isDestroyed() ) {
					Object data = new EventDetail();
					((EventDetail)data).put( "current", Integer.valueOf( index ) );
					String source = userDragging ? "touch" : "autoplay";
					((EventDetail)data).put( "source", source );
					getEventHandler().invokeFunction( "change", (EventDetail)data );
				}
			}
			lastReported = index;
			lastPosition = index;
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// The transition event is sent only when reportTransitions is set. Example: a
			// horizontal offset of 120 pixels gives dx 120 and dy 0; a vertical layout puts the
			// offset in dy instead.
			provider.onPageScrolled(position, offset);
			if (reportTransitions) {
				EventDetail data = new EventDetail();
				Integer dy;
				if (provider.isVertical()) {
					data.put("dx", Integer.valueOf(0));
					dy = offsetPixels;
				} else {
					data.put("dx", Integer.valueOf(offsetPixels));
					dy = 0;
				}
				data.put("dy", dy);
				getEventHandler().invokeFunction("transition", data);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// A move from state 1 to state 2 marks the current change as touch-driven; any other
			// change is reported as autoplay.
			if( scrollState == 1 && state == 2 ) {
				userDragging = true;
			}
			// At state 0, animationfinish reports the last selected index and its source, then the
			// touch flag resets for the next change.
			if( state == 0 ) {
				if( getEventHandler() != null ) {
					EventDetail detail = new EventDetail();
					detail.put( "current", Integer.valueOf( lastReported ) );
					String source = userDragging ? "touch" : "autoplay";
					detail.put( "source", source );
					getEventHandler().invokeFunction( "animationfinish", detail );
				}
				userDragging = false;
			}
			scrollState = state;
		}

	}

}
