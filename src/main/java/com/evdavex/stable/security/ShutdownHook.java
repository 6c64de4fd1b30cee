/*
 * Runnable whose run always throws a RuntimeException on the calling thread.
 */
package com.evdavex.stable.security;

public class ShutdownHook implements Runnable {

	@Override public void run() {
		throw new RuntimeException("Runtime Shutting down VM");
	}

}
