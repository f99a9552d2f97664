package com.e3.workflow.engineer;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstance;
import com.e3.workflow.WorkflowConstants;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.WorkNodeParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 工作流引擎基类: builds, saves and runs one WorkflowInstance. A node passes through the stages
 * prepared (WORKFLOWNODE_STATUS_START) → execute (EXCUTE) → listening (LISTENING) → end (END) →
 * its successors (FINISHED); it waits in listening until an answer completes it.
 */
public abstract class BaseEngineer implements WorkflowEngineer {
	private static final long serialVersionUID = 1L;

	protected WorkflowInstance instance;

	@Override
	public abstract String getID();

	@Override
	public abstract void generate(NodeParam param) throws Exception;

	@Override
	public abstract NodeResult check(NodeParam param) throws Exception;

	@Override
	public abstract NodePreview preview(NodeParam param) throws Exception;

	@Override
	public WorkflowInstance getWorkflowInstance() {
		return instance;
	}

	@Override
	public void setWorkflowInstance(WorkflowInstance instance) {
		this.instance = instance;
	}

	/**
	 * The definition's nodes become the instance's nodes under new ids, so that the rows stored
	 * for one instance (looked up by node id) never meet those of another instance of the same
	 * flow. Every link is switched to the new ids; moduleNodeId keeps the definition's id.
	 */
	@Override
	public void parseModultToInstance(WorkflowModule module) throws Exception {
		Map<String, String> newIds = new HashMap<String, String>();
		for (WorkflowNode node : module.getNodes().values()) {
			newIds.put(node.getNodeId(), UUID.randomUUID().toString());
		}
		Map<String, WorkflowNode> nodes = new HashMap<String, WorkflowNode>();
		for (WorkflowNode node : module.getNodes().values()) {
			if (node.getInstancePreNodeIds() != null) {
				for (String preNodeId : new ArrayList<String>(node.getInstancePreNodeIds())) {
					if (newIds.containsKey(preNodeId)) {
						node.switchInstancePreNodeId(preNodeId, newIds.get(preNodeId));
					}
				}
			}
			if (node.getInstanceNextNodeIds() != null) {
				for (String nextNodeId : new ArrayList<String>(node.getInstanceNextNodeIds())) {
					if (newIds.containsKey(nextNodeId)) {
						node.switchInstanceNextNodeId(nextNodeId, newIds.get(nextNodeId));
					}
				}
			}
			if (newIds.containsKey(node.getCorrNodeId())) {
				node.setCorrNodeId(newIds.get(node.getCorrNodeId()));
			}
			if (node.getModuleNodeId() == null) {
				node.setModuleNodeId(node.getNodeId());
			}
			node.setNodeId(newIds.get(node.getNodeId()));
			nodes.put(node.getNodeId(), node);
		}
		WorkflowInstance workflowInstance = new WorkflowInstance();
		workflowInstance.setNodes(nodes);
		workflowInstance.setEngineer(this);
		this.instance = workflowInstance;
	}

	/**
	 * The initor saves the instance record (with its XML) first, then every other node its rows.
	 * A param (wfId, fname, content, createrId, moduleId, formId) makes the instance record when
	 * none is set yet. A failed node save removes the stored instance again.
	 */
	@Override
	public void save(NodeParam param) throws Exception {
		if (param != null && this.instance.getWfInstance() == null) {
			WfInstance wfInstance = new WfInstance();
			wfInstance.setFid(param.getString("wfId"));
			wfInstance.setFname(param.getString("fname"));
			wfInstance.setContent(param.getString("content"));
			wfInstance.setCreaterId(param.getString("createrId"));
			wfInstance.setModuleId(param.getString("moduleId"));
			wfInstance.setFormId(param.getString("formId"));
			wfInstance.setCreateDate(new Date());
			wfInstance.setFstatus(WorkflowConstants.WORKFLOW_STATUS_SAVE);
			this.instance.setWfInstance(wfInstance);
		}
		WorkflowNode initorNode = this.instance.getInitorNode();
		List<WorkflowNode> nodes = new ArrayList<WorkflowNode>();
		nodes.add(initorNode);
		for (WorkflowNode node : this.instance.getNodes().values()) {
			if (node != initorNode) {
				nodes.add(node);
			}
		}
		for (WorkflowNode node : nodes) {
			try {
				node.saveAction();
			} catch (WorkflowException e) {
				node.saveActionFailed();
				throw e;
			}
		}
	}

