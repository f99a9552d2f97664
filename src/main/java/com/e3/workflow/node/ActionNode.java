/*
 * A node type with no behaviour of its own: each overridden action returns null or does nothing,
 * and isActNode reports false. Identity, XML parsing and link bookkeeping come entirely from
 * BaseNode.
 */
package com.e3.workflow.node;

import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.Collection;
import java.util.List;

public class ActionNode extends BaseNode {
	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public void saveAction() throws WorkflowException {
		
	}

	@Override
	public void forwardLink() {
	}

	@Override
	public Collection<String> getNextForwardNodes() {
		return null;
	}

	@Override
	public Collection<String> getPreForwardNodes() {
		return null;
	}

	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public boolean isActNode() {
		// Because this is false, ConvergeWorkNode.forwardLink tries to resolve any link to this
		// node through getNextForwardNodes or getPreForwardNodes. Both return null here, so that
		// link is removed and nothing replaces it.
		return false;
	}

	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {
		
	}


	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		return null;
	}
}
