/*
 * Receives the answer to a confirmation request; true lets the patch download go on.
 */
package com.evdavex.stable.update4;

public interface UpdateConfirmCallback {
	public void onConfirm(boolean isOk);
}
