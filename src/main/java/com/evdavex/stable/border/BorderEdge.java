/*
 * Keeps four float border widths. It offers whole-pixel getters that round up, a check for any
 * width above 0.001, and an exact-equality test across all sides.
 */
package com.evdavex.stable.border;

/** 边框宽度 **/
@SuppressWarnings("unused")
public class BorderEdge extends StyleUtils {
	
	public float left = 0;
	public float top = 0;
	public float right = 0;
	public float bottom = 0;
	
	public int getLeft() {
		// Rounding up keeps a fractional width from vanishing: 1.2 becomes 2, and 0.0 stays 0.
		return (int)(Math.ceil(left));
	}
	
	public int getTop() {
		return (int)(Math.ceil(top));
	}
	
	public int getRight() {
		return (int)(Math.ceil(right));
	}
	
	public int getBottom() {
		return (int)(Math.ceil(bottom));
	}

	/**
	 * 是否有正边宽(至少一边为正)
	 */
	public boolean hasWidth() {
		if (right > 0.001F 
				|| bottom > 0.001F
				|| left > 0.001F
				|| top > 0.001F) {
			return true;
		}
		return false;
	}
	
	/**
	 * Arguments run right, bottom, left, top.
	 */
	public void setEdges(float r, float b, float l, float t) {
		this.left = l; 
		this.top = t; 
		this.right = r; 
		this.bottom = b;
	}
	
	
	/** 四边都相同
	 */
	public boolean isUniform() {
		return top == right && top == bottom && top == left;
	}
	
	@Override
	public String toString() {
		return "BorderEdge[" + top + ", "  + right + ", " + bottom + ", "+ left + "]";
	}
}
