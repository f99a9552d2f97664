/*
 * Holds one certificate-type record as a mutable bean: private fields that are read and written
 * only through the paired getters and setters. There is no validation and no derived value.
 */
package com.e3.orm.e3;

/**
 * 证照类型
 */
public class CertType {
	private String fid;
	private String tname;
	private String smemo;
	/**
	 * isDefault and isDel are boxed Booleans, so on a fresh bean they read as null rather than
	 * false. Testing either one directly in an if statement unboxes it and throws
	 * NullPointerException until a setter has run.
	 */
	private Boolean isDefault;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getSmemo() {
		return smemo;
	}
	public void setSmemo(String smemo) {
		this.smemo = smemo;
	}
	public Boolean getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
