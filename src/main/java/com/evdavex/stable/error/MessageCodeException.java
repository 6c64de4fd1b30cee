/*
 * CodeException that always uses code 1002 and is built from a message.
 */
package com.evdavex.stable.error;

public class MessageCodeException extends CodeException {
    private static final long serialVersionUID = -9016496369828887591L;

    public MessageCodeException(String message) {
        super(1002, message);
    }
}
