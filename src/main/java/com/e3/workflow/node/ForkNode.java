/*
 * Routes a workflow down one branch by testing condition functions against submitted form values.
 * parseModuleNode builds the ordered function list from the node XML. generateInstanceForModule
 * replaces the instance successor list with the target of the first matching function and detaches
 * successors that are no longer chosen. switchInstanceNextNodeId keeps the function targets in
 * step when a successor id is renamed. As a non-action node, it resolves forward and backward
 * navigation to the action nodes beyond it.
 */
package com.e3.workflow.node;

import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.sub.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.htmlparser.util.ParserException;

/**
 * 分支节点
 */

public class ForkNode extends BaseNode {

	private static final Log log = LogFactory.getLog(ForkNode.class);
	/**
	 * Functions are kept in XML order, and that order decides which branch wins when several
	 * conditions hold.
	 */
	List<Function> functions = new ArrayList<Function>();

	@Override
	public void parseModuleNode(Element e) throws WorkflowException {
		super.parseModuleNode(e);
		try {
			// Each function element becomes a Function. Any parse failure is wrapped with a
			// protocol-error message.
			List<Element> functionEs = e.elements("function");
			for (Element functionE : functionEs) {
				Function function = new Function(functionE);
				functions.add(function);
			}
		} catch (Exception ex) {
			throw new WorkflowException("ForkNode协议解析错误", ex);
		}
	}

	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param)
			throws Exception {
		return null;
	}

	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		return null;
	}

	@Override
	public void switchInstanceNextNodeId(String oldNodeId, String newNodeId) {
		super.switchInstanceNextNodeId(oldNodeId, newNodeId);
		// Only the first function targeting the old id is retargeted, because the loop breaks
		// after one match.
		for (Function function : functions) {
			if (StringUtils.equals(function.getNodeId(), oldNodeId)) {
				function.setNodeId(newNodeId);
				break;
			}
		}
	}

	/**
	 * 生成分支节点 分支节点要计算表达式来判断走哪一节点
	 * 
	 * @param param
	 */
	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException {
		// The previous successors are copied before the list is cleared, so they can be compared
		// with the new choice afterwards.
		List<String> oldNodeIds = new ArrayList<String>();
		oldNodeIds.addAll(this.instanceNextNodeIds);
		instanceNextNodeIds.clear();
		String formContent = param.getString("content");
		// With blank form content the method returns with no successors, unlinks no old successor,
		// and throws no error.
		if (StringUtils.isBlank(formContent)) {
			return;
		}
		String passedNodeId = "";
		try {
			Map<String, String> formValues = WorkflowUtils
					.parseFormContent(formContent);
			// The first function whose condition holds wins. For example, if the functions lead to
			// A then B and both match, only A becomes the successor.
			for (Function function : functions) {
				if (function.exec(formValues)) {
					passedNodeId = function.getNodeId();
					this.instanceNextNodeIds.add(function.getNodeId());
					break;
				}
			}
		} catch (ParserException e) {
			throw new WorkflowException("表单内容解析失败", e);
		}
		// No matching condition is an error. Otherwise every old successor not chosen again has
		// this node removed from its children.
		if (instanceNextNodeIds.size() == 0) {
			throw new WorkflowException("未能匹配流程条件");
		} else {
			for (String oldNodeId : oldNodeIds) {
				if(instanceNextNodeIds.contains(oldNodeId)){//新旧节点都存在
					continue;
				}else{//旧节点不再使用
					WorkflowNode node=instance.getNode(oldNodeId);
					log.debug("准备删掉子节点的节点是："+node.getDes());
					node.removeChildrenNode(this);
				}
			}
		}
	}

	/**
	 * 当前节点是否执行相关的业务
	 * 
	 * @return boolean 是 否
	 */
	@Override
	public boolean isActNode() {
		// Returning false makes neighbours walk through this node to the action nodes beyond it.
		return false;
	}

	@Override
	public void saveAction() {
	}

	@Override
	public NodeResult executeAction(NodeParam param)
			throws Exception {
		return null;
	}

	@Override
	public void forwardLink() {

	}

	@Override
	public Collection<String> getNextForwardNodes() {
		Set<String> nextNodeIds = new HashSet<String>();
		// Non-action successors are replaced by their own forward successors, so the result holds
		// only action-node ids.
		for (String nextNodeId : instanceNextNodeIds) {
			WorkflowNode nextNode = instance.getNode(nextNodeId);
			if (nextNode != null) {
				if (nextNode.isActNode()) {
					nextNodeIds.add(nextNodeId);
				} else {// 获得后续节点的后续节点
					nextNodeIds.addAll(nextNode.getNextForwardNodes());
				}
			}
		}
		return nextNodeIds;
	}
	@Override
	public Collection<String> getPreForwardNodes() {//只取第一个前置节点
		// Only the first predecessor is consulted, so the list must contain at least one id that
		// resolves in the instance.
		WorkflowNode preNode=instance.getNode(instancePreNodeIds.get(0));
		if(preNode.isActNode()){
			return this.instancePreNodeIds;
		}else{
			return preNode.getPreForwardNodes();
		}
	}
	@Override
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.ForkNode\">");
		sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
		sb.append("<preNodeIds>");
		for (String preNodeId : instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");
		sb.append("<nextNodeIds>");
		// Unlike EndNode, the chosen successor ids are written out, so the branch decision is kept
		// in the instance XML.
		for (String nextNodeId : instanceNextNodeIds) {
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		}
		sb.append("</nextNodeIds>");
		sb.append("</node>");
		return sb.toString();
	}

}
