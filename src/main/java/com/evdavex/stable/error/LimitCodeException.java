/*
 * CodeException with code 1009 that also records a limit; built from a message alone, the limit is
 * Integer.MAX_VALUE, and built from a limit alone, it has no message.
 */
package com.evdavex.stable.error;

public class LimitCodeException extends CodeException {
    private static final long serialVersionUID = 6908339749836826785L;

    private final int limit;

    public LimitCodeException(int limit) {
        super(1009);
        this.limit = limit;
    }

    public LimitCodeException(String message) {
        this(message, Integer.MAX_VALUE);
    }

    public LimitCodeException(String message, int limit) {
        super(1009, message);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

}
