/*
 * Checks whether every branch feeding a merge point has finished. executeAction reports node
 * status 3, while listeningAction reports 5 once mergerNodeIsFinish finds all branches finished
 * and 3 otherwise. That check walks predecessor ids backwards through instance.getNode and picks
 * among its private checks by node type; those checks read owner rows through WorkflowProxy.
 * forwardLink rewrites the inherited id lists to skip non-action nodes, and toInstanceXml writes
 * them out.
 */
package com.e3.workflow.node;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.utils.LogUtil;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class MergerNode extends BaseNode {

	private static final Log log = LogFactory.getLog(MergerNode.class);

	/**
	 * Base parsing runs first. The corrNodeId child is optional, and when it is absent the field
	 * keeps whatever value it already held; parseModuleNode below does the same.
	 */
	public void parseInstanceNode(Element e) throws WorkflowException {
		super.parseInstanceNode(e);
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	public void parseModuleNode(Element e) throws WorkflowException {
		super.parseModuleNode(e);
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	/**
	 * Always passes, with no message and no next-node list, so the branch check is left to
	 * listeningAction.
	 */
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception {
		NodeResult nodeResult = new NodeResult();
		nodeResult.setExecStatus(true);
		return nodeResult;
	}

	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {

	}

	/**
	 * Returning true makes forwardLink in neighbouring nodes keep this id in their lists instead
	 * of replacing it with this node's own neighbours.
	 */
	@Override
	public boolean isActNode() {
		return true;// 分流汇聚节点为动作节点
	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {

		return null;
	}

	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setNodeStatus(3);
		result.setExecStatus(true);
		return result;
	}

	@Override
	public void forwardLink() {
		// Walks a copy because the loop itself removes and adds entries in instanceNextNodeIds.
		List<String> nextNodeIds = new ArrayList();
		nextNodeIds.addAll(instanceNextNodeIds);
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = instance.getNode(nextNodeId);
			try {
				if (nextNode != null && !nextNode.isActNode()) {
					Collection<String> nodeIds = nextNode
							.getNextForwardNodes();
					// A non-action next node is swapped for its own forward ids, so next [A] with
					// A forwarding to [B, C] becomes [B, C]. The added ids are not in the copy, so
					// they are not expanded again in this pass.
					instanceNextNodeIds.remove(nextNodeId);
					if (nodeIds != null) {
						instanceNextNodeIds.addAll(nodeIds);
					}
				}
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}

		}

		// Same replacement on the predecessor side, but with no try block, so an exception here
		// ends the method.
		List<String> preNodeIds = new ArrayList();
		preNodeIds.addAll(instancePreNodeIds);
		for (String preNodeId : preNodeIds) {
			WorkflowNode preNode = instance.getNode(preNodeId);
			if (preNode != null && !preNode.isActNode()) {
				Collection<String> nodeIds = preNode.getPreForwardNodes();
				instancePreNodeIds.remove(preNodeId);
				instancePreNodeIds.addAll(nodeIds);
			}
		}
	}

	public Collection<String> getNextForwardNodes() {
		return instanceNextNodeIds;
	}

	public Collection<String> getPreForwardNodes() {
		return instancePreNodeIds;
	}

	/**
	 * 当前分流节点的前一个汇聚节点是否执行完成
	 * 
	 * @return
	 */
	private boolean mergerNodeIsFinish(WorkflowNode workflowNode)
			throws Exception {
		// Returns false at the first predecessor found unfinished and true when all pass. With no
		// predecessors the loop never runs and the default true stands. Converge nodes go to
		// forkWorkNodeIsFinish, merge nodes recurse, and work nodes are judged by their owners.
		Collection<String> nodeIds = workflowNode.getPreForwardNodes();
		boolean isFinish = true; // 当前分流节点的前一个汇聚节点是否执行完成（默认值为true:
									 // 解决下一个汇聚节点迭代找到第一个汇聚节点时 因其中条件而造成的判断错误 由workflowNode.getPreForwardNodes()决定）
		for (String nodeId : nodeIds) {
			WorkflowNode node = instance.getNode(nodeId);
			if (node instanceof ConvergeWorkNode) { // 前一节点为汇聚节点，查找汇聚节点的前一个节点，判断是否全部执行完毕
				isFinish = forkWorkNodeIsFinish(node);
			} else if (node instanceof MergerNode) { // 前一个节点为分流汇聚节点
				isFinish = mergerNodeIsFinish(node);
			} else if (node instanceof SingleWorkNode
					|| node instanceof MultiWorkNode) {
				isFinish = isNodeFinished(node.getNodeId());
			} else {
				isFinish = true;
			}
			if (!isFinish) {
				return false;
			}
		}
		return isFinish;
	}

	/**
	 * 获取汇聚前分流节点是否执行完成
	 * 
	 * @param workflowNode
	 * @return
	 */
	private boolean forkWorkNodeIsFinish(WorkflowNode workflowNode)
			throws Exception {
		// Scans the predecessors of a converge node in order. The first reached work node with
		// owners, or the first converge or merge node, decides the result at once; reply and fork
		// nodes are only remembered for after the scan.
		Collection<String> nodeIds = workflowNode.getPreForwardNodes();
		boolean isExistPerson = false;
		WorkflowNode straLineNode = null;
		for (String nodeId : nodeIds) {
			WorkflowNode node = instance.getNode(nodeId);
			if (node instanceof SingleWorkNode || node instanceof MultiWorkNode) {
				WorkflowProxy proxy = new WorkflowProxy();
				List<WfInstanceOwner> owners = proxy
						.getWfInstanceOwnerByNodeId(nodeId);
				if (owners == null || owners.size() == 0) {
					continue;
				}
				isExistPerson = true;
				boolean nodeIsFinish = true;
				boolean nodeIsReach = true; // 是否已至该节点
				// Notify-only owners are skipped. The first other owner that has status -1 or is
				// unfinished stops the scan, and -1 is checked first. So owners [finished, -1]
				// mean not reached, while [unfinished, -1] mean reached but unfinished.
				for (WfInstanceOwner owner : owners) {
					WfInstanceOwnerAddition ownerAddition = proxy
							.getWfInstanceOwnerAddition(owner.getFid());
					if (ownerAddition.getIsNotify() != null
							&& ownerAddition.getIsNotify()) {
						continue;
					}
					if (owner.getNodeStatus().intValue() == -1) {
						nodeIsReach = false;
						break;
					}
					if (!owner.getIsfinished()) { // 存在一个人没完成，该节点判定为未完成
						nodeIsFinish = false;
						break;
					}
				}
				if (nodeIsReach) {
					return nodeIsFinish;
				}
			} else if (node instanceof ConvergeWorkNode) {
				boolean status = forkWorkNodeIsFinish(node);
				if (status) {
					return true;
				} else {
					return false;
				}
			} else if (node instanceof MergerNode) { // 解决分流节点前边的节点是汇聚节点而忽略了其已完结的情况
				boolean status = mergerNodeIsFinish(node);
				if (status) {
					return true;
				} else {
					return false;
				}
			} else if (node instanceof ReplyNode || node instanceof ForkWorkNode) { // 作为分流节点(forkWorkNode)的转阅节点---要存在一条直线连接，如果有斜线就直接判定成为对号
				straLineNode = node;
			}
		}
		// After the scan, the last remembered reply or fork node decides. Otherwise the result is
		// false when no work node had any owner, and true when each owned work node was still
		// unreached.
		if (straLineNode != null) {
			return isForkWorkNodeReach(straLineNode);
		}
		if (!isExistPerson) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否到了分流(含转阅节点)节点
	 * 
	 * @param flowNode
	 * @return
	 * @throws Exception
	 */
	private boolean isForkWorkNodeReach(WorkflowNode flowNode) throws Exception {
		// Walks back from a reply or fork node. An initiator node gives true, and a work node with
		// no owners or with an unfinished non-notify owner gives false. A finished work node lets
		// the loop go on, and other node types hand over to the matching check. An empty list
		// gives true.
		Collection<String> preNodeIds = flowNode.getPreForwardNodes();
		for (String nodeId : preNodeIds) {
			WorkflowNode node = instance.getNode(nodeId);
			if (node instanceof InitorNode) { // 最后一个节点为起始节点
				return true;
			} else if (node instanceof SingleWorkNode
					|| node instanceof MultiWorkNode) {
				WorkflowProxy proxy = new WorkflowProxy();
				List<WfInstanceOwner> owners = proxy
						.getWfInstanceOwnerByNodeId(nodeId);
				if (owners == null || owners.size() == 0) {
					return false;
				}
				for (WfInstanceOwner owner : owners) {
					WfInstanceOwnerAddition ownerAddition = proxy
							.getWfInstanceOwnerAddition(owner.getFid());
					if (ownerAddition.getIsNotify() != null
							&& ownerAddition.getIsNotify()) {
						continue;
					} else if (!owner.getIsfinished()) {
						return false;
					}
				}

			} else if (node instanceof ReplyNode || node instanceof ForkWorkNode) { // 作为分流节点---入口可能存在转阅节点
				return isForkWorkNodeReach(node);
			} else if (node instanceof ConvergeWorkNode) {
				return forkWorkNodeIsFinish(node);
			} else if (node instanceof MergerNode) {
				return mergerNodeIsFinish(node);
			}
		}
		return true;
	}

	/**
	 * 节点是否完成
	 * 
	 * @param nodeId
	 * @return
	 */
	private boolean isNodeFinished(String nodeId) throws Exception {

		// A node counts as finished only if it has at least one owner and every owner is
		// notify-only or finished. While the instance status is 4, any node with an owner passes.
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeId);
		if (owners == null || owners.size() == 0) {
			return false;
		}
		for (WfInstanceOwner owner : owners) {

			WfInstanceOwnerAddition ownerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());

			if (ownerAddition.getIsNotify() != null
					&& ownerAddition.getIsNotify()) {
				continue;
			}

			if (owner.getIsfinished()) {
				continue;
			}

			if (instance.getStatus() == 4) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * 处理监听事件
	 */
	@Override
	public NodeResult listeningAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setNodeStatus(5);
		result.setExecStatus(true);
		getInstancePreNodeIds();

		WorkflowNode node = instance.getNode(nodeId); // nodeId为当前节点ID
		boolean isFinish = mergerNodeIsFinish(node);
		// A null next list ends the whole instance through the engineer and keeps status 5,
		// whatever the branch check said.
		if (instanceNextNodeIds == null) {
			instance.getEngineer().finish();
		} else if (!isFinish) {
			result.setNodeStatus(3);
		}

		return result;

	}

	/**
	 * Values are appended without escaping, and a null corrNodeId is written as the text null.
	 */
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.MergerNode\">");
		sb.append("<nodeId>").append(nodeId).append("</nodeId>");

		sb.append("<preNodeIds>");
		for (String preNodeId : instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");

		sb.append("<nextNodeIds>");
		for (String nextNodeId : instanceNextNodeIds) {
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		}
		sb.append("</nextNodeIds>");

		sb.append("<corrNodeId>");
		sb.append(corrNodeId).append("</corrNodeId>");

		sb.append("</node>");

		return sb.toString();
	}

	public void saveAction() throws WorkflowException {
	}

	/**
	 * The removal reaches the base class only once no predecessor is left. With predecessors [P1,
	 * P2], removing P1 leaves [P2] and the node stays; removing P2 empties the list and calls
	 * super.
	 */
	public void removeChildrenNode(WorkflowNode parentNode) {

		// 父节点是该节点的一个条件转入节点
		instancePreNodeIds.remove(parentNode.getNodeId());

		// 如果父节点已经没有其他节点转到本节点
		if (instancePreNodeIds.size() == 0) {
			super.removeChildrenNode(parentNode);
		}
	}

}
