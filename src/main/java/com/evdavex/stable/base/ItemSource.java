/*
 * Declares access to a NamedValue, a size and a reload call.
 */
package com.evdavex.stable.base;

import com.evdavex.stable.events.NamedValue;

public interface ItemSource {

	public NamedValue values();
	public int size();
	public void reload();

}
