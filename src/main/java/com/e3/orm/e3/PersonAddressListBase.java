/*
 * Holds one contact in a user's own address book: the owning user's id, the name, two phone
 * numbers, e-mail, QQ and MSN handles, a birthday and a note. Every field is a reference type, so
 * an unset field is null. The setters store values as given, with no format checks on phones or
 * e-mail.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 个人通讯录
 */
public class PersonAddressListBase {
	private String fid;
	private String userId;//所属用户id
	private String fname;//姓名
	private String mobilePhone;
	private String otherPhone;
	private String emailAddress;
	private String qq;
	private String msn;
	/**
	 * The setter stores the caller's Date instance and the getter returns it, so edits to that
	 * object change this contact.
	 */
	private Date birthday;
	private String memo;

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
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getOtherPhone() {
		return otherPhone;
	}
	public void setOtherPhone(String otherPhone) {
		this.otherPhone = otherPhone;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getMsn() {
		return msn;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
