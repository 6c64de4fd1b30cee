/*
 * Holds an elliptical radius per corner as a FloatSize width and height pair, each starting at
 * zero. It reports whether any corner passes its isPositive check.
 */
package com.evdavex.stable.border;

@SuppressWarnings("unused")
public class BorderRadius extends StyleUtils {

	
	/**
	 * 顶左
	 */
	public FloatSize topLeft = new FloatSize(0, 0);
	
	/**
	 * 顶右
	 */
	public FloatSize topRight = new FloatSize(0, 0);
	
	/**
	 * 底右
	 */
	public FloatSize bottomRight = new FloatSize(0, 0);
	
	/**
	 * 底左
	 */
	public FloatSize bottomLeft = new FloatSize(0, 0);
	
	
	/**是否由圆角
	 */
	public boolean hasRadius() {
		return topLeft.isPositive() 
				|| topRight.isPositive() 
				|| bottomRight.isPositive() 
				|| bottomLeft.isPositive();
	}
	
	/**
	 * Replaces each corner with a new FloatSize instead of mutating the existing one.
	 */
	public void setRadii(float tlW, float tlH, float trW, float trH, float brW, float brH,
			float blW, float blH) {
		// Because new objects are assigned, any FloatSize a caller kept from an earlier read is
		// not changed by this call.
		this.topLeft = new FloatSize(tlW, tlH);
		this.topRight = new FloatSize(trW, trH);
		this.bottomRight = new FloatSize(brW, brH);
		this.bottomLeft = new FloatSize(blW, blH);
	}
	
	
	@Override
	public String toString() {
		// Corners print clockwise from top-left, matching the field order.
		return "corner[" + topLeft + "," + topRight + "," + bottomRight + "," + bottomLeft + "]";
	}
}
