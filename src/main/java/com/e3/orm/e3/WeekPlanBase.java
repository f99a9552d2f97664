/*
 * Holds the header data of one week plan as a mutable bean with ten private fields and matching
 * accessors. No field is validated, so any relation between startDate and endDate, or between
 * ftype and the flags, is left to the code that fills it.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 周计划
 */
public class WeekPlanBase {
	private String fid;
	private String userId;
	private String unitId;
	private String reporteder;
	/**
	 * startDate and endDate are separate Date references stored as passed in. The class does not
	 * check that startDate is not after endDate.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * A boxed Integer code whose meanings are not defined in this class. It is null until set.
	 */
	private Integer ftype;
	/**
	 * A Boolean object, so a plan not yet marked either way reads as null rather than false.
	 */
	private Boolean isFinished;
	private String summaryMemo;
	private String summaryAnswer;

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

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getReporteder() {
		return reporteder;
	}

	public void setReporteder(String reporteder) {
		this.reporteder = reporteder;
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

	public Integer getFtype() {
		return ftype;
	}

	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}

	public Boolean getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(Boolean isFinished) {
		this.isFinished = isFinished;
	}

	public String getSummaryMemo() {
		return summaryMemo;
	}

	public void setSummaryMemo(String summaryMemo) {
		this.summaryMemo = summaryMemo;
	}

	public String getSummaryAnswer() {
		return summaryAnswer;
	}

	public void setSummaryAnswer(String summaryAnswer) {
		this.summaryAnswer = summaryAnswer;
	}
}
