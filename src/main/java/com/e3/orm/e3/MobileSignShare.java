/*
 * Holds one share record that links a sign-in entry and the user who signed in to the user it is
 * shared with, plus the sign-in date. It is a plain bean whose setters store values without
 * checks.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 手机签到的分享
 */
public class MobileSignShare {
	private String fid;
	private String signfid;//签到id
	private String signUserId;//签到人id
	private String shareUserId;//被分享人id
	private Date signDate;//签到日期

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getSignfid() {
		return signfid;
	}
	public void setSignfid(String signfid) {
		this.signfid = signfid;
	}
	public String getSignUserId() {
		return signUserId;
	}
	public void setSignUserId(String signUserId) {
		this.signUserId = signUserId;
	}
	public String getShareUserId() {
		return shareUserId;
	}
	public void setShareUserId(String shareUserId) {
		this.shareUserId = shareUserId;
	}
	public Date getSignDate() {
		return signDate;
	}
	/**
	 * Stores the caller's Date instance itself, so later changes to that object show up here.
	 */
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
}
