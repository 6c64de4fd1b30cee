/*
 * A RectF that can be set from origin and size: (10, 20, 30, 40) yields right 40, bottom 60.
 */
package com.evdavex.stable.border;

import android.graphics.RectF;

public class SizeRectF extends RectF {
	
	public void setLeftTopWidthHeight(float left, float top, float width,
			float height) {
		this.set(left, top, left + width, top + height);
	}
}
