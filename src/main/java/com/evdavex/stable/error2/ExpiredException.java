/*
 * NetError with code 7, set after NetError's no-argument constructor has run.
 */
package com.evdavex.stable.error2;

import com.evdavex.stable.net.NetError;

public class ExpiredException extends NetError {
    private static final long serialVersionUID = -4816751316829384637L;

    public ExpiredException() {
        setErrorCode(7);
    }
}
