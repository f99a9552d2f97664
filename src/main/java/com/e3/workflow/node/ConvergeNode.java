/*
 * A join node that is not an act node and is resolved away to the act nodes around it.
 * getNextForwardNodes follows only the first next link through non-act nodes until an act node is
 * reached. getPreForwardNodes gathers the act-node ancestors of all incoming branches.
 * removeChildrenNode keeps the node until every parent has been removed, and toInstanceXml writes
 * its class name and instance links.
 */
package com.e3.workflow.node;

import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConvergeNode extends BaseNode {
	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public void generateInstanceForModule(NodeParam param) throws WorkflowException, WorkflowNodeNoMemberException {

	}

	@Override
	public boolean isActNode() {
		return false;
	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public void forwardLink() {
	}

	@Override
	public Collection<String> getNextForwardNodes() {

		// An empty list is returned as is, and so is a null list (as null).
		if ((this.instanceNextNodeIds == null) || (this.instanceNextNodeIds.size() == 0)) {
			return this.instanceNextNodeIds;
		} else {
			// Only the first next node is inspected. For example, with next [x,y] and x an act
			// node, [x,y] is returned whole. If x is not an act node, resolution continues from x
			// alone and y is ignored.
			WorkflowNode nextNode = this.instance.getNode(this.instanceNextNodeIds.get(0));
			if (nextNode.isActNode()) {
				return this.instanceNextNodeIds;
			} else {
				return nextNode.getNextForwardNodes();
			}
		}

	}

	@Override
	public Collection<String> getPreForwardNodes() {
		// A set merges branches that reach the same act node, and ids with no node in the instance
		// are skipped. For example, with pre [p,q], p an act node and q a non-act node whose pre
		// is [p], the result is {p}.
		Set<String> preNodeIds = new HashSet<String>();
		for (String preNodeId : this.instancePreNodeIds) {
			WorkflowNode preNode = this.instance.getNode(preNodeId);
			if (preNode != null)
				if (preNode.isActNode()) {
					preNodeIds.add(preNodeId);
				} else {
					preNodeIds.addAll(preNode.getPreForwardNodes());
				}
		}
		return preNodeIds;
	}

	@Override
	public void saveAction() throws WorkflowException {

	}

	@Override
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		// Unlike getPreAndNextNode, no des element is written.
		sb.append("<node class=\"com.e3.workflow.node.ConvergeNode\">");
		sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
		sb.append("<preNodeIds>");
		for (String preNodeId : this.instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");
		sb.append("<nextNodeIds>");
		for (String nextNodeId : this.instanceNextNodeIds) {
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		}
		sb.append("</nextNodeIds>");
		sb.append("</node>");
		return sb.toString();
	}

	@Override
	public void removeChildrenNode(WorkflowNode parentNode) {
		// With pre [a,b], removing parent a leaves [b] and the node stays. Only when the last
		// parent goes does it cascade to its children and remove itself.
		this.instancePreNodeIds.remove(parentNode.getNodeId());
		if (this.instancePreNodeIds.size() == 0)
			super.removeChildrenNode(parentNode);
	}
}
