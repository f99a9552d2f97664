package com.e3.orm.e3;

/**
 * 人员数据的版本 (one row, id "1").
 */
public class HrVersion {
	private String fid;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
}
