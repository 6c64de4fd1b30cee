/*
 * Keeps the bookkeeping behind a BaseView's z-ordered and positioned children, gated by counters
 * that the view's hierarchy listener feeds. When some child has a z-index, refresh sorts the
 * children by z-index, and getDrawingOrder maps each drawing position to a child index. When some
 * child is positioned, refresh posts a search for the nearest ancestor that holds or clips its hit
 * rect and installs a ChildTouchDelegate there. Entries keyed by child let later passes update
 * that delegate in place or detach it.
 */
package com.evdavex.stable.base2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.Tagged;
import com.evdavex.stable.flex.FlexItem;
import com.evdavex.stable.layout.FlexContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

final class TouchDelegateHelper {
	private final ViewGroup host;
	/**
	 * At zero, refresh skips the matching work.
	 */
	private int zOrderCount = 0;
	private int absoluteCount = 0;
	private static final ViewOrderComparator ORDER_COMPARATOR = new ViewOrderComparator();
	
	/**
	 * Host children sorted by z-index and rebuilt on each refresh; a child's position in the list
	 * is its drawing position.
	 */
	private List<View> sortedChildren;
	private HashMap<View, TouchDelegateEntry> touchDelegates;

	final void onZOrderChildAdded(View child) {++zOrderCount;}
	final void onZOrderChildRemoved(View child) {
		--zOrderCount;
		// Taken out at once so drawing order stops returning the removed child before the next
		// rebuild.
		sortedChildren.remove(child);
	}
	final boolean hasZOrderChildren() { return zOrderCount > 0;}
	final void onAbsoluteChildAdded(View child) {
		++absoluteCount;
	}
	final boolean hasAbsoluteChildren() { return absoluteCount > 0;}
	
	
	
	
	final void onAbsoluteChildRemoved(View child) {
		--absoluteCount;
		// the child is gone, so drop its touch delegation
		updateTouchDelegate(child, true, 0);
	}
	/**
	 * Returns null when the parent holds the whole rect or clips its children, since then no
	 * delegate is needed. Otherwise the search moves to higher ancestors and shifts the rect into
	 * the found group's coordinates.
	 */
	static ViewGroup findClipParent(View view, Rect rect) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			Rect parentRect = new Rect();
			parentRect.left = 0;
			parentRect.top = 0;
			parentRect.right = parent.getWidth();
			parentRect.bottom = parent.getHeight();
			
			boolean contains = parentRect.contains(rect);
			boolean clip = parent.getClipChildren();
			
			if (!contains && !clip)
				return resolveClipParent(parent, rect);
		}
		return null;
	}

	// Re-sorts the z-ordered children and refreshes the touch delegates of positioned children.
	final void refresh() {
		rebuildSortedChildren();
		updateAbsoluteChildren();
	}

	private void updateAbsoluteChildren() {
		if (!hasAbsoluteChildren()) return;
		
		int count = host.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = host.getChildAt(i);
			FlexItem item = FlexContainer.asFlexItem(child);
			if (item.getPositionType() > 1) {
				updateTouchDelegate(child, false, item.getZIndex());
			}
		}
	}

	private void updateTouchDelegate(final View view, final boolean remove, final int zOrder) {
		if (remove) {
			TouchDelegateEntry entry = touchDelegates.remove(view);
			if (entry != null) {
				entry.disable();
			}
		} else {
			// Posted so the hit rect is read after the layout pass that called refresh.
			view.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					view.getHitRect(r);
					ViewGroup clipParent = findClipParent(view, r);
					if (clipParent != null) {
						TouchDelegateEntry entry = touchDelegates.get(view);
						if (entry != null) {
							// In the same group, the bounds and z-index are updated in place. In
							// another group, the old delegate is detached and a new one is
							// installed there.
							if (clipParent == entry.group) {
								entry.update(r, zOrder);
								return;
							} else {
								entry.disable();
								touchDelegates.remove(view);
							}
						}
						
						ChildTouchDelegate delegate = new ChildTouchDelegate(r, view, zOrder);
						clipParent.setTouchDelegate(delegate);
						
						entry = new TouchDelegateEntry(view, clipParent, delegate);
						touchDelegates.put(view, entry);
					}
				}
			});
		}
	}

	static ViewGroup resolveClipParent(View view, Rect convertedRect) {
		// Walks up the parents, moving the rect into each parent's coordinates, until one holds or clips it.
		ViewGroup clipParent = (ViewGroup) view.getParent();
		
		if (clipParent != null) {
			// Moves the rect from this view's coordinates into its parent's. For example, (-20,
			// 10, 80, 60) in a view placed at (30, 40) becomes (10, 50, 110, 100); its left and
			// top are then non-negative, so that parent is returned.
			convertedRect.offset(view.getLeft(), view.getTop());
			
			if (clipParent instanceof Tagged) return clipParent;
			
			if (convertedRect.left >= 0 && convertedRect.top >= 0) return clipParent;
			
			Rect r = new Rect();
			r.left = 0;
			r.top = 0;
			r.right = clipParent.getWidth();
			r.bottom = clipParent.getHeight();
			
			boolean contains = r.contains(convertedRect);
			boolean clip = clipParent.getClipChildren();
			
			return (contains || clip) ? clipParent : resolveClipParent(clipParent, convertedRect);
		}
		
		return clipParent;
	}

	final int getDrawingOrder(int count, int index) {
		if (!hasZOrderChildren())
			return index;
		return drawingOrder(count, index);
	}

	private int drawingOrder(int count, int index) {
		if (sortedChildren.isEmpty()) return index;
		
		// An index past either end maps to the last child.
		if (index >= count || index >= sortedChildren.size()) return count - 1;
		
		// order holds the child's host index, written during the rebuild. Children A, B, C with
		// z-indexes 2, 0, 1 sort as B, C, A, so drawing positions 0, 1, 2 give indexes 1, 2, 0.
		return ((FlexContainer.FlexContainerParams) sortedChildren.get(index).getLayoutParams()).order;
	}

	private void rebuildSortedChildren() {
		sortedChildren.clear();
		
		if (!hasZOrderChildren()) return;
		
		int count = host.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = host.getChildAt(i);
			((FlexContainer.FlexContainerParams) child.getLayoutParams()).order = i;
			sortedChildren.add(child);
		}
		
		// The sort is stable, so children with equal z-index keep their host order.
		Collections.sort(sortedChildren, ORDER_COMPARATOR);
	}

	private static class ViewOrderComparator implements Comparator<View> {
		@Override
		public int compare(View lhs, View rhs) {
			FlexItem llp = FlexContainer.asFlexItem(lhs);
			FlexItem rlp = FlexContainer.asFlexItem(rhs);
			
			return llp.getZIndex() - rlp.getZIndex();
		}
	}
	
	TouchDelegateHelper(ViewGroup host) {
		this.host = host;
		sortedChildren = new ArrayList<>();
		touchDelegates = new HashMap<>();
	}
	
	class TouchDelegateEntry {
		final View view;
		final ViewGroup group;
		final ChildTouchDelegate delegate;
		
		/**
		 * Marks the delegate detached and passes it back through setTouchDelegate, which a
		 * BaseView's CompositeTouchDelegate treats as a removal.
		 */
		final void disable() {
			delegate.setDetached(true);
			group.setTouchDelegate(delegate);
		}
		
		final void update(Rect r, int zIndex) {
			delegate.update(r, zIndex);
		}
		
		TouchDelegateEntry(View view, ViewGroup parent, ChildTouchDelegate delegate) {
			this.view = view;
			this.delegate = delegate;
			this.group = parent;
		}
	}
}
