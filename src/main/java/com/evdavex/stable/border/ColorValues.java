/*
 * Stores colour values through TypedValueStore and treats two values as equal through
 * equalsOrBothZero. Also builds the nine-patch chunk bytes for a bitmap stretched over one band in
 * each direction.
 */
package com.evdavex.stable.border;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 颜色数据类型存储（有序）
 */
public class ColorValues extends TypedValueStore<Integer> {

	@Override
	protected boolean valuesEqual(Integer value1, Integer value2) {
		return equalsOrBothZero(value1, value2);
	}

	/**
	 * The serialized nine-patch chunk of a bitmap that stretches between x0 and x1 and between y0
	 * and y1, with no padding and no fixed colours.
	 */
	public static byte[] buildNinePatchChunk(int x0, int x1, int y0, int y1) {
		// 4 count bytes, 7 header ints, 4 div ints and 9 colour ints make 4 + 28 + 16 + 36 = 84
		// bytes, in the device's native byte order.
		ByteBuffer buffer = ByteBuffer.allocate(4 + 4 * 7 + 4 * 4 + 4 * 9).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);   // wasDeserialized
		buffer.put((byte) 2);   // number of x divs
		buffer.put((byte) 2);   // number of y divs
		buffer.put((byte) 9);   // number of colours
		buffer.putInt(0);       // x divs offset (not used)
		buffer.putInt(0);       // y divs offset (not used)
		buffer.putInt(0);       // padding left
		buffer.putInt(0);       // padding right
		buffer.putInt(0);       // padding top
		buffer.putInt(0);       // padding bottom
		buffer.putInt(0);       // colours offset (not used)
		// Two x divs and two y divs mark one stretchable column band and one row band, cutting the
		// bitmap into 3 × 3 = 9 regions.
		buffer.putInt(x0);
		buffer.putInt(x1);
		buffer.putInt(y0);
		buffer.putInt(y1);
		// One entry per region of that 3 × 3 grid, matching the 9 written in the count byte.
		for (int i = 0; i < 9; i++) {
			buffer.putInt(1);   // no colour
		}
		return buffer.array();
	}
}
