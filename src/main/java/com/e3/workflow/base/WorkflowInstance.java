/*
 * Holds one running workflow as a map of nodes keyed by node id, filled by parseXml from each
 * child of the XML root via WorkflowNodeFactory or supplied through setNodes. Nodes name their
 * neighbours by id, and getNextNodes and getPreNodes resolve those ids through the same map, so it
 * must hold every linked id. nodeXml and toXml write the nodes back inside a workflow element, and
 * setWfInstance copies the stored record's status.
 */
package com.e3.workflow.base;

import com.e3.orm.e3.WfInstance;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.InitorNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 引擎的整体态势处理类
 * 
 */
public class WorkflowInstance implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, WorkflowNode> nodes = new HashMap<String, WorkflowNode>();
	private WfInstance wfInstance;
	private WorkflowEngineer engineer;
	/**
	 * Copied from the record's fstatus in setWfInstance and changed afterwards only through
	 * setStatus.
	 */
	private int status;

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public WorkflowInstance() {

	}

	public WorkflowInstance(Document document) throws Exception {
		this();
		this.parseXml(document);
	}

	/**
	 * Needs a non-null record, since its fstatus is read at once.
	 */
	public void setWfInstance(WfInstance instance) {
		wfInstance = instance;
		status = instance.getFstatus();
	}

	public WfInstance getWfInstance() {
		return wfInstance;
	}

	public Map<String, WorkflowNode> getNodes() {
		return nodes;
	}

	/**
	 * 解析流程XML文本并生成节点
	 * 
	 * @param xml
	 * @throws Exception
	 */
	public void parseXml(String xml) throws Exception {
		Document wfXmlDoc = DocumentHelper.parseText(xml);
		parseXml(wfXmlDoc);
	}

	public void parseXml(Document document) throws Exception {
		Element root = document.getRootElement();
		List<Element> nodeElements = root.elements();
		// A later element with the same node id replaces the earlier one in the map.
		for (Element nodeElement : nodeElements) {
			WorkflowNode node = WorkflowNodeFactory.getInstance().generateNode(nodeElement, false);
			node.setWorkflowInstance(this);
			nodes.put(node.getNodeId(), node);
		}
	}

	public WorkflowNode getNode(String nodeId) {
		return nodes.get(nodeId);
	}

	public List<WorkflowNode> getNextNodes(String nodeId) {
		// A linked id with no node in the map adds a null entry rather than being skipped.
		List<String> nodeIds = nodes.get(nodeId).getInstanceNextNodeIds();
		List<WorkflowNode> nextNodes = new ArrayList<WorkflowNode>();
		for (String nextNodeId : nodeIds) {
			WorkflowNode node = nodes.get(nextNodeId);
			nextNodes.add(node);
		}
		return nextNodes;
	}

	public List<WorkflowNode> getPreNodes(String nodeId) {
		if (StringUtils.isBlank(nodeId)) {
			return null;
		}
		List<String> nodeIds = nodes.get(nodeId).getInstancePreNodeIds();
		List<WorkflowNode> preNodes = new ArrayList<WorkflowNode>();
		for (String preNodeId : nodeIds) {
			WorkflowNode node = nodes.get(preNodeId);
			preNodes.add(node);
		}
		return preNodes;
	}

	public void setNodes(Map<String, WorkflowNode> nodes) {
		// Each node is pointed back at this instance before the map is swapped in; addNodes does
		// no such linking.
		for (WorkflowNode node : nodes.values()) {
			node.setWorkflowInstance(this);
		}
		this.nodes = nodes;
	}

	public void addNodes(WorkflowNode node) {
		nodes.put(node.getNodeId(), node);
	}

	public String nodeXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<workflow>");

		for (WorkflowNode node : nodes.values()) {
			sb.append(node.toInstanceXml());
		}

		sb.append("</workflow>");
		return sb.toString();

	}

	/**
	 * Like nodeXml but keeps only nodes whose isActNode is true; output order follows HashMap
	 * iteration, which is not fixed.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<workflow>");

		for (WorkflowNode node : nodes.values()) {
			if (node.isActNode()) {
				sb.append(node.toInstanceXml());
			}
		}

		sb.append("</workflow>");
		return sb.toString();
	}

	public WorkflowNode getInitorNode() {
		WorkflowNode initorNode = null;
		// Returns the first InitorNode met while iterating, or null if the map holds none.
		for (WorkflowNode node : nodes.values()) {
			if (node instanceof InitorNode) {
				initorNode = node;
				break;
			}
		}
		return initorNode;
	}

	public WorkflowEngineer getEngineer() {
		return engineer;
	}

	public void setEngineer(WorkflowEngineer engineer) {
		this.engineer = engineer;
	}
}
