/*
 * Static factories for the layout params of views built in code, one family per container type.
 * Several methods are aliases that forward to one constructor: every frame call ends in
 * createFrameParams and every linear call in linearParams. Width and height pass straight through,
 * so they may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
 */
package com.evdavex.stable.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdavex.stable.menu.ParamsHolder;

/**
 * Builds the layout params of views made in code.
 */
public class LayoutParamsFactory {

	public static LinearLayout.LayoutParams linearParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	public static RelativeLayout.LayoutParams relativeParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	public static RelativeLayout.LayoutParams relativeParams() {
		// With no size given, the relative params wrap their content on both axes.
		return relativeParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static ViewGroup.LayoutParams sizedParams(int width, int height) {
		return new ViewGroup.LayoutParams(width, height);
	}

	public static ViewGroup.LayoutParams matchParams() {
		return sizedParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static FrameLayout.LayoutParams createFrameParams(int width, int height) {
		return new FrameLayout.LayoutParams(width, height);
	}

	public static FrameLayout.LayoutParams createFrameParams() {
		// Without arguments, frame params wrap their content here, unlike create(), which fills
		// the parent.
		return createFrameParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static FrameLayout.LayoutParams newFrameParams(int width, int height) {
		return createFrameParams(width, height);
	}

	public static FrameLayout.LayoutParams create(int width, int height) {
		return createFrameParams(width, height);
	}

	public static FrameLayout.LayoutParams create() {
		// Fills the parent on both axes, the opposite default of createFrameParams() with no
		// arguments.
		return createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static ParamsHolder.LayoutParams createSpec(int width, int height) {
		// The returned params start with fixedPosition false until setFixedPosition is called on
		// them.
		return new ParamsHolder.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
		return linearParams(width, height);
	}

	public static LinearLayout.LayoutParams linear(int width, int height) {
		return linearParams(width, height);
	}

	public static RelativeLayout.LayoutParams relative(int width, int height) {
		return relativeParams(width, height);
	}

	public static RelativeLayout.LayoutParams relative() {
		return relativeParams();
	}
}
