/*
 * Holds one task: a number, title, content and type, a level and state, the sending user, the
 * users and units it is assigned and shown to, the start, end and creation dates, and flags for
 * attachments and deletion. All fields are reference types, so each one is null until set. The
 * class stores values only and checks none of them.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 任务
 */
public class TaskBase {
	private String fid;
	private String pfid;
	private String taskNo;
	private String taskTitle;
	private String taskContent;
	private String taskType;
	/**
	 * Level and state are boxed Integers with no named values here. Null means unset, and unboxing
	 * a null value throws a NullPointerException.
	 */
	private Integer taskLevel;
	private Integer taskState;
	private String sendUserId;
	private String sendUserName;
	/**
	 * Each of the four target groups below (task users, task units, shown users and shown units)
	 * keeps ids and names in separate Strings. No setter updates the matching field, so callers
	 * must keep each pair in step.
	 */
	private String taskUserIds;
	private String taskUserNames;
	private String taskUnitIds;
	private String taskUnitNames;
	private String showUserIds;
	private String showUserNames;
	private String showUnitIds;
	private String showUnitNames;
	/**
	 * No rule here requires startDate to come before endDate.
	 */
	private Date startDate;
	private Date endDate;
	private Date createDate;
	private Boolean hasAsscessory;
	/**
	 * Unlike the primitive isDel in PlanBase, this flag is boxed, so a new task reads null rather
	 * than false. A caller that unboxes it must check for null first.
	 */
	private Boolean isDel;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPfid() {
		return pfid;
	}

	public void setPfid(String pfid) {
		this.pfid = pfid;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public Integer getTaskLevel() {
		return taskLevel;
	}

	public void setTaskLevel(Integer taskLevel) {
		this.taskLevel = taskLevel;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getTaskUserIds() {
		return taskUserIds;
	}

	public void setTaskUserIds(String taskUserIds) {
		this.taskUserIds = taskUserIds;
	}

	public String getTaskUserNames() {
		return taskUserNames;
	}

	public void setTaskUserNames(String taskUserNames) {
		this.taskUserNames = taskUserNames;
	}

	public String getTaskUnitIds() {
		return taskUnitIds;
	}

	public void setTaskUnitIds(String taskUnitIds) {
		this.taskUnitIds = taskUnitIds;
	}

	public String getTaskUnitNames() {
		return taskUnitNames;
	}

	public void setTaskUnitNames(String taskUnitNames) {
		this.taskUnitNames = taskUnitNames;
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

	public String getShowUnitIds() {
		return showUnitIds;
	}

	public void setShowUnitIds(String showUnitIds) {
		this.showUnitIds = showUnitIds;
	}

	public String getShowUnitNames() {
		return showUnitNames;
	}

	public void setShowUnitNames(String showUnitNames) {
		this.showUnitNames = showUnitNames;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Keeps the caller's Date instance itself, as the other Date setters do, so later changes to
	 * that object change this task.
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

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
