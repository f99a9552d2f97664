package com.e3.pubsub;

/**
 * A session of the phone client, kept by account.
 */
public class MobileSession {

	private String userId;

	private String account;

	private String phoneCode;

	private UserConfig userConfig;

	public String getUserId() {
		return userId;
	}

	public String getAccount() {
		return account;
	}

	/** The phone's code (stands for the ip in operation logs). */
	public String getPhoneCode() {
		return phoneCode;
	}

	public void setUserConfig(UserConfig userConfig) {
		this.userConfig = userConfig;
	}
}
