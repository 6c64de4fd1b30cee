package com.evdavex.stable.error2;

import com.evdavex.stable.error.BaseException;

public class CancelException extends BaseException {
    private static final long serialVersionUID = 930996577234513577L;

    /**
     * Error code 5; carries no message or cause.
     */
    public CancelException() {
        super();
        setErrorCode(5);
    }
}
