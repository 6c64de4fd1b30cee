/*
 * Module context that only passes its id and page host to the base class.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class JsCallback extends UZModuleContext {
	public JsCallback(String id, PageHost host) {
		super(id, host);
	}
}
