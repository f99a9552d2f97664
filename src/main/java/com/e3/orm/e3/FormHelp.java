/*
 * Pairs a row id with a user id; it holds no other data and no logic.
 */
package com.e3.orm.e3;

/**
 * 表单帮助: one row per user.
 */
public class FormHelp {
	private String fid;
	private String userid;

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
}
