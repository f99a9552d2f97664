/*
 * Holds one work log entry as a mutable bean of eleven fields with plain accessors: userId and
 * userName, title, content, log and creation dates, two sharing Strings and two flags. No logic
 * ties the fields together.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 工作日志
 */
public class WorkLogBase {
	private String fid;
	private String userId;
	private String userName;
	private String title;
	private String logContent;
	/**
	 * logDate and createDate are separate Date references stored as given. This class neither
	 * requires them to match nor fills either one in.
	 */
	private Date logDate;
	private Date createDate;
	/**
	 * shareIds and shareNames are two separate Strings. Nothing here parses either one or keeps
	 * their entries aligned.
	 */
	private String shareIds;
	private String shareNames;
	/**
	 * Both flags are Boolean objects that start as null, and unboxing one while null throws
	 * NullPointerException.
	 */
	private Boolean hasAsscessory;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getShareIds() {
		return shareIds;
	}

	public void setShareIds(String shareIds) {
		this.shareIds = shareIds;
	}

	public String getShareNames() {
		return shareNames;
	}

	public void setShareNames(String shareNames) {
		this.shareNames = shareNames;
	}

	public Boolean getHasAsscessory() {
		return hasAsscessory;
	}

	public void setHasAsscessory(Boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
