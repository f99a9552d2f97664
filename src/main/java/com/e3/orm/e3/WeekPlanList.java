/*
 * Holds one week plan entry as a mutable bean: ten private fields, each with a getter and setter
 * that copy nothing and check nothing. planId is kept as a bare String, and no lookup happens on
 * it here.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 周计划条目
 */
public class WeekPlanList {
	private String fid;
	private String planId;
	private String userId;
	/**
	 * The two Date fields are stored by reference as given, with no check on their order.
	 */
	private Date startDate;
	private Date endDate;
	private String workContent;
	private String workResult;
	/**
	 * All ministrantIds are held in one String, and this class neither splits nor validates its
	 * contents.
	 */
	private String ministrantIds;
	/**
	 * Both flags are Boolean objects that start as null, so callers must treat null apart from
	 * false before unboxing.
	 */
	private Boolean hasFinish;
	private Boolean isPass;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getWorkResult() {
		return workResult;
	}

	public void setWorkResult(String workResult) {
		this.workResult = workResult;
	}

	public String getMinistrantIds() {
		return ministrantIds;
	}

	public void setMinistrantIds(String ministrantIds) {
		this.ministrantIds = ministrantIds;
	}

	public Boolean getHasFinish() {
		return hasFinish;
	}

	public void setHasFinish(Boolean hasFinish) {
		this.hasFinish = hasFinish;
	}

	public Boolean getIsPass() {
		return isPass;
	}

	public void setIsPass(Boolean isPass) {
		this.isPass = isPass;
	}
}
