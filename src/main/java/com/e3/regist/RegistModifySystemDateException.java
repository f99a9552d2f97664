package com.e3.regist;

/**
 * The stored last date lies ahead of the system clock: the clock was moved back.
 */
public class RegistModifySystemDateException extends RegistException {

	private static final long serialVersionUID = 1L;

	public RegistModifySystemDateException(String message) {
		super(message);
	}
}
