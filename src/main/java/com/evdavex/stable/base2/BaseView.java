/*
 * A flex container that keeps drawing order and touch reach in step with children that have a
 * non-zero z-index or a position type above 1. A hierarchy listener reports such children to a
 * TouchDelegateHelper. Each layout ends with a helper refresh, and getChildDrawingOrder asks the
 * helper which child to draw at each position. Every touch delegate set on this view goes into one
 * CompositeTouchDelegate, made on first use.
 */
package com.evdavex.stable.base2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.third.yoga.YogaNode;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;
import com.evdavex.stable.render.LayoutRequests;

public class BaseView extends FlexContainer {
	private TouchDelegateHelper helper;
	private CompositeTouchDelegate compositeDelegate;
	private RefererListener host;
	private int touchMode;
	private int insetMode;
	
	public BaseView(Context context) {
		super(context);
		init();
	}
	
	public BaseView(RefererListener listener) {
		super(listener.getContext());
		host = listener;
		init();
	}

	/**
	 * The host this view was created for; null for a view made from a bare Context.
	 */
	public final RefererListener getHost() {
		return host;
	}
	
	private void init() {
		// Unclipped children may draw outside this box; the helper's clip-parent search looks past
		// a parent that does not clip.
		setClipChildren(false);
		setFocusableInTouchMode(false);
		// Without this, Android does not call getChildDrawingOrder.
		setChildrenDrawingOrderEnabled(true);
		helper = new TouchDelegateHelper(this);
		setOnHierarchyChangeListener(new ChildChangeListener());
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// View.NO_ID is -1; a child without an id gets a generated one.
		if (child.getId() == -1) {
			child.setId(generateViewId());
		}
		super.addView(child, index, params);
		// An enabled child takes this container's enabled state, so adding it to a disabled
		// container disables it; a disabled child stays disabled.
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
		// Runs after super so the helper sorts children and reads hit rects against the layout
		// just made.
		helper.refresh();
	}
	
	@Override
	public void setTouchDelegate(TouchDelegate delegate) {
		// A View holds one TouchDelegate; the first call installs a composite, and every call,
		// this one included, hands its delegate to that composite.
		if (compositeDelegate == null) {
			super.setTouchDelegate(compositeDelegate = new CompositeTouchDelegate(this));
		}
		compositeDelegate.addDelegate(delegate);
	}
	
	@Override
	public void requestLayout() {
		// LayoutRequests hears of the request before the framework marks the view.
		LayoutRequests.onRequestLayout(this);
		super.requestLayout();
	}
	
	/**
	 * Mode 2 keeps every touch that reaches this view (a modal backdrop); other modes leave
	 * touches to the usual handling.
	 */
	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// Super still runs, so click and press handling happen; mode 2 then reports the event
		// consumed whatever super returned.
		return touchMode == 2 || handled;
	}

	/**
	 * A non-zero mode keeps the content clear of the insets given with setBottomInset.
	 */
	public void setInsetMode(int mode) {
		insetMode = mode;
	}

	public void setBottomInset(float inset) {
		if (insetMode != 0) {
			// With mode 0 the inset is ignored and the padding is left as it was.
			setPaddingBottom(inset);
		}
	}

	/**
	 * A child whose content changed (its text, for one) is measured again in the next layout.
	 */
	public void onChildChanged(View child) {
		YogaNode node = getYogaNodeForView(child);
		// A child with no yoga node still triggers a layout request.
		if (node != null) {
			node.dirty();
		}
		requestLayout();
	}

	@Override
	public String toString() {
		return "[container]";
	}
	
	/**
	 * Keeps the helper's counters in step: a child counts as z-ordered when its z-index is
	 * non-zero and as positioned when its position type is above 1, judged when it is added or
	 * removed.
	 */
	private class ChildChangeListener implements OnHierarchyChangeListener {
		
		public void onChildViewAdded(View parent, View child) {
			FlexItem item = asFlexItem(child);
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
