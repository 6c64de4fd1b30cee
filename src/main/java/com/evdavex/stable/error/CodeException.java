/*
 * Checked exception carrying an integer code, with an optional message or cause; the subclasses
 * here fix the code to 1002 or 1009.
 */
package com.evdavex.stable.error;

public class CodeException extends Exception {
	private static final long serialVersionUID = 3731842424390998726L;

    private final int code;

    public CodeException(int code) {
        this.code = code;
    }

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodeException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
