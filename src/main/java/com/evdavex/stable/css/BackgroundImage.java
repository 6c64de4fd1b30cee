/*
 * Holds one gradient background as a list of color stops plus a GradientDrawable orientation that
 * starts at top-to-bottom. The orientation can be changed in two ways. setAngle takes degrees
 * turning counterclockwise from "to right" and snaps them to one of eight 45-degree sectors.
 * setDirection takes a CSS direction keyword with its spaces removed. An input that matches no
 * orientation leaves the current one in place.
 */
package com.evdavex.stable.css;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.Hashtable;

public class BackgroundImage {

	public int colorStops[];
	public GradientDrawable.Orientation orientation;

	/**
	 * Keys are "to" followed by the side or sides with no spaces, for example "tobottomright".
	 * Lookup is exact and case-sensitive, so "to bottom" or "ToBottom" finds nothing.
	 */
	static Hashtable<String, GradientDrawable.Orientation> orientationsByKeyword;

	static {
		orientationsByKeyword = new Hashtable<>();
		orientationsByKeyword.put("tobottom", GradientDrawable.Orientation.TOP_BOTTOM);
		orientationsByKeyword.put("totop", GradientDrawable.Orientation.BOTTOM_TOP);
		orientationsByKeyword.put("toright", GradientDrawable.Orientation.LEFT_RIGHT);
		orientationsByKeyword.put("toleft", GradientDrawable.Orientation.RIGHT_LEFT);
		orientationsByKeyword.put("tobottomright", GradientDrawable.Orientation.TL_BR);
		orientationsByKeyword.put("tobottomleft", GradientDrawable.Orientation.TR_BL);
		orientationsByKeyword.put("totopright", GradientDrawable.Orientation.BL_TR);
		orientationsByKeyword.put("totopleft", GradientDrawable.Orientation.BR_TL);
	}

	public BackgroundImage() {
		// The default gradient has a single transparent stop.
		this(new int[]{Color.TRANSPARENT});
		this.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
	}

	public void setColorStops(int stops[]) {
		// The caller's array is stored by reference, so later changes the caller makes to it also
		// change this gradient.
		this.colorStops = stops;
	}

	public BackgroundImage(int cs[]) {
		this.colorStops = cs;
		this.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
	}

	public void setAngle(int angle) {
		GradientDrawable.Orientation orientation = null;
		switch (angle) {
			case 0:
				orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				break;
			case 45:
				orientation = GradientDrawable.Orientation.BL_TR;
				break;
			case 90:
				orientation = GradientDrawable.Orientation.BOTTOM_TOP;
				break;
			case 135:
				orientation = GradientDrawable.Orientation.BR_TL;
				break;
			case 180:
				orientation = GradientDrawable.Orientation.RIGHT_LEFT;
				break;
			case 225:
				orientation = GradientDrawable.Orientation.TR_BL;
				break;
			case 270:
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
				break;
			case 315:
				orientation = GradientDrawable.Orientation.TL_BR;
				break;
			default:
				// An angle between the listed values rounds down to the start of its 45-degree
				// sector, so 100 gives BOTTOM_TOP. A negative angle falls into the first branch
				// and gives LEFT_RIGHT, and anything at or above 315, such as 400, gives TL_BR.
				if (angle < 45) {
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				} else if (angle >= 45 && angle < 90) {
					orientation = GradientDrawable.Orientation.BL_TR;
				} else if (angle >= 90 && angle < 135) {
					orientation = GradientDrawable.Orientation.BOTTOM_TOP;
				} else if (angle >= 135 && angle < 180) {
					orientation = GradientDrawable.Orientation.BR_TL;
				} else if (angle >= 180 && angle < 225) {
					orientation = GradientDrawable.Orientation.RIGHT_LEFT;
				} else if (angle >= 225 && angle < 270) {
					orientation = GradientDrawable.Orientation.TR_BL;
				} else if (angle >= 270 && angle < 315) {
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
				} else if (angle >= 315){
					orientation = GradientDrawable.Orientation.TL_BR;
				}
		}
		if (null != orientation) {
			this.orientation = orientation;
		}
	}

	public void setDirection(String dir) {
		GradientDrawable.Orientation o = orientationsByKeyword.get(dir);
		if (null != o) {
			this.orientation = o;
		}
	}
}
