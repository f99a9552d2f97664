/*
 * Holds one workflow approval authorization record as a plain mutable bean with no checks. It
 * pairs userId with authorizedUserId over a span from startDate to endDate.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程审批授权
 */
public class WfAuthorize {
	private String fid;
	private String userId;
	private String authorizedUserId;
	/**
	 * Neither Date is checked or copied. The class does not make sure startDate comes before
	 * endDate, or that the two user ids differ.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * isEnd is a separate Boolean, and nothing here keeps it in step with endDate.
	 */
	private Boolean isEnd;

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

	public String getAuthorizedUserId() {
		return authorizedUserId;
	}

	public void setAuthorizedUserId(String authorizedUserId) {
		this.authorizedUserId = authorizedUserId;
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

	public Boolean getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(Boolean isEnd) {
		this.isEnd = isEnd;
	}
}
