/*
 * Abstract base for workflow nodes. It holds a node's id, its description, errors and a back
 * reference to the owning WorkflowInstance, and it keeps neighbour ids in two pairs of lists:
 * module links as parsed and instance links that can later be rewired. parseModuleNode or
 * parseInstanceNode fill both pairs from a dom4j element. setWorkflowInstance must run before
 * cloneObject, saveActionFailed or removeChildrenNode, which dereference the instance. The default
 * prepared, listening and end actions return successful results with fixed statuses 2, 4 and 5,
 * and subclasses supply check, preview, instance generation and isActNode.
 */
package com.e3.workflow.node;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.sub.NodeError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public abstract class BaseNode implements WorkflowNode, Serializable {
	private static final Log log = LogFactory.getLog(BaseNode.class);

	/**
	 * Null until setWorkflowInstance is called.
	 */
	protected WorkflowInstance instance;

	protected String nodeId;

	/**
	 * Set equal to nodeId by parseModuleNode only; parseInstanceNode leaves it untouched.
	 */
	protected String moduleNodeId;

	/**
	 * Module link lists are filled only by the parse methods, and nothing in this class changes
	 * them afterwards.
	 */
	protected List<String> modulePreNodeIds = new ArrayList<String>();

	protected List<String> moduleNextNodeIds = new ArrayList<String>();

	/**
	 * Instance link lists start with the same ids as the module lists and are then rewired by the
	 * switch and set methods and by subclass forwardLink. getPreAndNextNode and the subclass
	 * toInstanceXml methods write these lists, not the module ones.
	 */
	protected List<String> instanceNextNodeIds = new ArrayList<String>();

	protected List<String> instancePreNodeIds = new ArrayList<String>();

	protected String des;

	protected String corrNodeId;

	protected List<NodeError> nodeErrors = new ArrayList<NodeError>();

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public List<String> getModulePreNodeIds() {
		return modulePreNodeIds;
	}

	@Override
	public List<String> getModuleNextNodeIds() {
		return moduleNextNodeIds;
	}

	@Override
	public String getDes() {
		return des;
	}

	@Override
	public void setDes(String des) {
		this.des = des;
	}

	@Override
	public WorkflowNode cloneObject() throws Exception {
		// Copies the node registered in the instance under this id, which need not be this object,
		// through a serialization round trip. Everything reachable from it, including the instance
		// reference, must be Serializable, or writeObject throws.
		WorkflowNode node = this.instance.getNode(this.nodeId);
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(node);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (WorkflowNode) in.readObject();
	}

	@Override
	public abstract NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception;

	@Override
	public NodeResult endAction(NodeParam param) throws Exception {
		// Clearing param changes only the local variable; the caller's object is untouched.
		param = null;
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(5);
		return result;
	}

	@Override
	public NodeResult preparedAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(2);
		return result;
	}

	@Override
	public abstract boolean isActNode();

	@Override
	public void switchInstancePreNodeId(String oldNodeId, String newNodeId) {
		// remove drops only the first occurrence, and add appends at the end, so order changes.
		// For example, [a,b,c] with b switched to x becomes [a,c,x]. If oldNodeId is absent,
		// newNodeId is still added.
		this.instancePreNodeIds.remove(oldNodeId);
		this.instancePreNodeIds.add(newNodeId);
	}

	@Override
	public void switchInstanceNextNodeId(String oldNodeId, String newNodeId) {
		this.instanceNextNodeIds.remove(oldNodeId);
		this.instanceNextNodeIds.add(newNodeId);
	}

	@Override
	public void parseInstanceNode(Element e) throws WorkflowException {
		try {
			// A missing preNodeIds or nextNodeIds child makes element() return null, and the next
			// call then fails. That failure surfaces as the WorkflowException below.
			this.nodeId = e.elementText("nodeId");
			this.des = e.elementText("des");
			Element preNode = e.element("preNodeIds");
			List<Element> preNodeIds = preNode.elements("preNodeId");
			if (preNodeIds != null) {
				for (Element preNodeId : preNodeIds) {
					// Each trimmed id goes into both the instance list and the module list, so
					// right after parsing the two lists are equal.
					this.instancePreNodeIds.add(StringUtils.trim(preNodeId
							.getText()));
					this.modulePreNodeIds.add(StringUtils.trim(preNodeId
							.getText()));
				}
			}
			Element nextNode = e.element("nextNodeIds");
			List<Element> nextNodeIds = nextNode.elements("nextNodeId");
			if (nextNodeIds != null) {
				for (Element nextNodeId : nextNodeIds) {
					this.instanceNextNodeIds.add(StringUtils.trim(nextNodeId
							.getText()));
					this.moduleNextNodeIds.add(StringUtils.trim(nextNodeId
							.getText()));
				}
			}
		} catch (Exception e1) {
			throw new WorkflowException("InitorNode协议解析错误.", e1);
		}
	}

	@Override
	public void parseModuleNode(Element e) throws WorkflowException {
		try {
			// The attribute takes priority, and the nodeId child element is used only when the
			// attribute is absent or blank.
			this.nodeId = e.attributeValue("nodeId");
			if (StringUtils.isBlank(this.nodeId)) {
				this.nodeId = e.elementText("nodeId");
			}
			this.moduleNodeId = this.nodeId;
			this.des = e.elementText("des");
			Element preNode = e.element("preNodeIds");
			List<Element> preNodeIds = preNode.elements("preNodeId");
			if (preNodeIds != null) {
				for (Element preNodeId : preNodeIds) {
					// Unlike parseInstanceNode, ids are stored untrimmed, so surrounding
					// whitespace in the XML text is kept.
					this.instancePreNodeIds.add(preNodeId.getText());
					this.modulePreNodeIds.add(preNodeId.getText());
				}
			}
			Element nextNode = e.element("nextNodeIds");
			List<Element> nextNodeIds = nextNode.elements("nextNodeId");
			if (nextNodeIds != null) {
				for (Element nextNodeId : nextNodeIds) {
					this.instanceNextNodeIds.add(nextNodeId.getText());
					this.moduleNextNodeIds.add(nextNodeId.getText());
				}
			}
		} catch (Exception e1) {
			throw new WorkflowException("协议解析错误.", e1);
		}
	}

	@Override
	public void saveForInstance() {
	}

	@Override
	public String toInstanceXml() {
		return null;
	}

	@Override
	public String toModuleXml() {
		return null;
	}

	@Override
	public abstract void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException;

	@Override
	public void saveActionFailed() throws WorkflowException {
		// Deletes the whole stored workflow instance identified by its fid, not just this node.
		// Any failure is rethrown as a WorkflowException.
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.removeWfInstance(this.instance.getWfInstance().getFid());
		} catch (Exception e) {
			throw new WorkflowException("error:删除流程时发生错误。", e);
		}
	}

	@Override
	public void setWorkflowInstance(WorkflowInstance instance) {
		this.instance = instance;
	}

	/**
	 * Values are appended without XML escaping, and a null des or nodeId is written as the text
	 * "null". Links come from the instance lists.
	 */
	protected String getPreAndNextNode() {
		StringBuffer sb = new StringBuffer();
		sb.append("<des>").append(this.des).append("</des>");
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
		return sb.toString();
	}

	@Override
	public abstract NodePreview previewAction(NodeParam param) throws Exception;

	@Override
	public List<String> getInstanceNextNodeIds() {
		return this.instanceNextNodeIds;
	}

	@Override
	public List<String> getInstancePreNodeIds() {
		return this.instancePreNodeIds;
	}

	@Override
	public NodeResult listeningAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(4);

		// Besides returning status 4, writes the same status to the stored instance-node record
		// looked up by this node's id, so the persisted state matches the result.
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceNode instanceNode = proxy
				.getWfInstanceNodeByNodeId(this.nodeId);
		instanceNode.setNodeStatus(4);
		proxy.updateWfInstanceNode(instanceNode);
		return result;
	}

	@Override
	public void setInstanceNextNodeIds(List<String> nextNodeIds) {
		// The given list is stored itself rather than copied, so the caller and later switch calls
		// work on the same list.
		this.instanceNextNodeIds = nextNodeIds;
	}

	@Override
	public void setInstancePreNodeIds(List<String> preNodeIds) {
		this.instancePreNodeIds = preNodeIds;
	}

	@Override
	public Set<String> getAuditUserIds() {
		return null;
	}

	@Override
	public List<NodeError> getNodeErrors() {
		return this.nodeErrors;
	}

	@Override
	public void addNodeError(NodeError error) {
		this.nodeErrors.add(error);
	}

	@Override
	public String getModuleNodeId() {
		return this.moduleNodeId;
	}

	@Override
	public void setModuleNodeId(String moduleNodeId) {
		this.moduleNodeId = moduleNodeId;
	}

	@Override
	public void removeChildrenNode(WorkflowNode parentNode) {
		// Cascades removal down the instance links: each child is asked to remove itself with this
		// node as its parent, and then this node's id is removed from the instance's nodes. For a
		// chain a→b→c, c goes first, then b, then a. The parentNode argument is used only by
		// converge overrides.
		for (String childNodeId : this.instanceNextNodeIds) {
			WorkflowNode childNode = this.instance.getNode(childNodeId);
			childNode.removeChildrenNode(this);
		}
		this.instance.getNodes().remove(this.nodeId);
	}

	@Override
	public String getCorrNodeId() {
		return this.corrNodeId;
	}

	@Override
	public void setCorrNodeId(String corrNodeId) {
		this.corrNodeId = corrNodeId;
	}
}
