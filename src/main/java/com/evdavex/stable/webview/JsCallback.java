/*
 * Calls into a handler that answers with strings, selected by index or function name, plus a sink
 * for ConsoleErrorInfo reports.
 */
package com.evdavex.stable.webview;

import com.evdavex.stable.h5.ConsoleErrorInfo;

public interface JsCallback {
	public String callWithIndex(int index);

	public String callWithIndexAndArg(int index, String arg);

	public String callByName(String func);

	public String callByNameAndArg(String func, String arg);

	public String callByNameAndArgs(String moduleName, String methodName,
			String params);

	public void onMessage(ConsoleErrorInfo error);
}
