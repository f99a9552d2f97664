/*
 * Models the starting node of a flow: it records which users are listed for it, an optional
 * form-right setting, and the ids of the nodes that follow. It has no predecessors, so
 * parseModuleNode nulls both previous-id fields and getPreForwardNodes returns null. checkAction
 * and previewAction look only at instanceNextNodeIds, and forwardLink expands the first non-action
 * next node into its successors. saveAction stores the instance XML, and listeningAction records
 * an answer on an owner record.
 */
package com.e3.workflow.node;

import com.e3.model.hr.HrCache;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * 发起人节点，用于设定流程发起人。
 */
public class InitorNode extends BaseNode {

    private List<String> userIds = new ArrayList();
    /**
     * Stays null until parseModuleNode runs; when it is true, no user ids are read.
     */
    private Boolean isAll;
    /**
     * Set together with formRight only when an addition of class FormRight is present;
     * toInstanceXml emits the additions block based on this flag.
     */
    private boolean hasFormRight;
    private String formRight;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public Boolean getIsAll() {
        return isAll;
    }

    public void setIsAll(Boolean isAll) {
        this.isAll = isAll;
    }

    @Override
    public boolean isActNode() {
        return true;
    }

    @Override
    public void generateInstanceForModule(NodeParam param) throws WorkflowException {
    }

    @Override
    public void parseModuleNode(Element e) throws WorkflowException {
        super.parseModuleNode(e);
        // A blank description is replaced by a fixed default label.
        if (StringUtils.isBlank(this.des)) {
            des = "发起";
        }
        this.modulePreNodeIds = null;
        this.instancePreNodeIds = null;//发起节点无前置节点
        try {
            Element usersE = e.element("users");
            // Any value other than true (ignoring case), including a missing attribute, yields
            // false. A missing users element throws inside the try and becomes a
            // WorkflowException.
            isAll = StringUtils.equalsIgnoreCase(usersE.attributeValue("isAll"), "true");
            if (!isAll) {
                // Every child element is read whatever its name, and a child without a userId
                // attribute adds a null entry.
                List<Element> userIdEs = usersE.elements();
                for (Element userIdE : userIdEs) {
                    String userId = userIdE.attributeValue("userId");
                    userIds.add(userId);
                }
            }
            
            Element additionsE = e.element("additions");
            if (additionsE != null) {
                List<Element> additionsEs = additionsE.elements("addition");
                // If several FormRight additions appear, the last one's auditSettleId wins; an
                // addition that lacks that child throws and is wrapped.
                for (Element addElement : additionsEs) {
                    String addClass = addElement.attributeValue("class");
                    if (StringUtils.equals(addClass, "com.e3.workflow.node.sub.FormRight")) {
                        this.hasFormRight = true;
                        this.formRight = addElement.element("auditSettleId").getText();
                    }
                }
            }
            
        } catch (Exception ex) {
            throw new WorkflowException("InitorNode协议解析错误.", ex);
        }
    }

