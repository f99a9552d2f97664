/*
 * Holds one poll: its subject, the user and unit that started it, its state and type codes, and
 * the times it was created, issued and is due to end. It also records whether the poll ends on its
 * own at that end time. The class stores these values only; nothing here compares the dates or
 * changes the state.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 投票
 */
public class PollBase {
	private String fid;
	private String fname;//投票主题
	private String userId;//发起人id
	private String unitId;//发起单位id
	/**
	 * This field is boxed, so it may be null; values other than the two noted are not named in
	 * this code.
	 */
	private Integer ftype;//状态，3:已发布 4:已结束
	private Integer pollType;//投票类型
	private Date createTime;//创建时间
	private Date issueDate;//发布时间
	private Date endDate;//结束时间
	private Boolean autoEnd;//是否到期自动结束

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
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
	public Integer getFtype() {
		return ftype;
	}
	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}
	public Integer getPollType() {
		return pollType;
	}
	public void setPollType(Integer pollType) {
		this.pollType = pollType;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getIssueDate() {
		return issueDate;
	}
	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Boolean getAutoEnd() {
		return autoEnd;
	}
	public void setAutoEnd(Boolean autoEnd) {
		this.autoEnd = autoEnd;
	}
}
