/*
 * Holds the status of one node within a workflow instance as a plain mutable bean, pairing the
 * instanceId and nodeId Strings with a nodeStatus code.
 */
package com.e3.orm.e3;

/**
 * 流程实例节点
 */
public class WfInstanceNode {
	private String fid;
	private String instanceId;
	private String nodeId;
	/**
	 * A boxed Integer whose codes are not defined here; null until set.
	 */
	private Integer nodeStatus;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public Integer getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(Integer nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
}
