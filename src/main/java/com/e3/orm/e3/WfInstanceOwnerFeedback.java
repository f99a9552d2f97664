/*
 * Holds one feedback entry with an ownerId String, its author userId, text and creation date, as a
 * plain mutable bean.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 处理人反馈
 */
public class WfInstanceOwnerFeedback {
	private String fid;
	private String ownerId;
	private String userId;
	private String feedbackContent;
	/**
	 * Stored by reference, and this class fills in no creation time.
	 */
	private Date createDate;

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

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
