package com.e3.workflow;

/**
 * A workflow node found no member to hand the work to.
 */
public class WorkflowNodeNoMemberException extends WorkflowException {

	private static final long serialVersionUID = 1L;

	public WorkflowNodeNoMemberException(String message) {
		super(message);
	}
}
