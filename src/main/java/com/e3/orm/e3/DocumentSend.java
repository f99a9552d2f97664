/*
 * Holds one outgoing document: name, type, builder and build time, body text in three content
 * fields with a content-type code, signature text, attachment and archive flags, a status code and
 * a deleted flag. No method here changes the status; currentStatus is simply whatever the last
 * setter stored.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 发文
 */
public class DocumentSend {
	private String fid;
	private String fname;
	private String ftype;
	private String builder;
	/**
	 * buildDate is kept by reference, so mutating the Date passed in or returned also changes this
	 * document.
	 */
	private Date buildDate;
	private String content;
	private String content1;
	private String content2;
	/**
	 * contentType and currentStatus are ints and default to 0 on a fresh bean. The Boolean flags
	 * below default to null instead.
	 */
	private int contentType;
	private String signContent;
	private Boolean hasAccessory;
	private Boolean archive;
	private int currentStatus;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFtype() {
		return ftype;
	}
	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	public Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent1() {
		return content1;
	}
	public void setContent1(String content1) {
		this.content1 = content1;
	}
	public String getContent2() {
		return content2;
	}
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public String getSignContent() {
		return signContent;
	}
	public void setSignContent(String signContent) {
		this.signContent = signContent;
	}
	public Boolean getHasAccessory() {
		return hasAccessory;
	}
	public void setHasAccessory(Boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}
	public Boolean getArchive() {
		return archive;
	}
	public void setArchive(Boolean archive) {
		this.archive = archive;
	}
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
