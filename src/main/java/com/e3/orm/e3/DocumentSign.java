/*
 * Holds a named signature entry with an id and a deleted flag, read and written through plain
 * accessors with no other behavior.
 */
package com.e3.orm.e3;

/**
 * 公文签章
 */
public class DocumentSign {
	private String fid;
	private String fname;
	/**
	 * isDel is a boxed Boolean, so it reads as null until it is set.
	 */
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
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
