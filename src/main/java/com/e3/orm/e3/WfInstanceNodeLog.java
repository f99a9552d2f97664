/*
 * Holds one processing log entry for a workflow node as a mutable bean of nine fields with
 * matching getters and setters. It carries wfId, nodeId, groupId and userId as bare Strings next
 * to an action code, answer text and answer date, with no validation, defaults or formatting.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程节点处理记录
 */
public class WfInstanceNodeLog {
	private String fid;
	private String wfId;
	private String nodeId;
	private String groupId;
	private String userId;
	/**
	 * A boxed Integer whose action codes are not defined in this class. Unboxing it while null
	 * throws NullPointerException.
	 */
	private Integer nodeAction;
	private String answerContent;
	/**
	 * Stored by reference as passed; no timestamp is filled in automatically.
	 */
	private Date answerDate;
	/**
	 * A free-form String with no structure enforced here.
	 */
	private String otherContent;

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getNodeAction() {
		return nodeAction;
	}

	public void setNodeAction(Integer nodeAction) {
		this.nodeAction = nodeAction;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public Date getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}

	public String getOtherContent() {
		return otherContent;
	}

	public void setOtherContent(String otherContent) {
		this.otherContent = otherContent;
	}
}
