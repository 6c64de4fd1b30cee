package com.evdavex.stable.web2;

/**
 * A result with success flag, message, code and detail.
 */
public class OperationResult {
	/**
	 * Public fields that setResult overwrites all together.
	 */
	public boolean success;
	public String message;
	public int code;
	public CharSequence detail;

	public final boolean isSuccess() {
		return success;
	}

	/**
	 * Replaces all four fields in one call, so no value from an earlier result is kept.
	 */
	public final void setResult(boolean success, String message, int code, CharSequence detail) {
		this.success = success;
		this.message = message;
		this.code = code;
		this.detail = detail;
	}
}
