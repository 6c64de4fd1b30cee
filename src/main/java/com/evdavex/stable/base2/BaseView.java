package com.evdavex.stable.base2;

import android.content.Context;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.render.LayoutRequests;

public class BaseView extends FlexContainer {
	private TouchDelegateHelper helper;
	private CompositeTouchDelegate compositeDelegate;
	
	public BaseView(Context context) {
		super(context);
		init();
	}
	
	public BaseView(RefererListener listener) {
		super(listener);
		init();
	}
	
	/**
	 * Children may overflow, so clipping is off, and drawing order is custom so z-index applies.
	 */
	private void init() {
		setClipChildren(false);
		setFocusableInTouchMode(false);
		setChildrenDrawingOrderEnabled(true);
		helper = new TouchDelegateHelper(this);
		setOnHierarchyChangeListener(new ChildChangeListener());
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children without an id get a generated one.
		if (child.getId() == -1) {
			child.setId(generateViewId());
		}
		super.addView(child, index, params);
		// A disabled child stays disabled; an enabled child takes this container's enabled state.
		if (child.isEnabled()) {
			child.setEnabled(isEnabled());
		}
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		return helper.getDrawingOrder(childCount, drawingPosition);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Delegates and sort order are refreshed after every layout, since positions and z-indices
		// may have changed.
		helper.refresh();
	}
	
	@Override
	public void setTouchDelegate(TouchDelegate delegate) {
		// All delegates are collected in one composite so several overflowing children can share
		// this container.
		if (compositeDelegate == null) {
			super.setTouchDelegate(compositeDelegate = new CompositeTouchDelegate(this));
		}
		compositeDelegate.addDelegate(delegate);
	}
	
	@Override
	public void requestLayout() {
		// Notified before the framework request.
		LayoutRequests.onRequestLayout((View) this);
		super.requestLayout();
	}
	
	@Override
	public String toString() {
		return "[container]";
	}
	
	private class ChildChangeListener implements OnHierarchyChangeListener {
		
		public void onChildViewAdded(View parent, View child) {
			FlexItem item = asFlexItem(child);
			// Add and remove use the same tests, so counters stay balanced only if z-index and
			// position type don't change while attached.
			if (item.getZIndex() != 0) {
				helper.onZOrderChildAdded(child);
			}
			if (item.getPositionType() > 1) {
				helper.onAbsoluteChildAdded(child);
			}
		}
		
		public void onChildViewRemoved(View parent, View child) {
			FlexItem item = asFlexItem(child);
			if (item.getZIndex() != 0) {
				helper.onZOrderChildRemoved(child);
			}
			if (item.getPositionType() > 1) {
				helper.onAbsoluteChildRemoved(child);
			}
		}
	}
	
}
