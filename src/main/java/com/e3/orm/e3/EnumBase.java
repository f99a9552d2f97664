/*
 * Bean holding a name, an Integer status, an isSys flag, a formId and an isDel flag under a fid,
 * accessed through plain getters and setters.
 */
package com.e3.orm.e3;

public class EnumBase {
	private String fid;
	private String fname;
	/**
	 * fstatus, isSys and isDel are all boxed types, so each starts null rather than 0 or false.
	 */
	private Integer fstatus;
	private Boolean isSys;
	private String formId;
	private java.lang.Boolean isDel;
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
	public Integer getFstatus() {
		return fstatus;
	}
	public void setFstatus(Integer fstatus) {
		this.fstatus = fstatus;
	}
	public Boolean getIsSys() {
		return isSys;
	}
	public void setIsSys(Boolean isSys) {
		this.isSys = isSys;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
}
