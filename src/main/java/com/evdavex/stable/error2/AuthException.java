/*
 * NetError with code 6, built from a raw response or a status code string. getMessage returns a
 * fixed credentials message while the intent field is set, and NetError's own message otherwise.
 */
package com.evdavex.stable.error2;

import android.content.Intent;

import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.NetError;

public class AuthException extends NetError {
    private static final long serialVersionUID = 3209225894087981655L;

    public AuthException(RawResponse errorInfo) {
        super(errorInfo);
        setErrorCode(6);
    }

    public AuthException(String paStatusCode) {
        super(paStatusCode);
        setErrorCode(6);
    }

    private Intent intent;

    @Override
    public String getMessage() {
        if (this.intent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
