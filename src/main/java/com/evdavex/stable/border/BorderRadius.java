package com.evdavex.stable.border;

@SuppressWarnings("unused")
public class BorderRadius extends StyleUtils {

	
	/**
	 * 顶左
	 */
	public Size2 topLeft = new Size2(0, 0);
	
	/**
	 * 顶右
	 */
	public Size2 topRight = new Size2(0, 0);
	
	/**
	 * 底右
	 */
	public Size2 bottomRight = new Size2(0, 0);
	
	/**
	 * 底左
	 */
	public Size2 bottomLeft = new Size2(0, 0);
	
	
	/**是否由圆角
	 */
	public boolean hasRadius() {
		// A corner counts only when both its width and height exceed 0.001.
		return topLeft.isPositive() 
				|| topRight.isPositive() 
				|| bottomRight.isPositive() 
				|| bottomLeft.isPositive();
	}
	
	/**
	 * Replaces each corner with a new Size2 instead of mutating the existing one.
	 */
	public void setRadii(float tlW, float tlH, float trW, float trH, float brW, float brH,
			float blW, float blH) {
		this.topLeft = new Size2(tlW, tlH);
		this.topRight = new Size2(trW, trH);
		this.bottomRight = new Size2(brW, brH);
		this.bottomLeft = new Size2(blW, blH);
	}
	
	
	@Override
	public String toString() {
		return "corner[" + topLeft + "," + topRight + "," + bottomRight + "," + bottomLeft + "]";
	}
}
