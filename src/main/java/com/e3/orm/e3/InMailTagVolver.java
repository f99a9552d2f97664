/*
 * Links one mail id to one tag id as a bean of three strings; nothing here stops several instances
 * from holding the same pair.
 */
package com.e3.orm.e3;

/**
 * 邮件与标签的关系
 */
public class InMailTagVolver {
	private String fid;
	private String mailId;
	private String tagId;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	public String getTagId() {
		return tagId;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
