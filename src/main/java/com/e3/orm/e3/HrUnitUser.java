/*
 * Holds one assignment of a user to a unit and a position, with an in-use flag and start and end
 * dates. Several rows for the same user can exist side by side. The bean neither checks them for
 * overlap nor ties isUsed to the dates.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 人员的任职: a user in a unit at a position.
 */
public class HrUnitUser {
	private String fid;
	private String unitId;
	private String userId;
	private String positionId;
	private Boolean isUsed;
	private Date startDate;
	/**
	 * Both dates are stored by reference, and endDate stays null until it is set. A test of
	 * whether an assignment has ended must handle null.
	 */
	private Date endDate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPositionId() {
		return positionId;
	}
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	public Boolean getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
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
}
