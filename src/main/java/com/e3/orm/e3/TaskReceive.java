/*
 * Ties one task to one receiving user and unit, with receiveType giving the role described in the
 * class note. Because receiveType is boxed, it is null until set, and null matches neither role.
 */
package com.e3.orm.e3;

/**
 * 任务接收人（receiveType 0 执行，1 抄送）
 */
public class TaskReceive {
	private String fid;
	private String taskId;
	private String userId;
	/**
	 * This id is stored beside userId; nothing here requires both to be set.
	 */
	private String unitId;
	private Integer receiveType;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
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

	public Integer getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(Integer receiveType) {
		this.receiveType = receiveType;
	}
}
