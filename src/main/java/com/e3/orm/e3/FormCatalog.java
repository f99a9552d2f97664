/*
 * Holds one form category with a name, a numeric status and a deleted flag, kept as plain fields
 * behind accessors.
 */
package com.e3.orm.e3;

/**
 * 表单类型
 */
public class FormCatalog {
	private String fid;
	private String fname;
	/**
	 * fstatus and isdel are boxed, so both stay null until set. Each needs a null check before it
	 * is unboxed.
	 */
	private Integer fstatus;
	private Boolean isdel;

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
	public Boolean getIsdel() {
		return isdel;
	}
	public void setIsdel(Boolean isdel) {
		this.isdel = isdel;
	}
}
