/*
 * Bean that can be built two ways: an all-fields constructor assigns each of its nine parameters
 * to the matching field, and a no-argument constructor leaves every field null.
 */
package com.e3.orm.e3;

import java.util.Date;

public class EbbBase {
	private String fid;
	private String fname;
	private String content;
	private Integer ftype;
	private String issueUnit;
	private Boolean hasAccessory;
	private java.lang.Boolean isDel;
	private String issueUserId;
	private java.util.Date issueDate;
	
	/**
	 * Arguments are positional and several share the type String, so swapping, for example, fname
	 * and content still compiles and silently stores each value in the other's field.
	 */
	public EbbBase(String fid, String fname, String content, Integer ftype,
			String issueUnit, Boolean hasAccessory, java.lang.Boolean isDel,
			String issueUserId, Date issueDate) {
		super();
		this.fid = fid;
		this.fname = fname;
		this.content = content;
		this.ftype = ftype;
		this.issueUnit = issueUnit;
		this.hasAccessory = hasAccessory;
		this.isDel = isDel;
		this.issueUserId = issueUserId;
		this.issueDate = issueDate;
	}

	/**
	 * Declaring the all-fields constructor removes Java's implicit default constructor, so this
	 * one is needed for new EbbBase() to compile; every field is a reference type and starts null.
	 */
	public EbbBase() {
		super();
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getFtype() {
		return ftype;
	}

	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}

	public String getIssueUnit() {
		return issueUnit;
	}

	public void setIssueUnit(String issueUnit) {
		this.issueUnit = issueUnit;
	}

	public Boolean getHasAccessory() {
		return hasAccessory;
	}

	public void setHasAccessory(Boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}

	public java.lang.Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}

	public String getIssueUserId() {
		return issueUserId;
	}

	public void setIssueUserId(String issueUserId) {
		this.issueUserId = issueUserId;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}
	
}
