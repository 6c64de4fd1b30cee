/*
 * NetError with code 1, built from either a raw response or a cause. RemoteException extends it
 * and then resets the code to 2, so code 1 alone does not identify this type.
 */
package com.evdavex.stable.error2;

import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.net.NetError;

public class ServiceException extends NetError {
    private static final long serialVersionUID = 945961054856611967L;

    public ServiceException(RawResponse errorInfo) {
        super(errorInfo);
        setErrorCode(1);
    }

    public ServiceException(Throwable cause) {
        super(cause);
        setErrorCode(1);
    }
}
