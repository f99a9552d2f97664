/*
 * Plain holder filled in by the preview code: the two lists of approvers start empty and grow only
 * through the add methods, while the id lists and child previews stay null until set, so readers
 * must check those for null.
 */
package com.e3.workflow.base;

import com.e3.orm.e3.HrUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the preview shown before a workflow is sent: its approvers, the problems found, and
 * the previews of the nodes that follow it.
 */
public class NodePreview {

	private String des;

	private String message;

	private boolean lastNode;

	private List<String> preNodeIds;

	private List<String> nextNodeIds;

	/**
	 * getAuditUsers hands out this live list, so changes made through it change the preview.
	 */
	private List<HrUser> auditUsers = new ArrayList<HrUser>();

	/**
	 * Holds error texts, not HrUser objects.
	 */
	private List<String> errorAuditUsers = new ArrayList<String>();

	/**
	 * Nesting previews here builds a tree that follows the flow from this node onwards.
	 */
	private List<NodePreview> nextViews;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isLastNode() {
		return lastNode;
	}

	public void setLastNode(boolean lastNode) {
		this.lastNode = lastNode;
	}

	public List<String> getPreNodeIds() {
		return preNodeIds;
	}

	public void setPreNodeIds(List<String> preNodeIds) {
		this.preNodeIds = preNodeIds;
	}

	public List<String> getNextNodeIds() {
		return nextNodeIds;
	}

	public void setNextNodeIds(List<String> nextNodeIds) {
		this.nextNodeIds = nextNodeIds;
	}

	public List<HrUser> getAuditUsers() {
		return auditUsers;
	}

	public void addAuditUser(HrUser user) {
		this.auditUsers.add(user);
	}

	public List<String> getErrorAuditUsers() {
		return errorAuditUsers;
	}

	public void addErrorAuditUser(String error) {
		this.errorAuditUsers.add(error);
	}

	public List<NodePreview> getNextViews() {
		return nextViews;
	}

	public void setNextViews(List<NodePreview> nextViews) {
		this.nextViews = nextViews;
	}
}
