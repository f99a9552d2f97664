/*
 * Names one group in a user's personal address book, with the owning user's id and a creation
 * date. Contacts join a group through separate link records that carry the group's id.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 个人通讯录分组
 */
public class PersonAddressListGroupBase {
	private String fid;
	private String userId;//所属用户id
	private String fname;//分组名称
	private Date buildDate;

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
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
}
