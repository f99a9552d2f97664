/*
 * Holds one user's CRM account details: the server address, the login id and the password, each a
 * plain string linked to the user by userId.
 */
package com.e3.orm.e3;

/**
 * 人员的CRM账号
 */
public class HrUserCRM {
	private String fid;
	/**
	 * userId ties the row to a user. Nothing here stops two rows from naming the same user.
	 */
	private String userId;
	private String crmURL;
	private String crmUserId;
	private String crmPwd;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCrmURL() {
		return crmURL;
	}
	public void setCrmURL(String crmURL) {
		this.crmURL = crmURL;
	}
	public String getCrmUserId() {
		return crmUserId;
	}
	public void setCrmUserId(String crmUserId) {
		this.crmUserId = crmUserId;
	}
	public String getCrmPwd() {
		return crmPwd;
	}
	public void setCrmPwd(String crmPwd) {
		this.crmPwd = crmPwd;
	}
}
