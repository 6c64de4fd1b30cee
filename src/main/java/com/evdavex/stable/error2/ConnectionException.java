package com.evdavex.stable.error2;

import com.evdavex.stable.error.ErrorInfo;
import com.evdavex.stable.error.BaseException;

public class ConnectionException extends BaseException {
    private static final long serialVersionUID = 8537431003441942678L;

    /**
     * Error code 4 for connection failures, with or without an ErrorInfo.
     */
    public ConnectionException() {
        super();
        setErrorCode(4);
    }

    public ConnectionException(ErrorInfo errorInfo) {
        super(errorInfo);
        setErrorCode(4);
    }
}
