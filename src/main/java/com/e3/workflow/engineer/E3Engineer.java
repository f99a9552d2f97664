/*
 * Builds a workflow instance from its model and drives it through the instance held by the base
 * class. generate lets each node reached from the initiator build its instance, and then links
 * every node in the instance's map. check and preview walk the same next-id graph depth first from
 * the initiator: check stops at the first failing node, and preview builds a tree of NodePreview
 * objects. start hands each direct successor of the initiator to processNodeAction after the base
 * start has run.
 */
package com.e3.workflow.engineer;

import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认工作流工程师 工作流引擎
 *
 */
public class E3Engineer extends BaseEngineer {
	private static final Log log = LogFactory.getLog(E3Engineer.class);
	/**
	 * getID returns this key, and WorkflowFactory registers engineers under it; its default lookup
	 * asks for this key first.
	 */
	private final String id = "e3";

	/**
	 * 默认构造函数
	 */
	public E3Engineer() {
	}

	@Override
	public String getID() {
		return id;
	}

	/**
	 * 根据模块模型生成 工作流实例
	 * 
	 * @param param 生成参数
	 * @throws Exception
	 */
	@Override
	public void generate(NodeParam param) throws Exception {
		WorkflowNode initorNode = this.instance.getInitorNode();
		try {
			generateNodeInstance(initorNode, param);
			log.debug("模式化后的xml:" + this.instance.nodeXml());
		} catch (Exception e) {
			throw e;
		}
		// Linking starts only after the recursive generation has returned, and it covers every
		// node in the map, including any not reachable from the initiator.
		Iterator<WorkflowNode> iter = this.instance.getNodes().values()
				.iterator();
		while (iter.hasNext()) {
			WorkflowNode node = iter.next();
			// 正向追循环连接关系
			node.forwardLink();
		}
		log.debug("workflow xml : " + this.instance.toXml());
	}

	/**
	 * 循环设定当前节点的下节点ID列表
	 * 
	 * @param currentNode
	 *            正在处理的WorkflowNode
	 * @param nextInstanceNodeIds
	 *            下一节点 ID列表
	 */
	protected void forwardActNextNode(WorkflowNode currentNode,
			List<String> nextInstanceNodeIds) {
		// Collects the ids of act nodes found past currentNode, recursing through non-act nodes.
		// With next ids [B, D], where B is a non-act node leading to act node C and D is an act
		// node, the list gains C and then D. Unknown ids are skipped and repeats are kept.
		List<String> nextNodeIds = currentNode.getInstanceNextNodeIds();
		if (nextNodeIds == null || nextNodeIds.size() == 0)
			return;

		for (String nextNodeId : nextNodeIds) {
			WorkflowNode node = this.instance.getNode(nextNodeId);
			if (node != null) {
				if (node.isActNode()) {
					nextInstanceNodeIds.add(nextNodeId);
				} else {
					forwardActNextNode(node, nextInstanceNodeIds);
				}
			}
		}
	}

	/**
	 * 循环设置上节点
	 * 
	 * @param currentNode
	 * @param preInstanceNodeIds
	 */
	protected void forwardActPreNode(WorkflowNode currentNode,
			List<String> preInstanceNodeIds) {
		List<String> preNodeIds = currentNode.getInstancePreNodeIds();
		if (preNodeIds == null || preNodeIds.size() == 0)
			return;
		for (String preNodeId : preNodeIds) {
			WorkflowNode node = this.instance.getNode(preNodeId);
			if (node == null)
				continue;
			if (node.isActNode()) {
				preInstanceNodeIds.add(preNodeId);
			} else {
				forwardActPreNode(node, preInstanceNodeIds);
			}
		}
	}

	/**
	 * 递归生成节点工作流实例
	 * 
	 * @param node
	 * @param param
	 * @throws Exception
	 */
	protected void generateNodeInstance(WorkflowNode node,
			NodeParam<Map> param)
			throws Exception {
		node.generateInstanceForModule(param);
		// The next ids are read after generateInstanceForModule, so the walk follows the list the
		// node holds once its instance is built. An empty list ends the branch, and a node reached
		// along two paths is generated once per path.
		List<String> nodeIds = node.getInstanceNextNodeIds();
		if (nodeIds.size() == 0)
			return;
		for (String nextNodeId : nodeIds) {
			WorkflowNode nextNode = this.instance.getNode(nextNodeId);
			if (nextNode != null)
				generateNodeInstance(nextNode, param);
		}
	}

