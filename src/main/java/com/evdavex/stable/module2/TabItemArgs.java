/*
 * Module context with a count field that the constructor leaves at 0.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class TabItemArgs extends UZModuleContext {
	public int count;

	public TabItemArgs(String id, PageHost host) {
		super(id, host);
	}
}
