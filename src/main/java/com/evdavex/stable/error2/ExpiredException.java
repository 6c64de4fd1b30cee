package com.evdavex.stable.error2;

import com.evdavex.stable.error.BaseException;

public class ExpiredException extends BaseException {
    private static final long serialVersionUID = -4816751316829384637L;

    /**
     * Error code 7; no message or cause is supplied.
     */
    public ExpiredException() {
        setErrorCode(7);
    }
}
