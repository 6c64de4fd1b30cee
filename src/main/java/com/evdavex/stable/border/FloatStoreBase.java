/*
 * A Float store whose put ignores values within 0.00001 of the stored one.
 */
package com.evdavex.stable.border;

@SuppressWarnings("unused")
class FloatStoreBase extends TypedValueStore<Float> {

	@Override
	protected boolean valuesEqual(Float value1, Float value2) {
		return approxEquals(value1, value2);
	}
}
