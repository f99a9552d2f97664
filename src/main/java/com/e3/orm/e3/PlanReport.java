/*
 * Holds one progress report on a plan: the plan id, the reporting user, the text, an optional
 * score, the summary it belongs to, the creation date, an attachment flag and a deletion flag. The
 * class has only getters and setters, with no checks.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 计划的汇报
 */
public class PlanReport {
	private String fid;
	private String planId;//计划id
	/**
	 * A newly built object holds null here, not the empty string, until setSummaryId is called.
	 */
	private String summaryId;//所属总结id，未总结时为空串
	private String userId;//汇报人id
	private String reportContent;//汇报内容
	/**
	 * The score is boxed, so null can mark a report that has no score.
	 */
	private Integer score;//评分
	private Date createDate;
	private Boolean hasAsscessory;
	/**
	 * This flag is primitive, so a new report starts as not deleted (false).
	 */
	private boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getPlanId() {
		return planId;
	}
	public void setPlanId(String planId) {
		this.planId = planId;
	}
	public String getSummaryId() {
		return summaryId;
	}
	public void setSummaryId(String summaryId) {
		this.summaryId = summaryId;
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
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
