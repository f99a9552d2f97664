/*
 * Routes a workflow instance at a branching point by evaluating condition scripts against the
 * submitted form. Both parse methods read a corrNodeId and a list of function elements into the
 * shared functions list, which executeAction walks in order until one matches. executeAction then
 * rebuilds instanceNextNodeIds from the matched target, passing a non-action target on to its own
 * forward nodes. forwardLink does a similar one-level expansion for both next and previous ids.
 * toInstanceXml writes the state back in the element layout that parseInstanceNode reads.
 */
package com.e3.workflow.node;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.sub.ExFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.htmlparser.util.ParserException;

public class ForkWorkNode extends BaseNode {

    private static final Log log = LogFactory.getLog(ForkWorkNode.class);

    /**
     * Conditions are kept in document order, and the first one whose exec returns true decides the
     * branch, so order matters. Each parse call appends to this list rather than replacing it.
     */
    List<ExFunction> functions = new ArrayList();

    /**
     * A blank corrNodeId element becomes an empty string after trimming, and an absent one leaves
     * the inherited value untouched. A missing functions element raises a NullPointerException
     * inside the try, which surfaces as a WorkflowException.
     */
    @Override
    public void parseModuleNode(Element e) throws WorkflowException {
        super.parseModuleNode(e);
        Element fName = e.element("corrNodeId");
        if (fName != null) {
            this.corrNodeId = fName.getTextTrim();
        }
        try {
            Element functionE = e.element("functions");
            List<Element> functionEs = functionE.elements("function");
            for (Element function : functionEs) {
                ExFunction fc = new ExFunction(function);
                functions.add(fc);
            }
        } catch (Exception ex) {
            throw new WorkflowException("ForkNode协议解析错误", ex);
        }
    }

    /**
     * Reads the instance element the same way parseModuleNode reads its element.
     */
    @Override
    public void parseInstanceNode(Element e) throws WorkflowException {
        super.parseInstanceNode(e);
        Element fName = e.element("corrNodeId");
        if (fName != null) {
            this.corrNodeId = fName.getTextTrim();
        }
        try {
            Element functionE = e.element("functions");
            List<Element> functionEs = functionE.elements("function");
            for (Element function : functionEs) {
                ExFunction fc = new ExFunction(function);
                functions.add(fc);
            }
        } catch (Exception ex) {
            throw new WorkflowException("ForkNode协议解析错误", ex);
        }
    }

    @Override
    public void generateInstanceForModule(NodeParam param) throws WorkflowException {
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
    public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
        // Only checks that at least one next id exists; unlike InitorNode, it attaches no node
        // list to the result.
        NodeResult nodeResult = new NodeResult();
        if (this.instanceNextNodeIds.size() <= 0) {
            nodeResult.setMessage("找不到下一个审批节点");
            nodeResult.setExecStatus(false);
        } else {
            nodeResult.setExecStatus(true);
        }
        return nodeResult;
    }

    @Override
    public void saveAction() {
    }

    @Override
    public NodeResult executeAction(NodeParam param) throws Exception {
        NodeResult result = new NodeResult();
        WorkflowProxy proxy = new WorkflowProxy();
        result.setExecStatus(true);
        // Status 5 is set up front and kept whichever branch is taken.
        result.setNodeStatus(5);
        
        List<String> oldNodeIds = new ArrayList();
        oldNodeIds.addAll(this.instanceNextNodeIds);
        // Next ids are rebuilt from scratch, so targets from an earlier run do not carry over into
        // this one.
        this.instanceNextNodeIds.clear();
        
        String formContent = instance.getWfInstance().getContent();
        
        String passedNodeId = "";
        try {
            Map<String,String> formValues = WorkflowUtils.parseFormContent(formContent);
            boolean found = false;
            for (ExFunction function : functions) {
                // The first match wins; for example, with functions [a→n2, b→n3] and both
                // returning true, only n2 is followed.
                if (function.exec(formValues)) {
                    passedNodeId = function.getNodeId();
                    found = true;
                    break;
                }
            }
            // 没有匹配的条件时不再查找下一个节点
            if (found) {
                // A matched id with no node in the instance ends the whole flow through the engine
                // instead of failing.
                WorkflowNode passedNode = instance.getNode(passedNodeId);
                Collection<String> nodeIds = null;
                if (passedNode == null) { //fork节点之后找不到下面的节点
                    this.instance.getEngineer().finish();
                } else { //fork节点找到下面的节点
                    if (passedNode.isActNode()) { //如果是正常节点，则fork到该节点
                        this.instanceNextNodeIds.add(passedNodeId);
                        
                    } else { //如果是fork或merge节点，继续向下找
                        // Only one level is skipped here, so forward ids that are themselves
                        // non-action nodes are added as they are.
                        nodeIds = passedNode.getNextForwardNodes();
                        if (nodeIds == null) {
                            this.instance.getEngineer().finish();
                        } else {
                            this.instanceNextNodeIds.addAll(nodeIds);
                        }
                    }
                    
                }
            }
        } catch (ParserException e) {
            throw new WorkflowException("表单内容解析失败", e);
        }

        if (this.instanceNextNodeIds.size() == 0) { //没有找到下一个节点
            // An empty result is accepted only when the instance status is 4 or 5; with any other
            // status, WorkflowException is thrown.
            if (instance.getStatus() != 4
                    && instance.getStatus() != 5) {
                throw new WorkflowException("未能匹配流程条件");
            }
        }

        result.setExecStatus(true);
        return result;
    }

