/*
 * Carries the values for one action on a workflow node on top of NodeParam: workflow, owner, node
 * and user ids, the answer text, answerChief, and the agree and attention flags. It only stores
 * and returns them, and nothing here checks or fills them.
 */
package com.e3.workflow.node;

import com.e3.workflow.base.NodeParam;

public class WorkNodeParam extends NodeParam {

	private String wfId;

	private String ownerId;

	private String nodeId;

	private String answerChief;

	private String userId;

	/**
	 * Boolean flags use is and set accessors, so as bean properties they appear as agree and
	 * attention, not isAgree and isAttention.
	 */
	private boolean isAgree;
	
	private String answerContent;

	private boolean isAttention;

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getAnswerChief() {
		return answerChief;
	}

	public void setAnswerChief(String answerChief) {
		this.answerChief = answerChief;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAgree() {
		return isAgree;
	}

	public void setAgree(boolean isAgree) {
		this.isAgree = isAgree;
	}

}
