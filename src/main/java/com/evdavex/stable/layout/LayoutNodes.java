/*
 * Finds the yoga node behind a view through LayoutBase. A LayoutBase answers with its own node,
 * and any other view is looked up in its immediate parent, so only one level is checked.
 */
package com.evdavex.stable.layout;

import android.view.View;
import android.view.ViewParent;

import com.dorrobex.third.yoga.YogaNode;

/**
 * Lookup of the yoga node that lays out a view.
 */
public final class LayoutNodes {

	private LayoutNodes() {
	}

	/**
	 * The node of a LayoutBase itself, else the node its LayoutBase parent keeps for it; null for a
	 * view outside any LayoutBase.
	 */
	public static YogaNode nodeOf(View view) {
		if (view instanceof LayoutBase) {
			return ((LayoutBase) view).getYogaNode();
		}
		ViewParent parent = view.getParent();
		if (parent instanceof LayoutBase) {
			return ((LayoutBase) parent).getYogaNodeForView(view);
		}
		return null;
	}
}
