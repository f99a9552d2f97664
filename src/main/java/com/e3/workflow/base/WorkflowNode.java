/*
 * Contract for workflow graph nodes held by WorkflowInstance: identity, links to neighbouring
 * nodes kept as id lists in both a module form and an instance form, XML parsing and output for
 * each form, and action methods that take a NodeParam and return a result. WorkflowInstance relies
 * on getNodeId, the instance id lists, isActNode, toInstanceXml and setWorkflowInstance.
 */
package com.e3.workflow.base;

import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.node.sub.NodeError;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

public interface WorkflowNode extends Serializable {

	public WorkflowNode cloneObject() throws Exception;

	void setWorkflowInstance(WorkflowInstance workflowInstance);

	String getNodeId();

	void setNodeId(String nodeId);

	String getDes();

	void setDes(String des);

	String getCorrNodeId();

	void setCorrNodeId(String corrNodeId);

	/**
	 * Besides WorkflowException it may throw WorkflowNodeNoMemberException, which callers must
	 * handle as a separate case.
	 */
	void generateInstanceForModule(NodeParam nodeParam) throws WorkflowException, WorkflowNodeNoMemberException;

	void saveActionFailed() throws WorkflowException;

	List<String> getModulePreNodeIds();

	List<String> getModuleNextNodeIds();

	boolean isActNode();

	void parseModuleNode(Element nodeElement) throws WorkflowException;

	void parseInstanceNode(Element nodeElement) throws WorkflowException;

	String toModuleXml();

	String toInstanceXml();

	void saveForInstance();

	NodeResult preparedAction(NodeParam nodeParam) throws Exception;

	NodeResult executeAction(NodeParam nodeParam) throws Exception;

	NodeResult listeningAction(NodeParam nodeParam) throws Exception;

	/**
	 * Unlike the other action methods, its result is typed to carry a list of nodes.
	 */
	NodeResult<List<WorkflowNode>> checkAction(NodeParam nodeParam)throws Exception;

	NodeResult endAction(NodeParam nodeParam) throws Exception;

	NodePreview previewAction(NodeParam nodeParam) throws Exception;

	List<String> getInstanceNextNodeIds();

	List<String> getInstancePreNodeIds();

	void setInstanceNextNodeIds(List<String> instanceNextNodeIds);

	void setInstancePreNodeIds(List<String> instancePreNodeIds);

	Set<String> getAuditUserIds();

	List<NodeError> getNodeErrors();

	void addNodeError(NodeError nodeError);

	void saveAction() throws WorkflowException;

	void switchInstancePreNodeId(String orgiNodeId, String targetNodeId);

	void switchInstanceNextNodeId(String orgiNodeId, String targetNodeId);

	void forwardLink();

	Collection<String> getNextForwardNodes();

	Collection<String> getPreForwardNodes();

	String getModuleNodeId();

	void setModuleNodeId(String moduleNodeId);

	void removeChildrenNode(WorkflowNode remove);
}
