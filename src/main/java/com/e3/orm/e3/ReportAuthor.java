/*
 * Holds who may view one report: the whole unit when isAll is true, or else the users in userIds.
 * isAll is primitive, so it starts false, and nothing here clears userIds when isAll is set.
 */
package com.e3.orm.e3;

/**
 * 流程统计报表的查看权限
 */
public class ReportAuthor {
	private String fid;
	private String reportId;//报表id
	private boolean isAll;//是否全单位
	private String userIds;//人员id，逗号隔开

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public boolean getIsAll() {
		return isAll;
	}
	public void setIsAll(boolean isAll) {
		this.isAll = isAll;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
}
