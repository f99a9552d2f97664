/*
 * Holds one appraisal of a week plan as a mutable bean whose six fields pass through plain getters
 * and setters, with no validation or defaults.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 周计划评价
 */
public class WeekPlanOption {
	private String fid;
	private String planId;
	private String appraiserId;
	/**
	 * A boxed Integer whose code values are not defined here. Unboxing it while null throws
	 * NullPointerException.
	 */
	private Integer appraiseType;
	private String appraiseMemo;
	/**
	 * setAppraiseDate keeps the caller's Date object itself, so changing that object afterwards
	 * changes this record's value.
	 */
	private Date appraiseDate;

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

	public String getAppraiserId() {
		return appraiserId;
	}

	public void setAppraiserId(String appraiserId) {
		this.appraiserId = appraiserId;
	}

	public Integer getAppraiseType() {
		return appraiseType;
	}

	public void setAppraiseType(Integer appraiseType) {
		this.appraiseType = appraiseType;
	}

	public String getAppraiseMemo() {
		return appraiseMemo;
	}

	public void setAppraiseMemo(String appraiseMemo) {
		this.appraiseMemo = appraiseMemo;
	}

	public Date getAppraiseDate() {
		return appraiseDate;
	}

	public void setAppraiseDate(Date appraiseDate) {
		this.appraiseDate = appraiseDate;
	}
}
