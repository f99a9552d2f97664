/*
 * Tracks one recipient of a meeting report: whether and when it was opened, plus the reply text
 * and reply time.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 会议纪要的接收人
 */
public class MeetReportSendUsers {
	private String fid;
	/**
	 * meetId is stored next to reportId rather than derived from it, so both must be set.
	 */
	private String meetId;//会议id
	private String reportId;//会议纪要id
	private String userId;//接收人id
	/**
	 * isOpen and openDate have separate setters, so nothing keeps openDate non-null when isOpen is
	 * true; the same holds for answer and answerDate.
	 */
	private boolean isOpen;//是否已查看
	private Date openDate;//查看时间
	private String answer;//回复意见
	private Date answerDate;//回复时间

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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public Date getOpenDate() {
		return openDate;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public Date getAnswerDate() {
		return answerDate;
	}
	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}
}
