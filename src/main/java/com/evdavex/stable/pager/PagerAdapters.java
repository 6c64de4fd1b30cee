package com.evdavex.stable.pager;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapters registered under an id, for pagers that take their pages from another one.
 */
public final class PagerAdapters {

	private static final Map<String, LoopPagerAdapter> adapters = new HashMap<String, LoopPagerAdapter>();

	private PagerAdapters() {
	}

	public static void register(String id, LoopPagerAdapter adapter) {
		adapters.put(id, adapter);
	}

	@SuppressWarnings("unchecked")
	public static <T extends LoopPagerAdapter> T fromId(String id) {
		return (T) adapters.get(id);
	}
}
