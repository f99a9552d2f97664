package com.e3.workflow.node.sub;

import java.io.Serializable;

/**
 * A problem found on a node while its instance was generated, e.g. an approver without a direct
 * leader (errorType WorkflowConstants.NODEERROR_TYPE_NOAUDITUSER).
 */
public class NodeError implements Serializable {
	private static final long serialVersionUID = 1L;

	private int errorType;

	private String info;

	private String nodeId;

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