	/**
	 * 检查工作流节点
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@Override
	public NodeResult check(NodeParam param) throws Exception {
		WorkflowNode initNode = this.instance.getInitorNode();
		NodeResult result = new NodeResult();
		// An initiator with no successors fails at once with a fixed message, before any node's
		// checkAction runs.
		if (initNode.getInstanceNextNodeIds().size() == 0) {
			result.setExecStatus(false);
			result.setMessage("没有流程节点");
			return result;
		}
		StringBuffer sb = new StringBuffer();
		result.setExecStatus(checkNode(initNode, param));
		if (!result.getExecStatus())
			result.setMessage("发现节点错误");
		return result;
	}

	/**
	 * 正向循环检查当前WorkflowNode及其后续节点
	 * 
	 * @param node
	 *            正在处理的WorkflowNode
	 * @param param
	 * @throws Exception
	 */
	private boolean checkNode(WorkflowNode node, NodeParam param)
			throws Exception {
		NodeResult<List<WorkflowNode>> nodeResult = node
				.checkAction(param);
		if (!nodeResult.getExecStatus()) {
			return false;
		}

		if (node.getInstanceNextNodeIds() == null
				|| node.getInstanceNextNodeIds().size() <= 0) {
			return true;
		}
		// Successors are checked depth first in list order, and the walk stops at the first
		// failure. With next ids [A, B], a failing A means B is never checked.
		for (String nodeId : node.getInstanceNextNodeIds()) {
			WorkflowNode nextNode = this.getWorkflowInstance().getNode(
					nodeId);
			if (!checkNode(nextNode, param)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 开始启动工作流
	 * 
	 * @param param
	 * @throws Exception
	 */
	@Override
	public void start(NodeParam param) throws Exception {
		// The base start runs first, and then each direct successor of the initiator is dispatched
		// in list order.
		super.start(param);
		WorkflowNode initorNode = this.instance.getInitorNode();
		List<String> nextNodeIds = initorNode.getInstanceNextNodeIds();
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = this.instance.getNode(nextNodeId);
			this.processNodeAction(nextNode, 1, param);
		}
	}

	@Override
	public NodePreview preview(NodeParam param) throws Exception {
		WorkflowNode initorNode = this.getWorkflowInstance().getInitorNode();
		NodePreview nodePreview = initorNode.previewAction(param);
		List<String> nextNodeIds = nodePreview.getNextNodeIds();
		// Next ids come from the preview object, not the node. A null list makes this a leaf,
		// while an empty list still sets an empty next-view list. Ids with no node are left out of
		// the tree.
		if (nextNodeIds == null) {
			return nodePreview;
		}

		List<NodePreview> nextPreviewList = new ArrayList<NodePreview>();
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = this.getWorkflowInstance().getNode(
					nextNodeId);
			if (nextNode != null) {
				NodePreview nextNodePreview = nextNode.previewAction(param);
				previewNode(nextNodePreview, param);
				nextPreviewList.add(nextNodePreview);
			}
		}
		nodePreview.setNextViews(nextPreviewList);
		return nodePreview;
	}

	/**
	 * 递归生成后续节点的预览
	 * 
	 * @param nodePreview
	 */
	private void previewNode(NodePreview nodePreview, NodeParam param)
			throws Exception {
		List<String> nextNodeIds = nodePreview.getNextNodeIds();
		if (nextNodeIds == null) {
			return;
		}
		List<NodePreview> nextPreviewList = new ArrayList<NodePreview>();
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = this.getWorkflowInstance().getNode(
					nextNodeId);
			if (nextNode != null) {
				NodePreview nextNodePreview = nextNode.previewAction(param);
				previewNode(nextNodePreview, param);
				nextPreviewList.add(nextNodePreview);
			}
		}
		nodePreview.setNextViews(nextPreviewList);
	}

}
