package com.evdavex.stable.error2;

import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.NetError;

public class ConnectionException extends NetError {
    private static final long serialVersionUID = 8537431003441942678L;

    /**
     * Error code 4 for connection failures, with or without a RawResponse.
     */
    public ConnectionException() {
        super();
        setErrorCode(4);
    }

    public ConnectionException(RawResponse errorInfo) {
        super(errorInfo);
        setErrorCode(4);
    }
}
