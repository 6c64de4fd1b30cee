/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package com.evdavex.stable.error;

public class EmptyRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -785314021592982715L;
}
