/*
 * Receives the parsed startup report when an update check has a result.
 */
package com.evdavex.stable.update4;

public interface UpdateCheckListener {
	public void onCheckResult(ReportResponse res);
}
