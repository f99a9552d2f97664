/*
 * Holds one user's T6 account settings: account id, year, user, password, server and client path,
 * each a plain string linked to the user by userId.
 */
package com.e3.orm.e3;

/**
 * 人员的T6账号
 */
public class HrUserT6 {
	private String fid;
	private String userId;
	/**
	 * Bean property names come from the underscored accessors, such as getAcct_id, which gives
	 * acct_id. Renaming an accessor renames the property that callers see.
	 */
	private String acct_id;
	/**
	 * acct_year is a String, so it is compared and sorted as text, not as a number.
	 */
	private String acct_year;
	private String acct_userid;
	private String acct_pwd;
	private String acct_server;
	private String client_path;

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
	public String getAcct_id() {
		return acct_id;
	}
	public void setAcct_id(String acct_id) {
		this.acct_id = acct_id;
	}
	public String getAcct_year() {
		return acct_year;
	}
	public void setAcct_year(String acct_year) {
		this.acct_year = acct_year;
	}
	public String getAcct_userid() {
		return acct_userid;
	}
	public void setAcct_userid(String acct_userid) {
		this.acct_userid = acct_userid;
	}
	public String getAcct_pwd() {
		return acct_pwd;
	}
	public void setAcct_pwd(String acct_pwd) {
		this.acct_pwd = acct_pwd;
	}
	public String getAcct_server() {
		return acct_server;
	}
	public void setAcct_server(String acct_server) {
		this.acct_server = acct_server;
	}
	public String getClient_path() {
		return client_path;
	}
	public void setClient_path(String client_path) {
		this.client_path = client_path;
	}
}
