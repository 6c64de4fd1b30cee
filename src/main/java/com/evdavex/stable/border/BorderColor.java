/*
 * Holds four int border colors and checks whether all of them match. Any two colors with zero
 * alpha count as matching.
 */
package com.evdavex.stable.border;

public class BorderColor extends StyleUtils {
	
	public int left;
	public int top; 
	public int right; 
	public int bottom;
	
	//边框颜色是否一致
	public boolean isUniform() {
		// 检查上下左右四个方向的颜色是否相同
		return equalsOrBothZero(top, right)
				&& equalsOrBothZero(top, bottom)
				&& equalsOrBothZero(top, left);
	}
	
	/**
	 * Arguments run right, bottom, left, top.
	 */
	public void set(int right, int bottom, int left, int top) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	
	@Override
	public String toString() {
		return "BorderColor[" + top + ", "  + right + ", " + bottom + ", "+ left + "]";
	}
}
