package com.e3.workflow.engineer;

import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;

import java.io.Serializable;

/**
 * 工作流引擎: turns a flow definition into an instance and drives its nodes. An engineer works on
 * one WorkflowInstance at a time, and the instance refers back to it.
 */
public interface WorkflowEngineer extends Serializable {

	String getID();

	WorkflowInstance getWorkflowInstance();

	void setWorkflowInstance(WorkflowInstance instance);

	/**
	 * Builds this engineer's instance from the nodes of a flow definition.
	 */
	void parseModultToInstance(WorkflowModule module) throws Exception;

	/**
	 * Generates the instance nodes (approvers, chosen branches) from the definition.
	 */
	void generate(NodeParam param) throws Exception;

	NodeResult check(NodeParam param) throws Exception;

	/**
	 * Stores the instance record and the rows of its nodes.
	 */
	void save(NodeParam param) throws Exception;

	void start(NodeParam param) throws Exception;

	/**
	 * Runs node from the stage status (a WORKFLOWNODE_STATUS_* value) on as far as it goes.
	 */
	NodeResult processNodeAction(WorkflowNode node, int status, NodeParam param) throws Exception;

	NodePreview preview(NodeParam param) throws Exception;

	void stop() throws Exception;

	void finish() throws Exception;

	void restart() throws Exception;
}
