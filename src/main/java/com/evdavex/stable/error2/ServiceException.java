package com.evdavex.stable.error2;

import com.evdavex.stable.error.ErrorInfo;
import com.evdavex.stable.error.BaseException;

public class ServiceException extends BaseException {
    private static final long serialVersionUID = 945961054856611967L;

    /**
     * Error code 1; RemoteException reuses these constructors and then overwrites the code with 2.
     */
    public ServiceException(ErrorInfo errorInfo) {
        super(errorInfo);
        setErrorCode(1);
    }

    public ServiceException(Throwable cause) {
        super(cause);
        setErrorCode(1);
    }
}
