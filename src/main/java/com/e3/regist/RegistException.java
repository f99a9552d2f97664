/*
 * A checked exception with the three usual constructors, each passing straight to Exception, so
 * callers must declare or catch it.
 */
package com.e3.regist;

/**
 * A registration or licence check failed.
 */
public class RegistException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegistException(String message) {
		super(message);
	}

	public RegistException(Throwable cause) {
		super(cause);
	}

	public RegistException(String message, Throwable cause) {
		super(message, cause);
	}
}
