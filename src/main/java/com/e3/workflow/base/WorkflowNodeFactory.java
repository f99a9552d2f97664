package com.e3.workflow.base;

import com.e3.workflow.WorkflowException;

import org.dom4j.Element;

/**
 * Builds a node from one element of a flow definition or of an instance XML. The element's class
 * attribute names the node class, e.g. class="com.e3.workflow.node.SingleWorkNode".
 */
public class WorkflowNodeFactory {

	private static final WorkflowNodeFactory factory = new WorkflowNodeFactory();

	private WorkflowNodeFactory() {
	}

	public static WorkflowNodeFactory getInstance() {
		return factory;
	}

	/**
	 * @param nodeElement the node element
	 * @param isModule true for a flow definition (parseModuleNode), false for an instance XML
	 *            (parseInstanceNode)
	 */
	public WorkflowNode generateNode(Element nodeElement, boolean isModule) throws WorkflowException {
		String className = nodeElement.attributeValue("class");
		WorkflowNode node;
		try {
			node = (WorkflowNode) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new WorkflowException("未知的流程节点类型:" + className, e);
		}
		if (isModule) {
			node.parseModuleNode(nodeElement);
		} else {
			node.parseInstanceNode(nodeElement);
		}
		return node;
	}
}
