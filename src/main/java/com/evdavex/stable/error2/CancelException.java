/*
 * NetError without a response or cause, whose code is set to 5 after the super call.
 */
package com.evdavex.stable.error2;

import com.evdavex.stable.net.NetError;

public class CancelException extends NetError {
    private static final long serialVersionUID = 930996577234513577L;

    public CancelException() {
        super();
        setErrorCode(5);
    }
}
