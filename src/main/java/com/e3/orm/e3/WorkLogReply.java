/*
 * A plain mutable holder for one reply: every field is read and written through its own getter and
 * setter pair, with no checks or defaults, so each field stays null until set.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 工作日志回复
 */
public class WorkLogReply {
	private String fid;
	private String wlfid;
	private String userId;
	private String userName;
	private String content;
	private Date createDate;
	/**
	 * Boxed Boolean, so the flag is null until set; callers that unbox it into a boolean must
	 * handle null.
	 */
	private Boolean hasAsscessory;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getWlfid() {
		return wlfid;
	}

	public void setWlfid(String wlfid) {
		this.wlfid = wlfid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Boolean getHasAsscessory() {
		return hasAsscessory;
	}

	public void setHasAsscessory(Boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}
}
