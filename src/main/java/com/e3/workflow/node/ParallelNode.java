/*
 * Defines a workflow node that lets the flow pass without any check: checkAction always succeeds,
 * and executeAction reports node status 5 straight away. forwardLink rewrites the inherited next
 * and predecessor id lists to skip non-action nodes. toInstanceXml writes nodeId, both lists and
 * corrNodeId, using the same corrNodeId tag the parse methods read.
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

public class ParallelNode extends BaseNode {

	private static final Log log = LogFactory.getLog(ParallelNode.class);

	/**
	 * Always succeeds, with no message and no next-node list.
	 */
	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception {
		NodeResult nodeResult = new NodeResult();
		nodeResult.setExecStatus(true);
		return nodeResult;
	}

	/**
	 * The corrNodeId child is optional, and without it the field keeps its prior value;
	 * parseInstanceNode below reads it the same way.
	 */
	@Override
	public void parseModuleNode(Element e) throws WorkflowException {
		super.parseModuleNode(e);
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	@Override
	public void parseInstanceNode(Element e) throws WorkflowException {
		super.parseInstanceNode(e);
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {

	}

	@Override
	public void forwardLink() {
		// Walks a copy of the next list because the loop removes each non-action id and appends
		// that node's forward ids in its place.
		List<String> nextNodeIds = new ArrayList();
		nextNodeIds.addAll(instanceNextNodeIds);
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = instance.getNode(nextNodeId);
			try {
				if (nextNode != null && !nextNode.isActNode()) {
					Collection<String> nodeIds = nextNode
							.getNextForwardNodes();
					instanceNextNodeIds.remove(nextNodeId);
					if (nodeIds != null) {
						instanceNextNodeIds.addAll(nodeIds);
					}
				}
			} catch (Exception e) {

			}

		}

		List<String> preNodeIds = new ArrayList();
		preNodeIds.addAll(instancePreNodeIds);
		for (String preNodeId : preNodeIds) {
			WorkflowNode preNode = instance.getNode(preNodeId);
			// The predecessor side has no try block, so an exception here leaves the method.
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
	 * Returning true keeps this id in neighbours' lists when their forwardLink skips non-action
	 * nodes.
	 */
	@Override
	public boolean isActNode() {
		return true;// 分流汇聚节点为动作节点
	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {

		return null;
	}

	/**
	 * Reports node status 5 and success at once, with no owner or branch check.
	 */
	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		NodeResult nodeResult= new NodeResult( );
		nodeResult.setNodeStatus(5) ;
		nodeResult.setExecStatus(true);
		return nodeResult;
	}

	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.ParallelNode\">");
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

}
