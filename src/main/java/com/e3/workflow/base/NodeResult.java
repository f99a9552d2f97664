package com.e3.workflow.base;

/**
 * Outcome of one node action: whether it succeeded, a message, the node stage it reached (the
 * WORKFLOWNODE_STATUS_* values) and an optional result.
 */
public class NodeResult<T> {

	private boolean execStatus;

	private String message;

	private int nodeStatus;

	private T result;

	public boolean getExecStatus() {
		return execStatus;
	}

	public void setExecStatus(boolean execStatus) {
		this.execStatus = execStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(int nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
