/*
 * Holds one summary of a task with an optional score: the task, the report and user it comes from,
 * the text, a creation date, and boxed attachment and deletion flags. All fields start null. The
 * class sets no range on score and does not check that the report belongs to the same task.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 任务总结与评分
 */
public class TaskSummary {
	private String fid;
	private String taskId;
	private String reportId;
	private String userId;
	private String summaryContent;
	/**
	 * The score is boxed, so null can stand for no score; unboxing it then throws a
	 * NullPointerException.
	 */
	private Integer score;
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

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSummaryContent() {
		return summaryContent;
	}

	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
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

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
