/*
 * Routes the flow after an approval step by reading the owner rows of its first predecessor.
 * executeAction takes the agree decision from qualifying owners and sends the flow to agreeNodeId
 * or refuseNodeId. It resolves the chosen target through instance.getNode into
 * instanceNextNodeIds, or ends the instance through the engineer when no target exists. Both
 * targets come from the tonNodeIds element, follow id renames in the switch methods and are
 * written back by toInstanceXml.
 */
package com.e3.workflow.node;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * 转阅节点，即不需要作者批复
 * 
 */
public class ReplyNode extends BaseNode {

	/**
	 * Target node ids for the agree and refuse outcomes. They are kept apart from
	 * instanceNextNodeIds, which executeAction rebuilds from one of them.
	 */
	private String agreeNodeId;
	private String refuseNodeId;

	@Override
	public void parseModuleNode(Element e) throws WorkflowException {
		// Unlike corrNodeId, the tonNodeIds element and both its children are read without a null
		// check, so the node XML must contain them.
		super.parseModuleNode(e);
		Element element = e.element("tonNodeIds");
		agreeNodeId = element.element("aggreeToNodeId").getText();
		refuseNodeId = element.element("refuseToNodeId").getText();
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	@Override
	public void parseInstanceNode(Element e) throws WorkflowException {
		super.parseInstanceNode(e);
		Element element = e.element("tonNodeIds");
		agreeNodeId = element.element("aggreeToNodeId").getText();
		refuseNodeId = element.element("refuseToNodeId").getText();
		Element fName = e.element("corrNodeId");
		if (fName != null) {
			corrNodeId = fName.getTextTrim();
		}
	}

	/**
	 * Keeps both targets in step when an id is renamed. StringUtils.equals is null-safe, so an
	 * unset target stays unset unless oldNodeId is also null.
	 */
	public void switchInstancePreNodeId(String oldNodeId, String newNodeId) {
		super.switchInstancePreNodeId(oldNodeId, newNodeId);
		if (StringUtils.equals(agreeNodeId, oldNodeId)) {
			agreeNodeId = newNodeId;
		}

		if (StringUtils.equals(refuseNodeId, oldNodeId)) {
			refuseNodeId = newNodeId;
		}
	}

	public void switchInstanceNextNodeId(String oldNodeId, String newNodeId) {
		super.switchInstanceNextNodeId(oldNodeId, newNodeId);
		if (StringUtils.equals(agreeNodeId, oldNodeId)) {
			agreeNodeId = newNodeId;
		}

		if (StringUtils.equals(refuseNodeId, oldNodeId)) {
			refuseNodeId = newNodeId;
		}
	}

	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {

		NodeResult result = new NodeResult();
		WorkflowProxy proxy = new WorkflowProxy();
		List<String> preNodeIds = instancePreNodeIds;
		if (preNodeIds == null) {
			throw new Exception("回复节点找不到上一个工作节点");
		}
		// Only the first predecessor is consulted; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		String preNodeId = preNodeIds.get(0);
		List<WfInstanceOwner> owners = proxy
				.getWfInstanceOwnerByNodeId(preNodeId);
		boolean nodeAgree = false;

		// Owners that are notify-only or unfinished are skipped, and so is every owner while the
		// instance status is 4. Each remaining owner overwrites nodeAgree, so the last one wins.
		// Owners [agree, refuse] route to refuseNodeId, and with no qualifying owner the refuse
		// path is taken.
		for (WfInstanceOwner owner : owners) {
			WfInstanceOwnerAddition ownerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());

			if (ownerAddition.getIsNotify() != null
					&& ownerAddition.getIsNotify()) {
				continue;
			}

			if (!owner.getIsfinished()) {
				continue;
			}

			if (instance.getStatus() == 4) {
				continue;
			}
			nodeAgree = owner.getIsAgree();
		}

		String nextNodeId = "";
		if (nodeAgree) {
			nextNodeId = agreeNodeId;
		} else {
			nextNodeId = refuseNodeId;
		}

		result.setExecStatus(true);
		result.setNodeStatus(5);

		// The next list is rebuilt from scratch. A missing target ends the instance and leaves the
		// list empty, and an action target is added as is. A non-action target is replaced by its
		// forward ids, or ends the instance when it has none.
		instanceNextNodeIds.clear();
		WorkflowNode nextNode = instance.getNode(nextNodeId);
		Collection<String> nodeIds = null;
		if (nextNode == null) {
			instance.getEngineer().finish();
		} else if (nextNode.isActNode()) {
			instanceNextNodeIds.add(nextNodeId);
		} else {
			nodeIds = nextNode.getNextForwardNodes();
			if (nodeIds == null) {
				instance.getEngineer().finish();
			} else {
				instanceNextNodeIds.addAll(nodeIds);
			}
		}
		result.setExecStatus(true);
		return result;

	}

	@Override
	public void saveAction() throws WorkflowException {

	}

	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception {
		// Fails with a message while instanceNextNodeIds is empty, as it is after executeAction
		// ends the instance.
		NodeResult nodeResult = new NodeResult();
		if (instanceNextNodeIds.size() <= 0) {
			nodeResult.setMessage("找不到下一个审批节点");
			nodeResult.setExecStatus(false);
		} else {
			nodeResult.setExecStatus(true);
		}
		return nodeResult;
	}

	@Override
	public boolean isActNode() {

		return true;
	}

	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {

	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {

		return null;
	}

	@Override
	public void forwardLink() {
		// Same forward rewriting as the other node types; failures on the next side are dropped
		// silently.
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
			if (preNode != null && !preNode.isActNode()) {
				Collection<String> nodeIds = preNode.getPreForwardNodes();
				instancePreNodeIds.remove(preNodeId);
				instancePreNodeIds.addAll(nodeIds);
			}
		}
	}

	@Override
	public Collection<String> getNextForwardNodes() {
		return instanceNextNodeIds;
	}

	@Override
	public Collection<String> getPreForwardNodes() {
		return instancePreNodeIds;
	}

	/**
	 * The tonNodeIds tag names match those the parse methods read, so written targets can be
	 * restored; a null target is written as the text null.
	 */
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.ReplyNode\">");
		sb.append("<nodeId>").append(nodeId).append("</nodeId>");

		sb.append("<preNodeIds>");
		for (String preNodeId : instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");

		sb.append("<corrNodeId>");
		sb.append(corrNodeId).append("</corrNodeId>");

		sb.append("<nextNodeIds>");
		for (String nextNodeId : instanceNextNodeIds) {
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		}
		sb.append("</nextNodeIds>");

		sb.append("<tonNodeIds>");
		sb.append("<aggreeToNodeId>");
		sb.append(agreeNodeId);
		sb.append("</aggreeToNodeId>");

		sb.append("<refuseToNodeId>");
		sb.append(refuseNodeId);
		sb.append("</refuseToNodeId>");

		sb.append("</tonNodeIds>");
		sb.append("</node>");

		return sb.toString();
	}

	public String getAgreeNodeId() {
		return agreeNodeId;
	}

	public void setAgreeNodeId(String agreeNodeId) {
		this.agreeNodeId = agreeNodeId;
	}

	public String getRefuseNodeId() {
		return refuseNodeId;
	}

	public void setRefuseNodeId(String refuseNodeId) {
		this.refuseNodeId = refuseNodeId;
	}

}
