/*
 * Holds a coordination's header: its name, creator, creation time, the users involved in userids,
 * a finish memo, and finish and delete flags. userids is kept as one unparsed string, so any
 * separator or format inside it is left entirely to callers.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 协同事项
 */
public class CoordinatorBase {
	private String fid;
	private String fname;
	private String creater;
	private Date createdate;
	/**
	 * userids is a single String, not a collection. Adding or removing one user means building a
	 * new whole value and passing it to setUserids.
	 */
	private String userids;
	/**
	 * isfinish and isdel are boxed Booleans that start out null. A fresh bean therefore reports
	 * neither true nor false for either flag until a setter runs.
	 */
	private Boolean isfinish;
	private String finishmemo;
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
	public String getCreater() {
		return creater;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	public Date getCreatedate() {
		return createdate;
	}
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public String getUserids() {
		return userids;
	}
	public void setUserids(String userids) {
		this.userids = userids;
	}
	public Boolean getIsfinish() {
		return isfinish;
	}
	public void setIsfinish(Boolean isfinish) {
		this.isfinish = isfinish;
	}
	public String getFinishmemo() {
		return finishmemo;
	}
	public void setFinishmemo(String finishmemo) {
		this.finishmemo = finishmemo;
	}
	public Boolean getIsdel() {
		return isdel;
	}
	public void setIsdel(Boolean isdel) {
		this.isdel = isdel;
	}
}
