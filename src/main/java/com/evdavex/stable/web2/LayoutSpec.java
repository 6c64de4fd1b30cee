/*
 * Turns the JSON options x, y, w, h and four margins into pixel values, then into FrameLayout or
 * RelativeLayout params. A spec built from ready-made RelativeLayout params skips parsing, and
 * toRelativeParams returns those params unchanged. hasProp reports which keys the JSON actually
 * set, and that decides the gravity, the parent-alignment rules and which fields mergeFrom copies.
 */
package com.evdavex.stable.web2;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.stable.bridge.JsonContext;
import com.evdavex.stable.layout.LayoutParamsFactory;
import com.evdavex.stable.menu.ParamsHolder;
import com.evdavex.stable.util2.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * Position, size and margins of a view, parsed from JSON options.
 */
public class LayoutSpec {
	private RelativeLayout.LayoutParams layoutParams;

	private JsonContext spec;

	/**
	 * When built with a null JSON object, width and height are -1. When built from layout params,
	 * every field stays 0.
	 */
	public int y, x, width, height;

	public int marginTop, marginLeft, marginRight, marginBottom;

	public boolean fixedPosition = false;

	public LayoutSpec(RelativeLayout.LayoutParams lp) {
		layoutParams = lp;
	}

	public boolean hasProp(String propName) {
		if (spec == null || StringUtils.isEmpty(propName)) {
			return false;
		}

		return !spec.isNull(propName);
	}

	public LayoutSpec(JsonContext options) {
		this.spec = options;
		parseSpec();
	}

	public boolean hasSpec() {
		return spec != null;
	}

	public boolean isClipped(int widthPixels, int heightPixels) {
		// Zero area, or a top or left margin beyond the given screen size, counts as clipped. An
		// unparsed spec has -1 × -1 = 1, so it is not clipped by area.
		return (width * height) == 0 || marginTop > heightPixels
				|| marginLeft > widthPixels;
	}

	private int toPixels(String str) {
		return UZCoreUtil.parseCssPixel(str);
	}

	public FrameLayout.LayoutParams toFrameParams() {
		FrameLayout.LayoutParams lp = LayoutParamsFactory.createFrameParams(
				width, height);
		int rx = (x + marginLeft);
		int ry = (y + marginTop);
		if (hasProp("marginRight") && !hasProp("marginLeft")) {
			lp.gravity = Gravity.RIGHT;
		}
		if (hasProp("marginBottom") && !hasProp("marginTop")) {
			// An unset gravity is replaced by BOTTOM instead of being combined with it.
			lp.gravity = (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) ? Gravity.BOTTOM
					: (lp.gravity | Gravity.BOTTOM);
		}
		lp.leftMargin = rx;
		lp.topMargin = ry;
		lp.rightMargin = marginRight;
		lp.bottomMargin = marginBottom;
		return lp;
	}

	public RelativeLayout.LayoutParams toRelativeParams(int widthPixels, int heightPixels) {
		if (layoutParams != null) {
			return layoutParams;
		}

		ParamsHolder.LayoutParams lp = LayoutParamsFactory.createSpec(width, height);
		lp.setFixedPosition(fixedPosition);
		int rx = 0;
		// Example: with x=300, width=200 and widthPixels=400, w is 500 > 400, so rightMargin
		// becomes -100. Without overflow, rightMargin is marginRight.
		int ry = y;
		int w = x + width;
		if (w > widthPixels) {
			rx = widthPixels - w;
		} else {
			rx += marginRight;
		}

		int h = ry + height;
		if (h > heightPixels) {
			ry = heightPixels - h;
		} else if (h == 0) {
			y = ry + 1;
			ry = 0;
		} else {
			ry = marginBottom;
		}

		lp.rightMargin = rx;
		lp.bottomMargin = ry;
		lp.leftMargin = x + marginLeft;
		lp.topMargin = y + marginTop;
		// Aligns to the parent's bottom only when marginBottom is set without marginTop; the right
		// side follows the same rule.
		if (!hasProp("marginTop") && hasProp("marginBottom")) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		}
		if (!hasProp("marginLeft") && hasProp("marginRight")) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		return lp;
	}

	public LayoutSpec mergeFrom(LayoutSpec otherSpec) {
		if (otherSpec == null) {
			return this;
		}

		// Copies only keys present in the other spec's JSON, named "w" and "h" for width and
		// height. A spec built from layout params has no JSON and copies nothing.
		if (otherSpec.hasProp("x")) {
			this.x = otherSpec.x;
		}
		if (otherSpec.hasProp("y")) {
			this.y = otherSpec.y;
		}
		if (otherSpec.hasProp("w")) {
			this.width = otherSpec.width;
		}
		if (otherSpec.hasProp("h")) {
			this.height = otherSpec.height;
		}

		if (otherSpec.hasProp("marginLeft")) {
			this.marginLeft = otherSpec.marginLeft;
		}
		if (otherSpec.hasProp("marginTop")) {
			this.marginTop = otherSpec.marginTop;
		}
		if (otherSpec.hasProp("marginRight")) {
			this.marginRight = otherSpec.marginRight;
		}
		if (otherSpec.hasProp("marginBottom")) {
			this.marginBottom = otherSpec.marginBottom;
		}
		return this;
	}

	public void setFixedPosition(boolean fixedPosition) {
		this.fixedPosition = fixedPosition;
	}

	private LayoutSpec parseSpec() {
		if (!hasSpec()) {
			width = height = -1;
			return this;
		}

		x = toPixels(spec.optString("x", "0"));
		y = toPixels(spec.optString("y", "0"));
		width = toPixels(spec.optString("w", "auto"));
		height = toPixels(spec.optString("h", "auto"));

		marginTop = toPixels(spec.optString("marginTop", "0"));
		marginLeft = toPixels(spec.optString("marginLeft", "0"));
		marginRight = toPixels(spec.optString("marginRight", "0"));
		marginBottom = toPixels(spec.optString("marginBottom", "0"));
		return this;
	}
}
