package com.evdavex.stable.error2;

import com.evdavex.stable.error.ErrorInfo;
import com.evdavex.stable.error.BaseException;

public class DataException extends BaseException {
    private static final long serialVersionUID = -8024936373058996712L;

    /**
     * Error code 3 for data failures, whether built from an ErrorInfo or from a cause.
     */
    public DataException(ErrorInfo errorInfo) {
        super(errorInfo);
        setErrorCode(3);
    }

    public DataException(Throwable cause) {
        super(cause);
        setErrorCode(3);
    }
}
