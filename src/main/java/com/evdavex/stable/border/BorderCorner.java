/*
 * Stores one radius per corner. It turns them into eight-float arrays of x and y radii, ordered
 * top-left, top-right, bottom-right, bottom-left, either unchanged or reduced by border widths.
 */
package com.evdavex.stable.border;

/**
 * 四个圆角
 */
@SuppressWarnings("unused")
public class BorderCorner {
	
	//顶左
	public float topLeft = 0;
	//顶右
	public float topRight = 0;
	//底左
	public float bottomLeft = 0;
	//底右
	public float bottomRight = 0;
	
	/**根据g各增量值计算应该的缩小后的圆角的大小
	 */
	public final float[] shrink(float edgeLeft, float edgeTop, float edgeRight, float edgeBottom) {
		// 每两个数组元素表示一个圆角的x、y半径
		float[] radius = new float[8];
		// Each radius loses the width of the edge on that axis and is clamped at zero. For
		// example, topLeft 10 with edgeLeft 4 and edgeTop 12 gives 6 and 0.
		radius[0] = Math.max(0, topLeft - edgeLeft);
		radius[1] = Math.max(0, topLeft - edgeTop);
		radius[2] = Math.max(0, topRight - edgeRight);
		radius[3] = Math.max(0, topRight - edgeTop);
		radius[4] = Math.max(0, bottomRight - edgeRight);
		radius[5] = Math.max(0, bottomRight - edgeBottom);
		radius[6] = Math.max(0, bottomLeft - edgeLeft);
		radius[7] = Math.max(0, bottomLeft - edgeBottom);
		return radius;
	}

	/** 转换为8数组
	 */
	public final float[] toArray() {
		//每两个数组元素表示一个圆角的x、y半径
		float[] radius = new float[8];
		radius[0] = radius[1] = topLeft;
		radius[2] = radius[3] = topRight;
		radius[4] = radius[5] = bottomRight;
		radius[6] = radius[7] = bottomLeft;
		return radius;
	}

	/**是否由圆角
	 */
	public final boolean hasRadius() {
		// Radii at or below 0.001 count as absent, so tiny float residue does not mark a corner as
		// rounded.
		return topLeft > 0.001F || topRight > 0.001F || bottomLeft > 0.001F
				|| bottomRight > 0.001F;
	}

	
	public void setRadii(float tl, float tr, float bl, float br) {
		this.topLeft = tl;
		this.topRight = tr;
		this.bottomLeft = bl;
		this.bottomRight = br;
	}
	
	@Override
	public String toString() {
		return "BorderCorner[" + topLeft + ", " + topRight + ", " + bottomLeft + ", "  
				+ bottomRight + "]";
	}
}
