/*
 * Holds one task assigned in a meeting report: an ordering number, name, start and end dates,
 * owner id and notes.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 会议纪要中分派的任务
 */
public class MeetReportTask {
	private String fid;
	private String meetId;//会议id
	private String reportId;//会议纪要id
	/**
	 * Primitive int, so an unset task has findex 0 and sorts ahead of tasks numbered from 1.
	 */
	private int findex;//序号
	private String fname;//任务名称
	private Date startDate;
	/**
	 * No check puts startDate before endDate, and either may be null, so a span computed as
	 * endDate minus startDate could come out negative.
	 */
	private Date endDate;
	private String taskUserId;//任务负责人id
	private String memo;//任务说明

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getMeetId() {
		return meetId;
	}
	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public int getFindex() {
		return findex;
	}
	public void setFindex(int findex) {
		this.findex = findex;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getTaskUserId() {
		return taskUserId;
	}
	public void setTaskUserId(String taskUserId) {
		this.taskUserId = taskUserId;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
