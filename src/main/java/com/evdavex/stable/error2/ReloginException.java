/*
 * AuthException from a status code, whose code 8 replaces the 6 set by AuthException.
 */
package com.evdavex.stable.error2;

public class ReloginException extends AuthException {
    private static final long serialVersionUID = -3235978283837591010L;

    public ReloginException(String paStatusCode) {
        super(paStatusCode);
        setErrorCode(8);
    }
}
