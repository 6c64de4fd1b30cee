/*
 * A page view binds one data item to itself at a position, then stamps that position onto its
 * views. Views registered with addChildView form the set used for name lookup, index refresh and
 * serialization. When none are registered, refreshItem walks the whole view tree instead.
 * serialize turns the attributes of the named views into a PageState string and caches it.
 */
package com.evdavex.stable.base;

import android.view.View;

import com.evdavex.stable.base2.BaseView;
import com.evdavex.stable.binding.StringMap;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.color.ViewTreeWalker;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.PageState;
import com.evdavex.stable.values.ValueException;
import com.evdavex.stable.values.ValueMap;

import java.util.ArrayList;
import java.util.List;

public class PageView extends BaseView implements DataSettable {


	/**
	 * Set by the first serialize call and never cleared in this class, so later attribute changes
	 * do not show in the returned string.
	 */
	private String serializedState;
	private JsonMap data;
	private List<View> childViews = new ArrayList<View>( 12 );

	public PageView( RefererListener context ) {
		super( context );
	}

	public void bindItem( int position, Object dataItem ) {
		ViewUtils.bindData( getHost(), this, dataItem, position );
		refreshItem( position );
	}

	public final void addChildView( View view ) {
		childViews.add( view );
	}

	/**
	 * Ids are compared with name.hashCode(), so only views whose id equals their name's hash are
	 * found. The page itself is checked before registered children, and null means no match.
	 */
	public final View findViewByName( String name ) {
		int viewId = name.hashCode();
		if( getId() == viewId ) {
			return this;
		} else {
			for( View child : childViews ) {
				if( child.getId() == viewId  ) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * With no registered children, every View in the tree gets the position; otherwise only this
	 * page and its registered children do.
	 */
	public final void refreshItem( final int position ) {
		if( childViews.size() == 0 ) {
			ViewTreeWalker.walk( this, new ViewTreeWalker.ViewVisitor<View>( View.class ) {
				@Override
				public void visit( View view ) {
					ViewUtils.setViewIndex( view, position );
				}
			} );
		} else {
			ViewUtils.setViewIndex( this, position );
			for( View child : childViews ) {
				ViewUtils.setViewIndex( child, position );
			}
		}
	}

	/**
	 * A ValueException on one key prints a trace and skips only that key; the entry is still
	 * stored under viewId with the other keys.
	 */
	private void putPageData( String viewId, StringMap itemAttr, PageState pageState ) {
		ValueMap entry;
		entry = new PageState.Entry();
		for( String key : itemAttr.keySet() ) {
			String value = itemAttr.get( key );
			try {
				entry.setValue( key, value );
			} catch( ValueException exception ){
				exception.printStackTrace();
			}
		}
		pageState.put( viewId, entry );
	}

	public JsonMap getData() {
		return data;
	}

	@Override
	public void setData( JsonMap data ) {
		this.data = data;
	}

	public final String serialize() {
		if( serializedState != null ) {
			return serializedState;
		}
		PageState pageState = new PageState();

		// The page's own entry goes in before its children's, in registration order; views with no
		// name or no attributes are left out.
		String viewId = ViewUtils.getViewName( this );
		if( viewId != null ) {
			StringMap itemAttr = ViewUtils.getAttributes( this );
			if( itemAttr != null ) {
				putPageData( viewId, itemAttr, pageState );
			}
		}

		for( View child : childViews ) {
			viewId = ViewUtils.getViewName( child );
			if( viewId == null ) {
				continue;
			}

			StringMap itemAttr = ViewUtils.getAttributes( child );
			if( itemAttr != null ) {
				putPageData( viewId, itemAttr, pageState );
			}

		}

		serializedState = pageState.toString();
		return serializedState;
	}
	public View inflateView() {
		return ViewUtils.buildViewTree( getHost(), null ,getData() );
	}

}
