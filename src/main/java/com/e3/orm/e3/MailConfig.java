/*
 * Holds one mail account setting for a user id: a default-sender flag and an ordering number.
 */
package com.e3.orm.e3;

/**
 * 外部邮箱账号设置
 */
public class MailConfig {
	private String fid;
	private String userid;
	/**
	 * Nothing here stops several records of one user from all holding true.
	 */
	private boolean defaultflag;//默认发信账号
	private Integer ordernum;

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
	public boolean getDefaultflag() {
		return defaultflag;
	}
	public void setDefaultflag(boolean defaultflag) {
		this.defaultflag = defaultflag;
	}
	public Integer getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(Integer ordernum) {
		this.ordernum = ordernum;
	}
}
