/*
 * Holds one stored workflow approval comment option, its text in itemtitle and a Boolean ispass
 * flag, each with a plain accessor pair.
 */
package com.e3.orm.e3;

/**
 * 流程常用审批意见
 */
public class WfAnswer {
	private String fid;
	private String itemtitle;
	/**
	 * Null until set, which is distinct from false.
	 */
	private Boolean ispass;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getItemtitle() {
		return itemtitle;
	}

	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}

	public Boolean getIspass() {
		return ispass;
	}

	public void setIspass(Boolean ispass) {
		this.ispass = ispass;
	}
}
