package com.evdavex.stable.error2;

import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.NetError;

public class DataException extends NetError {
    private static final long serialVersionUID = -8024936373058996712L;

    /**
     * Error code 3 for data failures, whether built from a RawResponse or from a cause.
     */
    public DataException(RawResponse errorInfo) {
        super(errorInfo);
        setErrorCode(3);
    }

    public DataException(Throwable cause) {
        super(cause);
        setErrorCode(3);
    }
}
