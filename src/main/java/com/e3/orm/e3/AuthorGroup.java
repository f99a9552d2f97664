/*
 * Plain bean for one permission group with its name and code.
 */
package com.e3.orm.e3;

/**
 * 权限组
 */
public class AuthorGroup {
	private String fid;
	private String fname;
	/**
	 * Nothing here enforces that codes are unique.
	 */
	private String fcode;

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
	public String getFcode() {
		return fcode;
	}
	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
}
