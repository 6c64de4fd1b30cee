/*
 * ServiceException built from a cause, where code 2 overwrites ServiceException's 1.
 */
package com.evdavex.stable.error2;

public class RemoteException extends ServiceException {
    private static final long serialVersionUID = 7057509319343443703L;

    public RemoteException(Throwable cause) {
        super(cause);
        setErrorCode(2);
    }
}
