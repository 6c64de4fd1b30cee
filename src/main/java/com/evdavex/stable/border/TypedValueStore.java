/*
 * Keeps up to seven values by slot index, with a parallel presence flag, so a stored null still
 * counts as set. get tries the slot itself, then a partner slot, then slot 6, then the default.
 * put reports whether it changed anything, judged by the subclass's valuesEqual. Indexes outside 0
 * to 6 throw.
 */
package com.evdavex.stable.border;

/**
 * 基本数据类型值存储（有序）
 */
public abstract class TypedValueStore<T> extends StyleUtils {
	
	private final Object[] values = createValues();
	
	//兜底列表，其它值都未设置时使用
	private Object[] fallback = null;
	
	//元素是否存放的标志，true表示存在
	private final boolean[] present = createPresent();

	private static boolean[] createPresent() {
		boolean[] present = new boolean[7];
		for (int idx = 0; idx < 7; idx++) {
			present[idx] = false;
		}
		return present;
	}

	
	public T get(int type, T defaultValue) {
		//用于备选的值：1、3 以 4 为备选，0、2 以 5 为备选，其余以 6（公共值）为备选
		int spare = -1;
		
		// For example, type 3 with only slot 4 set returns slot 4's value, while type 4 has
		// partner slot 6.
		if (type == 1 || type == 3) {
			spare = 4;
		} else if (type == 0 || type == 2) {
			spare = 5;
		} else if (type == 0 || type == 2) {
			spare = 4;
		} else {
			spare = 6;
		}
		
		//优先使用精准的type值
		if (hasValue(type)) {
			return  (T)this.values[type];
		}
		//若当前类型的值存在spare留用值，则使用
		if (hasValue(spare)) {
			return (T)values[spare];
		}
		//若common值存在，则使用
		if (hasValue(6)) {
			return (T)values[6];
		}
		//若兜底备用值，则使用
		if (fallback != null) {
			return (T)fallback[type];
		}
		//都未设置时，返回默认值
		return defaultValue;
	}

	private boolean hasValue(int type) {
		return present[type];
	}

	/**
	 * 替换元素
	 */
	public boolean put(int type, T value) {
		//原值存在，且值相同，则替换后没有任何区别
		if (hasValue(type) && valuesEqual((T)values[type], value)) {
			return false;
		}
		values[type] = value;
		present[type] = true;
		return true;
	}

	/**
	 * 创建默认集合
	 */
	private static <T> Object[] createValues() {
		return new Object[7];
	}

	/**
	 * 判断值是否相等
	 */
	protected abstract boolean valuesEqual(T value1, T value2);

	@Override
	public String toString() {
		return arrayToString(values);
	}
}
