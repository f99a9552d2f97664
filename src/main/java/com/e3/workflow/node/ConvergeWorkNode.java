/*
 * An act node paired with another node through corrNodeId, which is read from an optional
 * corrNodeId child when parsing and written back by toInstanceXml. forwardLink rewires its
 * instance links so they skip non-act neighbours, replacing each one with the act nodes it
 * resolves to. Because isActNode is true, converge nodes resolving through this node stop here and
 * get its link lists directly. checkAction always succeeds, and executeAction reports status 5.
 * Like ConvergeNode, it is removed only after all its parents have been removed.
 */
package com.e3.workflow.node;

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

public class ConvergeWorkNode extends BaseNode {
	private static final Log log = LogFactory.getLog(ConvergeWorkNode.class);

	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception {
		NodeResult nodeResult = new NodeResult();
		nodeResult.setExecStatus(true);
		return nodeResult;
	}

	@Override
	public void parseModuleNode(Element e) throws WorkflowException {
		super.parseModuleNode(e);
		Element fName = e.element("corrNodeId");
		// When the child is absent, corrNodeId keeps its earlier value, null on a fresh node, and
		// toInstanceXml then writes "null".
		if (fName != null)
			super.corrNodeId = fName.getTextTrim();
	}

	@Override
	public void parseInstanceNode(Element e) throws WorkflowException {
		super.parseInstanceNode(e);
		Element fName = e.element("corrNodeId");
		if (fName != null)
			super.corrNodeId = fName.getTextTrim();
	}

	@Override
	public void forwardLink() {
		// The loop runs over a copy because the live list is changed inside it.
		List<String> nextNodeIds = new ArrayList<String>();
		nextNodeIds.addAll(this.instanceNextNodeIds);
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = this.instance.getNode(nextNodeId);
			// An exception from getNextForwardNodes is caught and ignored. Since the call comes
			// before the remove, that next id stays in the list.
			try {
				if ((nextNode != null) && (!nextNode.isActNode())) {
					Collection<String> nodeIds = nextNode
							.getNextForwardNodes();
					// Replacement ids are appended at the end. A null result drops the link with
					// nothing added. For example, next [c], where c is a ConvergeNode whose first
					// next node e is an act node, becomes [e].
					this.instanceNextNodeIds.remove(nextNodeId);
					if (nodeIds != null)
						this.instanceNextNodeIds.addAll(nodeIds);
				}
			} catch (Exception e) {
			}
		}

		List<String> preNodeIds = new ArrayList<String>();
		preNodeIds.addAll(this.instancePreNodeIds);
		// This loop has no catch, so an exception from getPreForwardNodes propagates, possibly
		// after earlier ids have already been replaced.
		for (String preNodeId : preNodeIds) {
			WorkflowNode preNode = this.instance.getNode(preNodeId);
			if ((preNode != null) && (!preNode.isActNode())) {
				Collection<String> nodeIds = preNode.getPreForwardNodes();
				this.instancePreNodeIds.remove(preNodeId);
				if (nodeIds != null)
					this.instancePreNodeIds.addAll(nodeIds);
			}
		}
	}

	@Override
	public Collection<String> getNextForwardNodes() {
		// Returns the live list, so callers share it with this node.
		return this.instanceNextNodeIds;
	}

	@Override
	public Collection<String> getPreForwardNodes() {
		return this.instancePreNodeIds;
	}

	@Override
	public boolean isActNode() {
		return true;
	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		NodeResult nodeResult = new NodeResult();
		// Only a null next list ends the workflow through the engineer; an empty list does not.
		if (this.instanceNextNodeIds == null) {
			this.instance.getEngineer().finish();
		}
		nodeResult.setNodeStatus(5);
		nodeResult.setExecStatus(true);

		return nodeResult;
	}

	@Override
	public void saveAction() throws WorkflowException {
	}

	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {
	}

	@Override
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.ConvergeWorkNode\">");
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
		sb.append("<corrNodeId>");
		sb.append(this.corrNodeId).append("</corrNodeId>");
		sb.append("</node>");
		return sb.toString();
	}

	@Override
	public void removeChildrenNode(WorkflowNode parentNode) {
		// As in ConvergeNode, the node is removed and the removal cascades only after its last
		// parent has been removed.
		this.instancePreNodeIds.remove(parentNode.getNodeId());
		if (this.instancePreNodeIds.size() == 0)
			super.removeChildrenNode(parentNode);
	}
}
