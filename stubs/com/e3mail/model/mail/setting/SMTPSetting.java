/*
 * Stand-in for the SMTP account settings of the separate mail module (not part of this source
 * tree): the members T6Register uses. Only reached after a dongle was read (see T6Dog).
 */
package com.e3mail.model.mail.setting;

public class SMTPSetting {

	private String smtpHost;

	private String userName;

	private String pwd;

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
