/*
 * Holds one progress report on a task: the task and user ids, the text, a creation date, and boxed
 * attachment and deletion flags. Every field is a reference type and starts null, so a caller that
 * unboxes hasAsscessory or isDel must handle null first.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 任务汇报
 */
public class TaskReport {
	private String fid;
	private String taskId;
	private String userId;
	private String reportContent;
	private Date createDate;
	private Boolean hasAsscessory;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReportContent() {
		return reportContent;
	}

	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Stores the caller's Date instance itself; no copy is made.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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