    @Override
    public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
        NodeResult<List<WorkflowNode>> nodeResult = new NodeResult();
        // Only the first next id is returned as the next node, so next ids [n2, n5] yield just the
        // n2 node. An empty list is reported as a flow design error.
        if (this.instanceNextNodeIds.size() == 0) {
            nodeResult.setExecStatus(false);
            nodeResult.setMessage("起始节点上没有向下关联节点，流程设计错误.");
        } else {
            nodeResult.setExecStatus(true);
            List<WorkflowNode> nodes = new ArrayList();
            nodes.add(instance.getNode(this.instanceNextNodeIds.get(0)));
            nodeResult.setResult(nodes);
            nodeResult.setNodeStatus(6);
        }
        return nodeResult;
    }

    @Override
    public NodePreview previewAction(NodeParam param) throws Exception {

        NodePreview nodePreview = new NodePreview();
        StringBuffer message = new StringBuffer();
        // Without next ids, the preview carries only an error message and no users or ids.
        if (instanceNextNodeIds != null && instanceNextNodeIds.size() > 0) {
            nodePreview.setPreNodeIds(instancePreNodeIds);
            nodePreview.setNextNodeIds(instanceNextNodeIds);
            
            // The creator, looked up in the HR cache by the createrId parameter, is listed as the
            // only audit user.
            HrUser user = HrCache.getInstance().getUser(param.getString("createrId"));
            nodePreview.addAuditUser(user);
            
            nodePreview.setDes(des);
            nodePreview.setLastNode(false);
            nodePreview.setMessage(message.toString());
            return nodePreview;
        } else {
            message.append("没有发现下一节点！");
            nodePreview.setMessage(message.toString());
            return nodePreview;
        }
    }

    @Override
    public void saveAction() throws WorkflowException {
        WfInstance wfInstance = this.instance.getWfInstance();
        // The instance XML is stored on the record before saving, and a persistence failure is
        // rethrown as a WorkflowException.
        wfInstance.setWfxml(instance.toXml());
        WorkflowProxy proxy = new WorkflowProxy();
        try {
            proxy.saveOrUpdateWfInstance(wfInstance);
        } catch (Exception e) {
            throw new WorkflowException("error:保存工作流时发生错误。", e);
        }
    }

    @Override
    public NodeResult executeAction(NodeParam param) throws Exception {
        return null;
    }

    @Override
    public void forwardLink() {
        // Works on a copy so that removing and adding ids in the live list does not disturb the
        // loop. Only the first non-action next node is expanded, and then the loop stops.
        List<String> nextNodeIds = new ArrayList();
        nextNodeIds.addAll(this.instanceNextNodeIds);

        for (String nextNodeId : nextNodeIds) {
            WorkflowNode nextNode = instance.getNode(nextNodeId);
            if (!nextNode.isActNode()) {
                Collection<String> nodeIds = nextNode.getNextForwardNodes();
                this.instanceNextNodeIds.remove(nextNodeId);
                this.instanceNextNodeIds.addAll(nodeIds);
                break;
            }
        }
    }

    @Override
    public Collection<String> getNextForwardNodes() {
        return this.instanceNextNodeIds;
    }

    @Override
    public Collection<String> getPreForwardNodes() {
        return null;
    }

    @Override
    public String toInstanceXml() {
        StringBuffer sb = new StringBuffer();
        // The root element is initor rather than node, and preNodeIds is written empty. The
        // description is trimmed inside CDATA, while ids and the form-right id are written as raw
        // text.
        sb.append("<initor class=\"com.e3.workflow.node.InitorNode\">");
        sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
        sb.append("<des><![CDATA[").append(StringUtils.trimToEmpty(this.des)).append("]]></des>");
        sb.append("<preNodeIds/>");
        sb.append("<nextNodeIds>");
        for (String nextNodeId : instanceNextNodeIds) {
            sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
        }
        sb.append("</nextNodeIds>");
        
        if (this.hasFormRight) {
            sb.append("<additions>");
            sb.append("<addition class=\"").append("com.e3.workflow.node.sub.FormRight").append("\">");
            sb.append("<auditSettleId>").append(this.formRight).append("</auditSettleId>");
            sb.append("</addition>");
            sb.append("</additions>");
        }
        sb.append("</initor>");
        return sb.toString();
    }

    @Override
    public NodeResult listeningAction(NodeParam param) throws Exception {
        // The parameter must be a WorkNodeParam, or the cast throws ClassCastException. The result
        // reports success with status 4 even when no owner record matches the given id.
        WorkNodeParam nodeParam = (WorkNodeParam)param;
        NodeResult result = new NodeResult();
        result.setExecStatus(true);
        result.setNodeStatus(4);
        
        WorkflowProxy proxy = new WorkflowProxy();
        WfInstanceOwner answeredOwner = proxy.getWfInstanceOwnerById(nodeParam.getOwnerId());
        if (answeredOwner == null) {
            return result;
        }
        // Copies the answer fields from the parameter, marks the owner answered and finished with
        // node status 1, and then persists it.
        answeredOwner.setAnswerBrief(nodeParam.getAnswerChief());
        answeredOwner.setAnswerContent(nodeParam.getAnswerContent());
        answeredOwner.setAnswerDate(new Date());
        answeredOwner.setHasAnswered(true);
        answeredOwner.setIsAgree(nodeParam.isAgree());
        answeredOwner.setIsfinished(true);
        answeredOwner.setNodeStatus(1);
        proxy.updateWfInstanceOwner(answeredOwner);
        return result;
    }

    public boolean isHasFormRight() {
        return hasFormRight;
    }

    public void setHasFormRight(boolean hasFormRight) {
        this.hasFormRight = hasFormRight;
    }

    public String getFormRight() {
        return formRight;
    }

    public void setFormRight(String formRight) {
        this.formRight = formRight;
    }

}
