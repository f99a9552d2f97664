/*
 * Plain bean for one logon account, tied to its user by userId; the class does no validation or
 * conversion of any field.
 */
package com.e3.orm.e3;

/**
 * 账户: the logon account of a user (state 0 unused, 1 in use, 2 stopped).
 */
public class AccountBase {
	private String fid;
	private String userId;
	private String account;
	/**
	 * Holds whatever string is set; nothing in this class transforms it.
	 */
	private String passwd;
	/**
	 * Nullable Integer with no range check.
	 */
	private Integer state;
	private Boolean useMobile;
	private Boolean useSpark;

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
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Boolean getUseMobile() {
		return useMobile;
	}
	public void setUseMobile(Boolean useMobile) {
		this.useMobile = useMobile;
	}
	public Boolean getUseSpark() {
		return useSpark;
	}
	public void setUseSpark(Boolean useSpark) {
		this.useSpark = useSpark;
	}
}
