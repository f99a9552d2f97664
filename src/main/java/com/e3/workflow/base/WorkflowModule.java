package com.e3.workflow.base;

import com.e3.orm.e3.WfModule;
import com.e3.workflow.node.InitorNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A flow definition (WfModule.wfXml) read into its nodes, keyed by the ids of the definition.
 * Each direct child of the root element is one node.
 */
public class WorkflowModule {

	private Map<String, WorkflowNode> nodes = new HashMap<String, WorkflowNode>();

	private WfModule wfModule;

	/**
	 * Reads a flow definition.
	 */
	public void parseXml(Document document) throws Exception {
		parse(document, true);
	}

	/**
	 * Reads the XML of a running instance (WfInstance.wfxml).
	 */
	public void parseInstanceXml(Document document) throws Exception {
		parse(document, false);
	}

	private void parse(Document document, boolean isModule) throws Exception {
		Element root = document.getRootElement();
		List<Element> nodeElements = root.elements();
		for (Element nodeElement : nodeElements) {
			WorkflowNode node = WorkflowNodeFactory.getInstance().generateNode(nodeElement, isModule);
			nodes.put(node.getNodeId(), node);
		}
	}

	public WorkflowNode getNode(String nodeId) {
		return nodes.get(nodeId);
	}

	public Map<String, WorkflowNode> getNodes() {
		return nodes;
	}

	public void setNodes(Map<String, WorkflowNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Returns null if the definition has no initor.
	 */
	public WorkflowNode getInitorNode() {
		for (WorkflowNode node : nodes.values()) {
			if (node instanceof InitorNode) {
				return node;
			}
		}
		return null;
	}

	public WfModule getWfModule() {
		return wfModule;
	}

	public void setWfModule(WfModule wfModule) {
		this.wfModule = wfModule;
	}
}
