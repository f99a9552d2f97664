/*
 * Ties one person to one plan, with an int userType for the kind of person. Because userType is
 * primitive, it reads 0 until set, and the meaning of each value is not defined here.
 */
package com.e3.orm.e3;

/**
 * 计划的接收人
 */
public class PlanReceive {
	private String fid;
	private String planId;//计划id
	private String userId;//人员id
	private int userType;//人员类型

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
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
}
