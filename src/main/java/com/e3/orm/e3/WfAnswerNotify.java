/*
 * Holds one notification record for an approval comment as a mutable bean of five fields, with
 * plain getters and setters and no logic.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 审批意见通知
 */
public class WfAnswerNotify {
	private String fid;
	private String ownerId;
	private String userId;
	/**
	 * Stored by reference as passed in; no default time is filled in.
	 */
	private Date receiveDate;
	/**
	 * A Boolean object that starts as null, so an unset read state differs from false.
	 */
	private Boolean isRead;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
}
