/*
 * Looping pager that shows a SwiperAdapter's pages and drives autoplay. An AutoPlayTimer is
 * created when autoplay is first enabled, and each of its ticks calls setLooping, which moves to
 * the next page. A press cancels the pending tick, and a release or cancel reschedules it, so the
 * next tick waits a full interval after the finger lifts. Data, page edits and item listeners are
 * forwarded to the adapter, so setAdapter must be called before them.
 */
package com.evdavex.stable.swiper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.base.ItemHolder;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.listview.ListItemCallback;
import com.evdavex.stable.pager.AutoPlayTarget;
import com.evdavex.stable.pager.LoopViewPager;
import com.evdavex.stable.pager.PagerAdapters;

import java.util.List;

class SwiperView extends LoopViewPager implements ItemHolder, AutoPlayTarget {

	/**
	 * Autoplay interval in milliseconds, set by setPosition. startTimer applies it only when it is
	 * above zero; otherwise the timer keeps its 5000 ms default.
	 */
	private int position;
	private SwiperAdapter adapter;
	private AutoPlayTimer autoPlayTimer;
	final RefererListener context;

	public SwiperView(Context context, RefererListener context1) {
		super(context);
		this.context = context1;
		setNestedScrollingEnabled( false );
	}

	public final void setAdapter( SwiperAdapter adapter ) {
		this.adapter = adapter;
		super.setAdapter( adapter );
	}

	/**
	 * Creates the timer only once; later calls keep the existing timer and its interval.
	 */
	private void startTimer() {
		if( autoPlayTimer == null ) {
			autoPlayTimer = new AutoPlayTimer( this );
			if( position > 0 ) {
				autoPlayTimer.setIntervalMs( position );
			}
		}
	}

	/**
	 * Runs on release or cancel: schedules a full interval, but only if autoplay is running.
	 */
	private void pauseTimer() {
		if( autoPlayTimer != null) {
			autoPlayTimer.rescheduleIfRunning();
		}
	}

	/**
	 * Runs on press: drops the pending tick.
	 */
	private void resumeTimer() {
		if( autoPlayTimer != null) {
			autoPlayTimer.cancel();
		}
	}

	@Override
	public final void setPageIndex(int position) {
		super.setPageIndex( position );
	}

	/**
	 * Drops the pending tick but leaves the timer's running flag set, so the next touch release
	 * schedules ticks again.
	 */
	public final void stopTimer() {
		if( autoPlayTimer != null ) {
			autoPlayTimer.cancel();
		}
	}

	/**
	 * lastPosition is set before the move so the adapter raises no change event for this
	 * selection.
	 */
	public final void selectPage( int index, boolean animated ) {
		adapter.setLastPosition( index );
		setCurrentItem(index, animated);
	}

	public final SwiperAdapter getAdapter() {
		return adapter;
	}

	public final void setAutoScroll( boolean autoScroll ) {
		setAutoScrollEnabled( autoScroll );
	}

	public final void setSwipeEnabled( boolean swipeEnabled ) {
		setPagingEnabled( swipeEnabled );
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ) {
		switch( event.getAction() ) {
			case MotionEvent.ACTION_DOWN: {
				resumeTimer();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				pauseTimer();
				break;
			}
		}
		return super.dispatchTouchEvent( event );
	}

	@Override
	public final void setLooping( boolean looping ) {
		// Every autoplay tick arrives here with true.
		moveToNext( looping );
		refreshPosition();
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public int getViewType() {
		// Reports the page count as the view type.
		return getCount();
	}

	@Override
	public void attachView( View view ) {
		// Only SwiperItemView pages are removed; other views are ignored.
		if( view instanceof SwiperItemView ) {
			removePage( ( SwiperItemView )view );
		}
	}

	/**
	 * An existing timer gets the new interval at once, and it applies from the timer's next post.
	 */
	public final void setPosition( int position ) {
		this.position = position;
		if( autoPlayTimer != null ) {
			autoPlayTimer.setIntervalMs( position );
		}
	}

	public final void setAutoPlaying( boolean autoPlaying ) {
		setAutoPlayEnabled( autoPlaying );
		// Enabling creates the timer if needed; disabling cancels pending ticks only when a timer
		// exists.
		if( autoPlaying ) {
			startTimer();
		}
		if( autoPlayTimer != null ) {
			autoPlayTimer.setRunning( autoPlaying );
		}
	}

	public final void setPages( List pages ) {
		adapter.setData( pages );
		refreshPages();
	}

	/**
	 * Page changes take the easing that the easing-function name resolves to.
	 */
	public final void setDataSource( RefererListener context, String id ) {
		// Goes through setAdapter so the methods that forward to the adapter use the new one.
		setAdapter( PagerAdapters.fromId( id ) );
	}

	public final void setItemListener( ListItemCallback listener ) {
		adapter.setEventListener( listener );
	}

	/**
	 * Sets whether the adapter sends transition events during scrolls; does nothing until an
	 * adapter is set.
	 */
	public final void setLoopingAdapter( boolean looping ) {
		if( adapter != null ) {
			adapter.setReportTransitions( looping );
		}
	}

	public final void addPage( SwiperItemView view ) {
		adapter.addItem( view );
	}

	public final void removePage( SwiperItemView view ) {
		adapter.removeItem( view );
	}

	public final void removePages( int idx, int numberOfPages ) {
		adapter.removeData( idx, numberOfPages );
	}

	public final void insertPages( int index, List list ) {
		adapter.insertData( index, list );
	}

}
