/*
 * Unchecked exception whose only content is the throwable given as its cause.
 */
package com.evdavex.stable.error;

public class WrappedRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = -6468967874576651628L;
	
	public WrappedRuntimeException(Throwable e) {
        super(e);
    }

}
