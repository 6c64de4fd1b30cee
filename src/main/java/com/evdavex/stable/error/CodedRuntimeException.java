/*
 * Unchecked exception carrying an integer code; the no-argument constructor sets the code to 0.
 */
package com.evdavex.stable.error;

public class CodedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 7906596804233893092L;

    private final int code;

    public CodedRuntimeException() {
        this.code = 0;
    }

    public CodedRuntimeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