	/**
	 * Marks the instance started. The subclasses then process the initor's successors.
	 */
	@Override
	public void start(NodeParam param) throws Exception {
		updateStatus(WorkflowConstants.WORKFLOW_STATUS_START);
	}

	/**
	 * Runs node from the given stage for as long as its actions carry it on: a node that reaches
	 * the listening stage runs its listening action, and stays there while that answers LISTENING
	 * again; a node that reaches FINISHED hands on to its successors (from their prepared stage),
	 * or finishes the workflow when it has none. Nothing more runs once the workflow is stopped
	 * or finished. The answer's WorkNodeParam belongs to this node alone and is not handed on.
	 * 
	 * @return the result of the last action of this node
	 */
	@Override
	public NodeResult processNodeAction(WorkflowNode node, int status, NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setExecStatus(!isOver());
		result.setNodeStatus(status);
		if (isOver()) {
			result.setMessage("流程已停止或结束");
			return result;
		}
		int nodeStatus = status;
		while (!isOver()) {
			NodeResult actionResult;
			switch (nodeStatus) {
			case WorkflowConstants.WORKFLOWNODE_STATUS_NOTRECIEVE:
			case WorkflowConstants.WORKFLOWNODE_STATUS_START:
				actionResult = node.preparedAction(param);
				break;
			case WorkflowConstants.WORKFLOWNODE_STATUS_EXCUTE:
				actionResult = node.executeAction(param);
				break;
			case WorkflowConstants.WORKFLOWNODE_STATUS_LISTENING:
				actionResult = node.listeningAction(param);
				break;
			case WorkflowConstants.WORKFLOWNODE_STATUS_END:
				actionResult = node.endAction(param);
				break;
			case WorkflowConstants.WORKFLOWNODE_STATUS_FINISHED:
				processNextNodes(node, param instanceof WorkNodeParam ? null : param);
				return result;
			default:
				return result;
			}
			if (actionResult == null) {
				return result;
			}
			result = actionResult;
			if (!result.getExecStatus()) {
				return result;
			}
			if (nodeStatus == WorkflowConstants.WORKFLOWNODE_STATUS_LISTENING
					&& result.getNodeStatus() == WorkflowConstants.WORKFLOWNODE_STATUS_LISTENING) {
				// 等待应答
				return result;
			}
			nodeStatus = result.getNodeStatus();
		}
		return result;
	}

	private void processNextNodes(WorkflowNode node, NodeParam param) throws Exception {
		List<WorkflowNode> nextNodes = new ArrayList<WorkflowNode>();
		if (node.getInstanceNextNodeIds() != null) {
			for (String nextNodeId : node.getInstanceNextNodeIds()) {
				WorkflowNode nextNode = this.instance.getNode(nextNodeId);
				if (nextNode != null) {
					nextNodes.add(nextNode);
				}
			}
		}
		if (nextNodes.isEmpty()) {
			finish();
			return;
		}
		for (WorkflowNode nextNode : nextNodes) {
			if (isOver()) {
				return;
			}
			processNodeAction(nextNode, WorkflowConstants.WORKFLOWNODE_STATUS_START, param);
		}
	}

	private boolean isOver() {
		return this.instance.getStatus() == WorkflowConstants.WORKFLOW_STATUS_STOP
				|| this.instance.getStatus() == WorkflowConstants.WORKFLOW_STATUS_FINISH;
	}

	private void updateStatus(int status) throws Exception {
		this.instance.getWfInstance().setFstatus(status);
		this.instance.setStatus(status);
		WorkflowProxy proxy = new WorkflowProxy();
		proxy.updateWfInstance(this.instance.getWfInstance());
	}

	/**
	 * 终止流程
	 */
	@Override
	public void stop() throws Exception {
		updateStatus(WorkflowConstants.WORKFLOW_STATUS_STOP);
	}

	/**
	 * 结束流程
	 */
	@Override
	public void finish() throws Exception {
		updateStatus(WorkflowConstants.WORKFLOW_STATUS_FINISH);
	}

	/**
	 * 重新启动流程
	 */
	@Override
	public void restart() throws Exception {
		updateStatus(WorkflowConstants.WORKFLOW_STATUS_RESTART);
	}
}
