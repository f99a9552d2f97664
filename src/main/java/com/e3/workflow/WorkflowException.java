package com.e3.workflow;

/**
 * An error of the workflow engine: parsing a module, evaluating a condition, or running or saving
 * a node.
 */
public class WorkflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
