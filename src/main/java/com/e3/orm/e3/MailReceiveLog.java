/*
 * Logs one fetch of mail for a user id and a mailbox account, with the time in receivedate; the
 * bean only stores these four values.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 外部邮件收信日志
 */
public class MailReceiveLog {
	private String fid;
	private String userid;
	private String mailaccount;
	private Date receivedate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getMailaccount() {
		return mailaccount;
	}
	public void setMailaccount(String mailaccount) {
		this.mailaccount = mailaccount;
	}
	public Date getReceivedate() {
		return receivedate;
	}
	public void setReceivedate(Date receivedate) {
		this.receivedate = receivedate;
	}
}