    @Override
    public void forwardLink() {
        // Iterates over a copy because the loop removes and adds entries in instanceNextNodeIds,
        // and changing a list while iterating it directly could throw
        // ConcurrentModificationException.
        List<String> nextNodeIds = new ArrayList();
        nextNodeIds.addAll(this.instanceNextNodeIds);

        for (String nextNodeId : nextNodeIds) {
            WorkflowNode nextNode = instance.getNode(nextNodeId);
            try {
                // Each non-action next node is replaced by its forward ids; for example, [m1]
                // where m1 leads to [n4, n5] becomes [n4, n5]. Ids with no node stay as they are,
                // and any exception during this step is swallowed.
                if (nextNode != null && !nextNode.isActNode()) {
                    Collection<String> nodeIds = nextNode.getNextForwardNodes();
                    this.instanceNextNodeIds.remove(nextNodeId);
                    if (nodeIds != null) {
                        this.instanceNextNodeIds.addAll(nodeIds);
                    }
                }
            } catch (Exception ex) {
            }
        }
        List<String> preNodeIds = new ArrayList();
        preNodeIds.addAll(this.instancePreNodeIds);
        for (String preNodeId : preNodeIds) {
            WorkflowNode preNode = instance.getNode(preNodeId);
            // Previous ids are expanded the same way through getPreForwardNodes, but without the
            // exception guard.
            if (preNode != null && !preNode.isActNode()) {
                Collection<String> nodeIds = preNode.getPreForwardNodes();
                this.instancePreNodeIds.remove(preNodeId);
                this.instancePreNodeIds.addAll(nodeIds);
            }
        }
    }

    @Override
    public Collection<String> getNextForwardNodes() {
        // Returns the live field, so callers see this node's list directly and any change they
        // make alters its state.
        return this.instanceNextNodeIds;
    }

    @Override
    public Collection<String> getPreForwardNodes() {
        return this.instancePreNodeIds;
    }

    /**
     * Ids and corrNodeId are appended as raw text, and only scripts are wrapped in CDATA; for
     * example, one function to n3 gives
     * <function><toNodeId>n3</toNodeId><script><![CDATA[...]]></script></function>.
     */
    @Override
    public String toInstanceXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<node class=\"com.e3.workflow.node.ForkWorkNode\">");
        sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
        sb.append("<preNodeIds>");
        for (String preNodeId : this.instancePreNodeIds) {
            sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
        }
        sb.append("</preNodeIds>");
        sb.append("<nextNodeIds>");
        for (String nextNodeId : instanceNextNodeIds) {
            sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
        }
        sb.append("</nextNodeIds>");
        sb.append("<corrNodeId>");
        sb.append(this.corrNodeId).append("</corrNodeId>");
        sb.append("<functions>");
        for (ExFunction function : functions) {
            sb.append("<function>");
            sb.append("<toNodeId>");
            sb.append(function.getNodeId());
            sb.append("</toNodeId>");
            sb.append("<script><![CDATA[");
            sb.append(function.getScript());
            sb.append("]]></script>");
            sb.append("</function>");
        }
        sb.append("</functions>");
        sb.append("</node>");
        return sb.toString();
    }
    
    /**
     * After the base class swaps the id, only the first function that targets oldNodeId is
     * retargeted; later functions with the same target keep the old id.
     */
    @Override
    public void switchInstanceNextNodeId(String oldNodeId, String newNodeId) {
        super.switchInstanceNextNodeId(oldNodeId, newNodeId);
        for (ExFunction function : functions) {
            if (StringUtils.equals(function.getNodeId(), oldNodeId)) {
                function.setNodeId(newNodeId);
                break;
            }
        }
    }
}
