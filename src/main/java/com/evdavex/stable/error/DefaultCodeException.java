/*
 * CodeException fixed to code 1002, with or without a message.
 */
package com.evdavex.stable.error;

public class DefaultCodeException extends CodeException {
	private static final long serialVersionUID = -1426533877490484964L;
	
    public DefaultCodeException() {
        super(1002);
    }
    
    public DefaultCodeException(String message) {
    	super(1002,message);
    }
}
