/*
 * Checked exception holding only an integer code, with no message or cause.
 */
package com.evdavex.stable.error;

public class CodedException extends Exception {
    private static final long serialVersionUID = 7330519489840500997L;

    private final int code;

    public CodedException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
