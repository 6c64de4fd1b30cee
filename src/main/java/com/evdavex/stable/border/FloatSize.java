/*
 * Holds a width and height as floats, compares sizes by their rounded-up integer values, and tests
 * that both sides are above a small threshold.
 */
package com.evdavex.stable.border;

@SuppressWarnings("unused")
public class FloatSize extends StyleUtils {
	/**
	 * Public and exact; only the getters round.
	 */
	public float width;
	public float height;

	//简化的尺寸对象
	public FloatSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** 简单的测判尺寸是否相等
	 */
	public boolean sameSize(FloatSize size) {
		// Compares the rounded-up integer sizes, so 2.1 and 2.9 match.
		return (size != null) && (size.getWidth() == getWidth())
				&& (size.getHeight() == getHeight());
	}

	
	public int getWidth() {
		// Math.ceil rounds up: 2.1 gives 3, 2.0 gives 2 and -0.5 gives 0.
		return (int)Math.ceil(width);
	}

	public int getHeight() {
		return (int)Math.ceil(height);
	}

	public boolean isPositive() {
		// Both dimensions must exceed 0.001.
		return width > 0.001F && height > 0.001F;
	}
	
	@Override
	public String toString() {
		// Prints the raw floats, for example "size[2.5,3.0]", not the rounded getters.
		return "size[" + width + "," + height + "]";
	}
}
