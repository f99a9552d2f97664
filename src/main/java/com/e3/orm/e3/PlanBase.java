/*
 * Holds one work plan: its title, content, type id, state and project, who created it and in which
 * unit, the planned and actual start and end times, the people it reports to and is shared with,
 * and flags for attachments, schedule and deletion. The class only stores values. It sets no
 * defaults, checks no dates and keeps no link between the id fields and their name fields.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 工作计划
 */
public class PlanBase {
	private String fid;
	private String planTitle;//计划标题
	private String planContent;//计划内容
	/**
	 * This field holds a type id rather than the type's name.
	 */
	private String planType;//计划类型id
	/**
	 * The state is boxed, so null means no state has been set; unboxing a null value throws a
	 * NullPointerException.
	 */
	private Integer planState;//计划状态
	private String project;//所属项目
	private String createUserId;
	private String createUserName;
	private String createUnitId;
	private String createUnitName;
	private Date createDate;
	/**
	 * This is the planned window; toStartDate and toEndDate hold the actual times. Nothing here
	 * requires the start to come before the end in either pair.
	 */
	private Date startDate;//计划开始时间
	private Date endDate;//计划结束时间
	private Date toStartDate;//实际开始时间
	private Date toEndDate;//实际结束时间
	/**
	 * Ids and their matching names are kept in separate Strings, here and in showUserIds. Setting
	 * one never updates the other, so callers must keep each pair in step.
	 */
	private String receiveIds;//汇报人id
	private String receiveNames;
	private String showUserIds;//共享人id
	private String showUserNames;
	/**
	 * This flag and toSchedule are boxed, so each may be null as well as true or false.
	 */
	private Boolean hasAsscessory;//是否有附件
	private Boolean toSchedule;//是否加入日程
	/**
	 * This flag is primitive, so a new plan starts as not deleted (false).
	 */
	private boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getPlanTitle() {
		return planTitle;
	}
	public void setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
	}
	public String getPlanContent() {
		return planContent;
	}
	public void setPlanContent(String planContent) {
		this.planContent = planContent;
	}
	public String getPlanType() {
		return planType;
	}
	public void setPlanType(String planType) {
		this.planType = planType;
	}
	public Integer getPlanState() {
		return planState;
	}
	public void setPlanState(Integer planState) {
		this.planState = planState;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getCreateUserId() {
		return createUserId;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public String getCreateUnitId() {
		return createUnitId;
	}
	public void setCreateUnitId(String createUnitId) {
		this.createUnitId = createUnitId;
	}
	public String getCreateUnitName() {
		return createUnitName;
	}
	public void setCreateUnitName(String createUnitName) {
		this.createUnitName = createUnitName;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * Keeps the caller's Date instance itself, as the other Date setters do, so changing that
	 * object later changes this plan.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Date getToStartDate() {
		return toStartDate;
	}
	public void setToStartDate(Date toStartDate) {
		this.toStartDate = toStartDate;
	}
	public Date getToEndDate() {
		return toEndDate;
	}
	public void setToEndDate(Date toEndDate) {
		this.toEndDate = toEndDate;
	}
	public String getReceiveIds() {
		return receiveIds;
	}
	public void setReceiveIds(String receiveIds) {
		this.receiveIds = receiveIds;
	}
	public String getReceiveNames() {
		return receiveNames;
	}
	public void setReceiveNames(String receiveNames) {
		this.receiveNames = receiveNames;
	}
	public String getShowUserIds() {
		return showUserIds;
	}
	public void setShowUserIds(String showUserIds) {
		this.showUserIds = showUserIds;
	}
	public String getShowUserNames() {
		return showUserNames;
	}
	public void setShowUserNames(String showUserNames) {
		this.showUserNames = showUserNames;
	}
	public Boolean getHasAsscessory() {
		return hasAsscessory;
	}
	public void setHasAsscessory(Boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}
	public Boolean getToSchedule() {
		return toSchedule;
	}
	public void setToSchedule(Boolean toSchedule) {
		this.toSchedule = toSchedule;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
