package com.e3.regist;

/**
 * The licence register of the server: trial window, registration and the limits on accounts,
 * sessions, mobile and client connections. RegisterFactory chooses the implementation.
 */
public interface Register {

	/**
	 * Reads the stored registration and dates; fails when the trial has run out or the clock was
	 * moved back.
	 */
	void init() throws Exception;

	/**
	 * Reads the licence again.
	 */
	void reload() throws RegistException;

	boolean canUsed() throws RegistException;

	boolean checked() throws RegistException;

	boolean hasRegist() throws RegistException;

	boolean checkTimeLimit() throws RegistException;

	boolean checkAccountsLimit() throws RegistException;

	boolean checkSessionsLimit() throws RegistException;

	boolean checkUsersLimit() throws RegistException;

	boolean checkMobileLimit() throws RegistException;

	boolean checkSparkLimit() throws RegistException;

	/**
	 * The number of accounts the licence allows.
	 */
	int getRegCount() throws RegistException;
}
