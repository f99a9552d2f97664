/*
 * Holds one handler assignment within a workflow instance (user, node, dates and answer state) as
 * a mutable bean of fourteen fields. Each field has a plain getter and setter with no checks, so
 * the class never ties the fields together; for example, hasAnswered may be true while answerDate
 * is still null. Code that updates an owner record must set the related fields itself.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程实例处理人
 */
public class WfInstanceOwner {
	private String fid;
	private String wfId;
	private String nodeId;
	private String userId;
	/**
	 * A boxed Integer whose codes are not defined here. It is held apart from WfInstanceNode's
	 * nodeStatus, and nothing in this class keeps the two in sync.
	 */
	private Integer nodeStatus;
	/**
	 * All three Date fields are stored by reference, and no order among recieveDate, limitDate and
	 * answerDate is enforced.
	 */
	private Date recieveDate;
	private Date limitDate;
	private Date answerDate;
	/**
	 * A boxed Integer code with no range check; null until set.
	 */
	private Integer answerType;
	/**
	 * answerBrief and answerContent are separate Strings, and neither is derived from the other.
	 */
	private String answerBrief;
	private String answerContent;
	/**
	 * Each of the three Boolean flags starts as null, so it has three states. Unboxing one while
	 * null throws NullPointerException.
	 */
	private Boolean isAgree;
	private Boolean hasAnswered;
	private Boolean isfinished;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(Integer nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public Date getRecieveDate() {
		return recieveDate;
	}

	public void setRecieveDate(Date recieveDate) {
		this.recieveDate = recieveDate;
	}

	public Date getLimitDate() {
		return limitDate;
	}

	public void setLimitDate(Date limitDate) {
		this.limitDate = limitDate;
	}

	public Date getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}

	public Integer getAnswerType() {
		return answerType;
	}

	public void setAnswerType(Integer answerType) {
		this.answerType = answerType;
	}

	public String getAnswerBrief() {
		return answerBrief;
	}

	public void setAnswerBrief(String answerBrief) {
		this.answerBrief = answerBrief;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public Boolean getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(Boolean isAgree) {
		this.isAgree = isAgree;
	}

	public Boolean getHasAnswered() {
		return hasAnswered;
	}

	public void setHasAnswered(Boolean hasAnswered) {
		this.hasAnswered = hasAnswered;
	}

	public Boolean getIsfinished() {
		return isfinished;
	}

	public void setIsfinished(Boolean isfinished) {
		this.isfinished = isfinished;
	}
}
