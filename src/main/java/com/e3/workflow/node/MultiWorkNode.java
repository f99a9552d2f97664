/*
 * Defines a workflow node that many approvers act on together, alongside notify recipients who
 * receive copies. Settings arrive as XML through parseInstanceNode or parseModuleNode. These turn
 * post, role and user ids into user ids in auditUserIds and notifyUserIds, and
 * generateInstanceForModule then adds people derived from the creator and from previous nodes.
 * saveAction stores one owner row per user, executeAction hands rows on to delegates and starts
 * the deadline, listeningAction records each answer and decides whether the node is done, and
 * endAction closes it. toInstanceXml writes the settings back in the shape the parse methods read.
 */
package com.e3.workflow.node;

import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
import com.e3.model.hr.HrRolerProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.utils.LogUtil;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.sub.NodeError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * State comes in two kinds besides the inherited node id, description, instance and link lists.
 * The first is selection flags and id arrays copied from the XML; the second is the resolved user
 * sets auditUserIds and notifyUserIds. The parse methods only switch flags to true and add to the
 * sets, so parsing the same object a second time keeps everything the first parse added.
 */
public class MultiWorkNode extends BaseNode {

    /**
     * Shared by all instances of the class; getLog hands it out, and forwardLink writes caught
     * stack traces to its error stream.
     */
    private static final Log log = LogFactory.getLog(MultiWorkNode.class);

    /**
     * The four action strings are read only by getActionFunction, which picks one according to the
     * value of actionPage.
     */
    private static final String ACTION_VOUCHER_T6 = "showT6Voucher()";

    private static final String ACTION_VOUCHER_T3 = "showT3Voucher()";

    private static final String ACTION_VOUCHER_K3 = "showK3Voucher()";

    /**
     * Unlike the three constants above, this one carries no parentheses; getActionFunction wraps
     * actionPage in them, so "page1" becomes "showActionPage(page1)".
     */
    private static final String ACTION_VOUCHER_COMMON = "showActionPage";

    // =========部署信息==========

    /**
     * 单人签核
     * 
     */
    protected boolean oneSign = false;

    /**
     * 会签比例
     */
    private int signPer;

    /**
     * 可派遣
     */

    private boolean canDeliver = false;

    // ======审批条件======

    // 1. 申请人上级领导(默认选中√).非必选
    private boolean initorUpper = false;

    // 2.1 上一节点上级领导(默认不选,选中默认值不可用).必选
    private boolean preNodeUpper = false;

    // 2.2 上一节点审批人(默认不选,选中默认可用.默认选中√).必选
    private boolean preNodeDecide = false;

    // 3 申请人自己指定
    private boolean initorDecide = false;

    // 申请人自己
    private boolean initorSelf = false;

    // 4 岗位选择(默认不选,选中默认可用)
    private boolean selectPost = false;

    // 5 角色选择选择(默认不选,选中默认可用)
    private boolean selectJob = false;

    // 6 人员选择(默认不选,选中默认可用)
    private boolean selectUser = false;

    // 6 标签选择(默认不选,选中默认可用)
    private boolean selectTag = false;

    // ======审批条件关联值======

    private String[] postIds;

    /**
     * Role ids split from the jobIds entry of the audit map; each one is resolved to users through
     * HrRolerProxy.getHrUserByRoler while parsing.
     */
    private String[] jobIds;

    /**
     * User ids split from the userIds entry; they go into auditUserIds unchanged, except that
     * blank tokens are skipped.
     */
    private String[] userIds;

    private String[] tagIds;

    // ======通知抄送条件======

    private String[] notifyPostIds;

    /**
     * Role ids of the notify section; their users are added to notifyUserIds rather than
     * auditUserIds.
     */
    private String[] notifyJobIds;

    /**
     * User ids of the notify section, copied into notifyUserIds with blank tokens skipped.
     */
    private String[] notifyUIds;
    
    private String[] notfiyTagIds;

    /**
     * When true, generateInstanceForModule adds the creator's leader in the creator's unit to
     * notifyUserIds, or records a node error when no leader is found.
     */
    private boolean notifyInitorUpper = false;

    /**
     * When true, generateInstanceForModule adds to notifyUserIds the unit leaders of each previous
     * approval node's audit users.
     */
    private boolean notifyPreNodeUpper = false;

    /**
     * This flag, notifyPreNodeDecide and notifyNeedAnswer are read by parsing and written by
     * toInstanceXml, but no other method of this class acts on them.
     */
    private boolean notifyInitorDecide = false;

    /**
     * When true, generateInstanceForModule adds the creator's own id, taken from the createrId
     * parameter, to notifyUserIds.
     */
    private boolean notifyInitorSelf = false;

    private boolean notifyPreNodeDecide = false;

    private boolean notifyNeedAnswer = false;

    /**
     * Parsing sets the post, role and user notify flags together with their id arrays.
     * toInstanceXml reads an array's length whenever its flag is true, so a flag must only be true
     * once its array is set.
     */
    private boolean notifySelectPost = false;

    private boolean notifySelectJob = false;

    private boolean notifySelectUser = false;

    private boolean notifySelectTag = false;

    // ======附加条件======
    private final Set<String> auditUserIds = new HashSet<String>();

    /**
     * Filled by parsing and by generateInstanceForModule; saveAction turns each entry into a
     * notify owner, except users also present in auditUserIds or already stored as owners.
     */
    private final Set<String> notifyUserIds = new HashSet<String>();

    /**
     * Amount handed to WorkflowUtils.getWorkTime in executeAction to compute the owners' deadline;
     * parsing sets it to 0 when the element is missing or not an integer.
     */
    private int timelimit = 0;

    // action页面
    private String actionPage;

    // 表单权限
    private boolean hasFormRight;

    /**
     * Raw text of the auditSettleId child of a FormRight addition; toInstanceXml writes it back in
     * the same place only while hasFormRight is true.
     */
    private String formRight;

    /**
     * Trimmed text of the des element, used in the message from checkAction; unlike des, it gets
     * no default when empty.
     */
    private String nodeName;

    /**
     * 指派节点
     */
    private boolean assignNode;

    /**
     * 回退节点
     */
    private boolean returnNode;

    // ======子流程

    private boolean hasSubflow;

    /**
     * Maps each subflow's flowId to its effect text, both taken from BranchFlow additions; a
     * repeated flowId keeps the last effect read.
     */
    private Map<String, String> subflowMap = new HashMap<String, String>();

    /**
     * Everything starts at field defaults; configuration comes from the parse methods or the
     * setters.
     */
    public MultiWorkNode() {
    }

    public boolean isInitorDecide() {
        return initorDecide;
    }

    public void setInitorDecide(boolean initorDecide) {
        this.initorDecide = initorDecide;
    }

    /**
     * Starts the node. Each owner that has a delegate user keeps its row and gains a copy for the
     * delegate; then the node and its workflow instance are set to status 3 and the owners are
     * started with a deadline. The result reports success with node status 3, and failures from
     * the proxy propagate as exceptions.
     */
    @SuppressWarnings("unchecked")
    @Override
    public NodeResult executeAction(NodeParam param) throws Exception {
        NodeResult result = new NodeResult<List<WorkflowNode>>();
        result.setExecStatus(true);
        result.setNodeStatus(3);

        WorkflowProxy proxy = new WorkflowProxy();

        WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);

        List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeId);

        // Owners for which getWfAuthorizeUser returns null or an empty string are left as they
        // are.
        for (WfInstanceOwner owner : owners) {
            String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
            if (StringUtils.isEmpty(authorUser)) {
                continue;
            }

            // The original owner's addition keeps the isAuthorize false that saveAction gave it
            // but gains authorizeUserId. listeningAction relies on exactly this pair to leave the
            // original out of the approver count.
            WfInstanceOwnerAddition ownerAddtion = proxy.getWfInstanceOwnerAddition(owner.getFid());
            ownerAddtion.setAuthorize(owner.getUserId());
            ownerAddtion.setAuthorizeUserId(authorUser);
            proxy.updateObject(ownerAddtion);

            // The delegate's row copies the status, answer type and answer flags from the
            // original, but gets a new fid and the current time as its receive date; both rows
            // share the node and workflow id.
            WfInstanceOwner newOwner = new WfInstanceOwner();
            newOwner.setFid(UUID.randomUUID().toString());
            newOwner.setNodeId(nodeId);
            newOwner.setWfId(owner.getWfId());
            newOwner.setUserId(authorUser);
            newOwner.setRecieveDate(new Date());
            newOwner.setNodeStatus(owner.getNodeStatus());
            newOwner.setAnswerType(owner.getAnswerType());
            newOwner.setHasAnswered(owner.getHasAnswered());
            newOwner.setIsfinished(owner.getIsfinished());
            newOwner.setIsAgree(owner.getIsAgree());
            proxy.saveInstanceOwner(newOwner);

            // isAuthorize true lets listeningAction count the delegate as an approver. The notify
            // flag is carried over, so a delegated notify owner stays a notify owner.
            WfInstanceOwnerAddition newOwnerAddition = new WfInstanceOwnerAddition();
            newOwnerAddition.setFid(UUID.randomUUID().toString());
            newOwnerAddition.setOwnerId(newOwner.getFid());
            newOwnerAddition.setIsAuthorize(true);
            newOwnerAddition.setAuthorize(owner.getUserId());
            newOwnerAddition.setAuthorizeUserId(authorUser);
            newOwnerAddition.setIsAttention(false);
            newOwnerAddition.setIsPassed(false);
            newOwnerAddition.setIsTransmit(false);
            newOwnerAddition.setIsRestart(false);
            newOwnerAddition.setIsNotify(ownerAddtion.getIsNotify());
            proxy.saveWfInstanceOwnerAddition(newOwnerAddition);
        }

        instanceNode.setNodeStatus(3);
        proxy.updateWfInstanceNode(instanceNode);
        // The deadline given to runWfInstanceOwner is timelimit applied to the current time by
        // WorkflowUtils.getWorkTime.
        Date intervalDate = WorkflowUtils.getWorkTime(new Date(), this.timelimit);
        proxy.runWfInstanceOwner(nodeId, intervalDate);

        // The workflow instance is found through the instance node's instanceId; it gets fstatus 1
        // and the same node status 3 as the node.
        WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
        wfInstance.setFstatus(1);
        wfInstance.setNodeStatus(3);
        proxy.updateWfInstance(wfInstance);

        return result;
    }

    /**
     * Persists one owner row and one addition row per resolved user, audit users first and then
     * notify users. Anyone already stored as an owner of this node is skipped, and the instance
     * node row is created if it does not exist yet. Failed lookups and saves are rethrown as
     * WorkflowException carrying the node description.
     */
    @Override
    public void saveAction() throws WorkflowException {
        List<WfInstanceOwner> instanceOwners = new ArrayList<WfInstanceOwner>();
        List<WfInstanceOwnerAddition> instanceOwnerAdditions = new ArrayList<WfInstanceOwnerAddition>();
        WorkflowProxy proxy = new WorkflowProxy();
        List<WfInstanceOwner> ownes = null;
        try {
            ownes = proxy.getWfInstanceOwnerByNodeId(this.nodeId);
        } catch (Exception e1) {
            throw new WorkflowException("节点" + this.des + "保存错误", e1);
        }

        // New audit owners start unanswered and unfinished with node status -1 and answer type 1;
        // their additions have every flag false, isNotify included.
        for (String userId : this.auditUserIds) {

            // 判断是否已经存在了
            if (hasOwner(ownes, userId)) {
                // The check uses the owner list read before the loops. Within one call the sets
                // and the auditUserIds test already keep users from repeating, so this check makes
                // repeated saveAction calls skip users who are already stored.
                continue;
            }

            WfInstanceOwner instanceOwner = new WfInstanceOwner();
            instanceOwner.setFid(UUID.randomUUID().toString());
            instanceOwner.setWfId(instance.getWfInstance().getFid());
            instanceOwner.setUserId(userId);
            instanceOwner.setNodeId(this.nodeId);
            instanceOwner.setIsfinished(false);
            instanceOwner.setNodeStatus(-1);
            instanceOwner.setHasAnswered(false);
            instanceOwner.setAnswerType(1);
            instanceOwners.add(instanceOwner);

            WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
            addition.setFid(UUID.randomUUID().toString());
            addition.setOwnerId(instanceOwner.getFid());
            addition.setIsAuthorize(false);
            addition.setIsAttention(false);
            addition.setIsPassed(false);
            addition.setIsTransmit(false);
            addition.setIsRestart(false);
            addition.setIsNotify(false);
            instanceOwnerAdditions.add(addition);
        }

        log.debug("notifyUserIds size : " + this.notifyUserIds.size());
        for (String userId : this.notifyUserIds) {
            // A user in both sets becomes only an audit owner. For example, audit {u1, u2} and
            // notify {u2, u3} give audit rows for u1 and u2 and a notify row for u3.
            if (this.auditUserIds.contains(userId)) {
                continue;
            }

            // 判断是否已经存在了
            if (hasOwner(ownes, userId)) {
                continue;
            }

            WfInstanceOwner instanceOwner = new WfInstanceOwner();
            instanceOwner.setFid(UUID.randomUUID().toString());
            instanceOwner.setWfId(instance.getWfInstance().getFid());
            instanceOwner.setUserId(userId);
            instanceOwner.setNodeId(this.nodeId);
            instanceOwner.setIsfinished(false);
            instanceOwner.setNodeStatus(-1);
            instanceOwner.setHasAnswered(false);
            instanceOwner.setAnswerType(1);
            instanceOwners.add(instanceOwner);

            WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
            addition.setFid(UUID.randomUUID().toString());
            addition.setOwnerId(instanceOwner.getFid());
            addition.setIsAuthorize(false);
            addition.setIsAttention(false);
            addition.setIsPassed(false);
            addition.setIsTransmit(false);
            addition.setIsRestart(false);
            // listeningAction leaves rows with isNotify true out of both the approver count and
            // the single-signer deletion.
            addition.setIsNotify(true);
            instanceOwnerAdditions.add(addition);
        }

        try {
            // The node row, the owners and the additions are written in that order; each addition
            // carries its owner's fid in ownerId.
            WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(this.nodeId);
            // The node row is created with status 0 only when it is missing, so a later saveAction
            // reuses the existing row.
            if (instanceNode == null) {
                instanceNode = new WfInstanceNode();
                instanceNode.setFid(UUID.randomUUID().toString());
                instanceNode.setInstanceId(instance.getWfInstance().getFid());
                instanceNode.setNodeId(this.nodeId);
                instanceNode.setNodeStatus(0);
                proxy.saveWfInstanceNode(instanceNode);
            }

            // 添加批准用户
            proxy.saveInstanceOwners(instanceOwners);

            // 批量保存附件Bean
            proxy.batchSaveObj(instanceOwnerAdditions);
        } catch (Exception e) {
            throw new WorkflowException("节点" + this.des + "保存错误", e);
        }
    }

    /** Whether one of the node's existing owners is the given user. */
    private static boolean hasOwner(List<WfInstanceOwner> ownes, String userId) {
        // Matches on userId alone with the null-safe StringUtils.equals; a null list counts as no
        // owners, so every user is treated as new.
        if (ownes != null) {
            for (WfInstanceOwner ow : ownes) {
                if (StringUtils.equals(ow.getUserId(), userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces each linked neighbour whose isActNode is false with that neighbour's own forward
     * links, once for the next side and once for the previous side. This removes one layer of
     * pass-through nodes around this node per call.
     */
    @Override
    public void forwardLink() {
        // The loop runs over a snapshot because instanceNextNodeIds changes inside it, and ids
        // added during the pass are not examined again in this call. Example: next = {A, B}, where
        // A is not an activity node and has forward links {C, D}, becomes {B, C, D}.
        List<String> nextNodeIds = new ArrayList<String>();
        nextNodeIds.addAll(this.instanceNextNodeIds);
        for (String nextNodeId : nextNodeIds) {
            WorkflowNode nextNode = instance.getNode(nextNodeId);
            try {
                if (nextNode != null && !nextNode.isActNode()) {
                    Collection<String> nodeIds = nextNode.getNextForwardNodes();
                    this.instanceNextNodeIds.remove(nextNodeId);
                    if (nodeIds != null) {
                        this.instanceNextNodeIds.addAll(nodeIds);
                    }
                }
            } catch (Exception e) {
                // A failure while expanding one next node is logged and the loop goes on with the
                // rest; failures on the previous side below are not caught and propagate.
                e.printStackTrace(LogUtil.getErrorStream(log));
            }

        }

        List<String> preNodeIds = new ArrayList<String>();
        preNodeIds.addAll(this.instancePreNodeIds);
        // Performs the same replacement on the previous side, through each neighbour's
        // getPreForwardNodes.
        for (String preNodeId : preNodeIds) {
            WorkflowNode preNode = instance.getNode(preNodeId);
            if (preNode != null && !preNode.isActNode()) {
                Collection<String> nodeIds = preNode.getPreForwardNodes();
                this.instancePreNodeIds.remove(preNodeId);
                this.instancePreNodeIds.addAll(nodeIds);
            }
        }
    }

    /**
     * Returns the live collection rather than a copy, so callers see whatever forwardLink has done
     * to it, and a caller's changes alter this node's links.
     */
    @Override
    public Collection<String> getNextForwardNodes() {
        return this.instanceNextNodeIds;
    }

    /**
     * Like getNextForwardNodes, the live previous-link collection is handed out, not a copy.
     */
    @Override
    public Collection<String> getPreForwardNodes() {
        return this.instancePreNodeIds;
    }

    /*
     * 审批人验证： 1.审批人存在。 自定义拓展
     */
    @Override
    public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
        // The check passes without a message as soon as parsing or generateInstanceForModule has
        // resolved any audit user.
        NodeResult nodeResult = new NodeResult<List<WorkflowNode>>();

        if (this.auditUserIds.size() > 0) {
            nodeResult.setExecStatus(true);
            new WorkflowProxy();
            for (String auditUserId : this.auditUserIds) {
                HrUser auditUser = HrCache.getInstance().getUser(auditUserId);
                if (auditUser.getState() == false) {
                    // 存在错误
                }
            }
            return nodeResult;
        }

        // 上一节点领导和上一节点审批人不可能都没有值!
        if (preNodeDecide) {
            // An empty audit set is still accepted when preNodeDecide is set.
            nodeResult.setExecStatus(true);
        } else {
            // Reached when no audit user was resolved and preNodeDecide is false; the message
            // begins with nodeName, which is the trimmed des text and not the defaulted des.
            nodeResult
                    .setMessage(this.nodeName + "，" + "未有审批人");
            nodeResult.setExecStatus(false);
        }
        return nodeResult;
    }

    /**
     * Closes the node. The instance node and workflow instance get status 4, the result carries
     * node status 5 and success, and the owners from the no-notify query are ended by fid. The
     * status changes are saved only after the owner list has been read.
     */
    @Override
    public NodeResult endAction(NodeParam param) throws Exception {
        NodeResult result = new NodeResult<String>();
        result.setNodeStatus(5);

        WorkflowProxy proxy = new WorkflowProxy();
        WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
        WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
        instanceNode.setNodeStatus(4);
        wfInstance.setNodeStatus(4);

        // 结束时再次查询
        List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeIdNoNotify(nodeId);
        // Builds a quoted, comma-separated fid list: fids a and b give 'a','b', and with no owners
        // the string is empty.
        StringBuffer ownersBuf = new StringBuffer();
        for (int i = 0; i < owners.size(); i++) {
            ownersBuf.append("'").append(owners.get(i).getFid()).append("'");
            if (i + 1 < owners.size()) {
                ownersBuf.append(",");
            }
        }

        // 刷新数据。
        proxy.updateWfInstanceNode(instanceNode);
        proxy.updateWfInstance(wfInstance);
        // The whole quoted list goes to the proxy as one string, with each fid inside single
        // quotes exactly as built above.
        proxy.endWfInstanceOwnerByNodeId(ownersBuf.toString());
        result.setExecStatus(true);

        return result;
    }

    /**
     * 是否是活动节点
     * 
     * @return
     */
    @Override
    public boolean isActNode() {
        // forwardLink keeps nodes that report true as direct links instead of replacing them, so
        // nodes of this class stay in the link lists it builds.
        return true;
    }

    /**
     * 恩，就像注释里写的，这还没写呢。
     */
    @Override
    public NodePreview previewAction(NodeParam param) throws Exception {
        return null;
    }

    /**
     * Writes the node settings by hand as an XML string, in the layout that parseInstanceNode and
     * parseModuleNode read back. Values are appended as they are, and only des is wrapped in
     * CDATA. The resolved user sets are not written; the parse methods rebuild them from the post,
     * role and user ids.
     */
    @Override
    public String toInstanceXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<node class=\"com.e3.workflow.node.MultiWorkNode\">");
        // 节点Id
        sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
        // 节点执行时间
        sb.append("<timelimit>").append(timelimit).append("</timelimit>");
        // 可派遣
        sb.append("<canDeliver>").append(canDeliver).append("</canDeliver>");
        // 节点名称
        sb.append("<des><![CDATA[").append(StringUtils.trimToEmpty(this.des))
                .append("]]></des>");

        // 前向节点
        sb.append("<preNodeIds>");
        for (String preNodeId : this.instancePreNodeIds) {
            sb.append("<preNodeId>");
            sb.append(preNodeId);
            sb.append("</preNodeId>");
        }
        sb.append("</preNodeIds>");

        // 后向节点
        sb.append("<nextNodeIds>");
        for (String nextNodeId : this.instanceNextNodeIds) {
            sb.append("<nextNodeId>");
            sb.append(nextNodeId);
            sb.append("</nextNodeId>");
        }
        sb.append("</nextNodeIds>");

        // 审批人设置内容
        sb.append("<auditUser>");

        sb.append("<preNodeUpper>");
        sb.append(preNodeUpper);
        sb.append("</preNodeUpper>");
        sb.append("<initorUpper>");
        sb.append(initorUpper);
        sb.append("</initorUpper>");
        sb.append("<initorDecide>");
        sb.append(initorDecide);
        sb.append("</initorDecide>");
        sb.append("<preNodeDecide>");
        sb.append(preNodeDecide);
        sb.append("</preNodeDecide>");

        sb.append("<initorSelf>");
        sb.append(initorSelf);
        sb.append("</initorSelf>");

        // Post, role and user ids are written only when their select flag is true, and the array
        // is then read directly; parsing sets each flag and its array together.
        if (selectPost) {
            sb.append("<postIds>");
            for (int i = 0; i < postIds.length; i++) {
                sb.append("<postId>").append(postIds[i]).append("</postId>");
            }
            sb.append("</postIds>");
        }

        if (selectJob) {
            sb.append("<jobIds>");
            for (int i = 0; i < jobIds.length; i++) {
                sb.append("<jobId>").append(jobIds[i]).append("</jobId>");
            }
            sb.append("</jobIds>");
        }

        if (selectUser) {
            sb.append("<userIds>");
            for (int i = 0; i < userIds.length; i++) {
                sb.append("<userId>").append(userIds[i]).append("</userId>");
            }
            sb.append("</userIds>");

        }
        sb.append("</auditUser>");
        
        
        // 通知抄送    
        sb.append("<notifyUser>");
        // The notify section reuses the audit element names under notifyUser and adds needAnswer;
        // the parse methods read it through a separate map into the notify fields.
        sb.append("<preNodeUpper>");
        sb.append(notifyPreNodeUpper);
        sb.append("</preNodeUpper>");
        sb.append("<initorUpper>");
        sb.append(notifyInitorUpper);
        sb.append("</initorUpper>");
        sb.append("<initorDecide>");
        sb.append(notifyInitorDecide);
        sb.append("</initorDecide>");
        sb.append("<preNodeDecide>");
        sb.append(notifyPreNodeDecide);
        sb.append("</preNodeDecide>");
        sb.append("<needAnswer>");
        sb.append(notifyNeedAnswer);
        sb.append("</needAnswer>");

        sb.append("<initorSelf>");
        sb.append(notifyInitorSelf);
        sb.append("</initorSelf>");

        if (notifySelectPost) {
            sb.append("<postIds>");
            for (int i = 0; i < notifyPostIds.length; i++) {
                sb.append("<postId>").append(notifyPostIds[i]).append("</postId>");
            }
            sb.append("</postIds>");
        }

        if (notifySelectJob) {
            sb.append("<jobIds>");
            for (int i = 0; i < notifyJobIds.length; i++) {
                sb.append("<jobId>").append(notifyJobIds[i]).append("</jobId>");
            }
            sb.append("</jobIds>");
        }

        if (notifySelectUser) {
            sb.append("<userIds>");
            for (int i = 0; i < notifyUIds.length; i++) {
                sb.append("<userId>").append(notifyUIds[i]).append("</userId>");
            }
            sb.append("</userIds>");

        }
        sb.append("</notifyUser>");
        
        // Action页面
        sb.append("<actionpage url=\"").append(
                StringUtils.isBlank(actionPage) ? "" : actionPage).append("\"/>");

        // 附加条件
        if (hasFormRight || hasSubflow || assignNode || returnNode) {
            // The additions element gets children only when at least one of the four options is
            // on; otherwise the empty <additions/> gives the parsers no addition elements to read.
            sb.append("<additions>");

            // 表单权限
            if (hasFormRight) {
                sb.append("<addition class=\"").append(
                        "com.e3.workflow.node.sub.FormRight").append("\">");
                sb.append("<auditSettleId>");
                sb.append(this.formRight);
                sb.append("</auditSettleId>");
                sb.append("</addition>");
            }

            // Assign and return options are written as additions with no class attribute; the
            // parsers treat any addition whose class is neither FormRight nor BranchFlow as one of
            // these.
            if (assignNode) {
                sb.append("<addition><assignNode>").append(assignNode).append(
                        "</assignNode></addition>");
            }

            if (returnNode) {
                sb.append("<addition><returnNode>").append(returnNode).append(
                        "</returnNode></addition>");
            }
            if (hasSubflow) {
                sb.append("<addition class=\"").append(
                        "com.e3.workflow.node.sub.BranchFlow").append("\">");

                this.subflowMap.size();

                // Writes one subflow element per map entry, with flowId from the key and effect
                // from the value; HashMap iteration means the order may differ from the parsed
                // XML.
                Iterator iterator = this.subflowMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    sb.append("<subflow>");
                    sb.append("<flowId>").append(key).append("</flowId>");
                    sb.append("<effect>").append(subflowMap.get(key)).append("</effect>");
                    sb.append("</subflow>");
                }
                sb.append("</addition>");
            }

            sb.append("</additions>");
        } else {
            sb.append("<additions/>");
        }
        // 其他
        sb.append("<countersign>").append("<percent>").append(this.signPer).append(
                "</percent>");
        // percent is written even when oneSign is true, and then holds signPer, which is 0 unless
        // set. The parsers read percent only when alone is "false", so alone=false with percent=60
        // restores signPer 60.
        sb.append("<alone>").append(this.oneSign).append("</alone>").append("</countersign>");

        sb.append("</node>");
        return sb.toString();
    }

    /**
     * Reads node settings from an instance XML element after the inherited parse, turning post and
     * role ids into user ids through the HR proxies. A flag is switched on unless its entry reads
     * "false" in any case, so an entry absent from the map (get returns null) also turns it on.
     * For example, an auditUser map without initorUpper makes initorUpper true.
     */
    @Override
    public void parseInstanceNode(Element element) throws WorkflowException {
        super.parseInstanceNode(element);
        // The default description is applied after the inherited parse, so it fills des only when
        // that parse left it blank.
        if (StringUtils.isBlank(this.des)) {
            this.des = "节点";
        }

        Element fName = element.element("des");
        this.nodeName = fName.getTextTrim();

        // 1.审批人
        Element auditElement = element.element("auditUser");
        Map<String, String> auditMap = new HashMap<String, String>();

        // The map comes from CommonNodeMethod.getNodeAuditType and is looked up here by the keys
        // initorSelf, initorUpper, preNodeUpper, initorDecide, preNodeDecide, postIds, userIds,
        // jobIds and tagIds.
        auditMap = CommonNodeMethod.getNodeAuditType(auditElement);
        HrPositionProxy postProxy = new HrPositionProxy();
        HrRolerProxy roleProxy = new HrRolerProxy();

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorSelf"), "false")) {
            this.initorSelf = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorUpper"), "false")) {
            this.initorUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("preNodeUpper"), "false")) {
            this.preNodeUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorDecide"), "false")) {
            this.initorDecide = true;
        }

        if (!StringUtils
                .equalsIgnoreCase(auditMap.get("preNodeDecide"), "false")) {
            this.preNodeDecide = true;
        }

        // 岗位
        if (auditMap.get("postIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("postIds"), "false")) {
            // StringUtils.split drops empty tokens, so "p1,,p2" gives p1 and p2. Every user
            // holding each post is added by fid, and the set drops repeats across posts.
            this.selectPost = true;
            this.postIds = StringUtils.split(auditMap.get("postIds"), ",");
            for (String pId : this.postIds) {
                List<HrUser> users = postProxy.getUserByPosition(pId);
                for (HrUser user : users) {
                    this.auditUserIds.add(user.getFid());
                }
            }
        }

        // 人员
        if (auditMap.get("userIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("userIds"), "false")) {
            // User ids go into auditUserIds directly; a whitespace-only token, as in "u1, ,u2", is
            // skipped.
            this.selectUser = true;
            this.userIds = StringUtils.split(auditMap.get("userIds"), ",");
            for (String uId : this.userIds) {
                if (StringUtils.isNotBlank(uId)) {
                    this.auditUserIds.add(uId);
                }
            }
        }

        // 角色
        if (auditMap.get("jobIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("jobIds"), "false")) {
            this.selectJob = true;
            this.jobIds = StringUtils.split(auditMap.get("jobIds"), ",");
            for (String jId : this.jobIds) {
                // A failing role lookup propagates, as a failing post lookup above does.
                try {
                    List<HrUser> users = roleProxy.getHrUserByRoler(jId);
                    for (HrUser user : users) {
                        this.auditUserIds.add(user.getFid());
                    }
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }

        //标签
        if(auditMap.get("tagIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("tagIds"), "false")){
            // For tags only the flag is set; the tag ids in the entry are not resolved to users
            // here.
            this.selectTag = true;            
        }
        // parseBoolean gives true only for "true" in any case; a missing element yields null and
        // so false.
        this.canDeliver = Boolean.parseBoolean(element.elementText("canDeliver"));

        // 2.执行时限
        try {
            // A missing element hands parseInt a null, which throws NumberFormatException just as
            // non-numeric text does; both leave timelimit at 0.
            this.timelimit = Integer.parseInt(element.elementText("timelimit"));
        } catch (Exception e) {
            this.timelimit = 0;
        }

        // 3.Action
        Element actionPageE = element.element("actionpage");
        if (actionPageE != null) {
            // Without an actionpage element, actionPage keeps its earlier value; an element
            // without a url attribute sets it to null.
            this.actionPage = actionPageE.attributeValue("url");
        }

        // 3.附加
        Element additionsE = element.element("additions");
        if (additionsE != null) {
            List<Element> additionsEs = additionsE.elements("addition");
            for (Element addElement : additionsEs) {
                // Additions are told apart by their exact class attribute. A missing attribute
                // gives null, which matches neither class and falls through to the assign/return
                // branch.
                String addClass = addElement.attributeValue("class");

                if (StringUtils.equals(addClass,
                        "com.e3.workflow.node.sub.FormRight")) {
                    hasFormRight = true;
                    // A FormRight addition must carry an auditSettleId child; its untrimmed text
                    // becomes formRight.
                    this.formRight = addElement.element("auditSettleId").getText();
                } else if (StringUtils.equals(addClass,
                        "com.e3.workflow.node.sub.BranchFlow")) {
                    hasSubflow = true;
                    List<Element> branchFlowEs = addElement.elements("subflow");
                    for (Element flowElement : branchFlowEs) {
                        // Each subflow element must hold both flowId and effect children; later
                        // entries with the same flowId replace earlier ones.
                        subflowMap.put(
                                flowElement.element("flowId").getText(), flowElement
                                        .element("effect").getText());
                    }
                } else {
                    Element elementAssi = addElement.element("assignNode");
                    if (elementAssi != null) {
                        // Boolean.valueOf gives true only for "true" in any case, so any other
                        // text turns the option off; a single addition may hold both children.
                        this.assignNode = Boolean.valueOf(elementAssi.getText());
                    }
                    Element elementRetu = addElement.element("returnNode");
                    if (elementRetu != null) {
                        this.returnNode = Boolean.valueOf(elementRetu.getText());
                    }
                }
            }
        }

        // 4. 单人签核
        Map<String, String> countersignMap = new HashMap<String, String>();
        Element countersignE = element.element("countersign");
        countersignMap = CommonNodeMethod.getNodeAuditType(countersignE);
        // A missing alone entry also turns single-signer mode on and leaves signPer as it was.
        // Only when alone reads "false" is percent read, and it must then be integer text, or
        // Integer.valueOf throws NumberFormatException.
        if (!StringUtils.equalsIgnoreCase(countersignMap.get("alone"), "false")) {
            this.oneSign = true;
        } else {
            this.signPer = Integer.valueOf(countersignMap.get("percent"));
        }

        // 5.通知抄送
        Element notifyUserElement = element.element("notifyUser");
        Map<String, String> notifyMap = new HashMap<String, String>();

        // The notify section follows the same rules as the audit section above, writing into the
        // notify flags, the notify id arrays and notifyUserIds.
        notifyMap = CommonNodeMethod.getNodeAuditType(notifyUserElement);

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorDecide"), "false")) {
            this.notifyInitorDecide = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("needAnswer"), "false")) {
            this.notifyNeedAnswer = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorSelf"), "false")) {
            this.notifyInitorSelf = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorUpper"), "false")) {
            this.notifyInitorUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("preNodeUpper"), "false")) {
            this.notifyPreNodeUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("preNodeDecide"), "false")) {
            this.notifyPreNodeDecide = true;
        }

        // 岗位
        if (notifyMap.get("postIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("postIds"), "false")) {
            this.notifySelectPost = true;
            this.notifyPostIds = StringUtils.split(notifyMap.get("postIds"), ",");
            for (String pId : this.notifyPostIds) {
                List<HrUser> users = postProxy.getUserByPosition(pId);
                for (HrUser user : users) {
                    this.notifyUserIds.add(user.getFid());
                }
            }
        }

        // 人员
        if (notifyMap.get("userIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("userIds"), "false")) {
            this.notifySelectUser = true;
            this.notifyUIds = StringUtils.split(notifyMap.get("userIds"), ",");
            for (String uId : this.notifyUIds) {
                if (StringUtils.isNotBlank(uId)) {
                    this.notifyUserIds.add(uId);
                }
            }
        }

        // 角色
        if (notifyMap.get("jobIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("jobIds"), "false")) {
            this.notifySelectJob = true;
            this.notifyJobIds = StringUtils.split(notifyMap.get("jobIds"), ",");
            for (String jId : this.notifyJobIds) {
                try {
                    List<HrUser> users = roleProxy.getHrUserByRoler(jId);
                    for (HrUser user : users) {
                        this.notifyUserIds.add(user.getFid());
                    }
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }

        //标签
        if(notifyMap.get("tagIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("tagIds"), "false")){
            this.notifySelectTag = true;            
        }
    }

    /**
     * Reads a module definition element after the inherited module parse. Every step after that
     * call matches parseInstanceNode line for line, so a change to one method needs the same
     * change in the other for both to keep reading toInstanceXml output alike.
     */
    @Override
    public void parseModuleNode(Element element) throws WorkflowException {
        super.parseModuleNode(element);
        if (StringUtils.isBlank(this.des)) {
            this.des = "节点";
        }

        Element fName = element.element("des");
        this.nodeName = fName.getTextTrim();

        // 1.审批人
        Element auditElement = element.element("auditUser");
        Map<String, String> auditMap = new HashMap<String, String>();

        auditMap = CommonNodeMethod.getNodeAuditType(auditElement);
        HrPositionProxy postProxy = new HrPositionProxy();
        HrRolerProxy roleProxy = new HrRolerProxy();

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorSelf"), "false")) {
            this.initorSelf = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorUpper"), "false")) {
            this.initorUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("preNodeUpper"), "false")) {
            this.preNodeUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorDecide"), "false")) {
            this.initorDecide = true;
        }

        if (!StringUtils
                .equalsIgnoreCase(auditMap.get("preNodeDecide"), "false")) {
            this.preNodeDecide = true;
        }

        // 岗位
        if (auditMap.get("postIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("postIds"), "false")) {
            this.selectPost = true;
            this.postIds = StringUtils.split(auditMap.get("postIds"), ",");
            for (String pId : this.postIds) {
                List<HrUser> users = postProxy.getUserByPosition(pId);
                for (HrUser user : users) {
                    this.auditUserIds.add(user.getFid());
                }
            }
        }

        // 人员
        if (auditMap.get("userIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("userIds"), "false")) {
            this.selectUser = true;
            this.userIds = StringUtils.split(auditMap.get("userIds"), ",");
            for (String uId : this.userIds) {
                if (StringUtils.isNotBlank(uId)) {
                    this.auditUserIds.add(uId);
                }
            }
        }

        // 角色
        if (auditMap.get("jobIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("jobIds"), "false")) {
            this.selectJob = true;
            this.jobIds = StringUtils.split(auditMap.get("jobIds"), ",");
            for (String jId : this.jobIds) {
                try {
                    List<HrUser> users = roleProxy.getHrUserByRoler(jId);
                    for (HrUser user : users) {
                        this.auditUserIds.add(user.getFid());
                    }
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }
        //标签
        if(auditMap.get("tagIds") != null
                && !StringUtils.equalsIgnoreCase(auditMap.get("tagIds"), "false")){
            this.selectTag = true;            
        }
        this.canDeliver = Boolean.parseBoolean(element.elementText("canDeliver"));

        // 2.执行时限
        try {
            this.timelimit = Integer.parseInt(element.elementText("timelimit"));
        } catch (Exception e) {
            this.timelimit = 0;
        }

        // 3.Action
        Element actionPageE = element.element("actionpage");
        if (actionPageE != null) {
            this.actionPage = actionPageE.attributeValue("url");
        }

        // 3.附加
        Element additionsE = element.element("additions");
        if (additionsE != null) {
            List<Element> additionsEs = additionsE.elements("addition");
            for (Element addElement : additionsEs) {
                String addClass = addElement.attributeValue("class");

                if (StringUtils.equals(addClass,
                        "com.e3.workflow.node.sub.FormRight")) {
                    hasFormRight = true;
                    this.formRight = addElement.element("auditSettleId").getText();
                } else if (StringUtils.equals(addClass,
                        "com.e3.workflow.node.sub.BranchFlow")) {
                    hasSubflow = true;
                    List<Element> branchFlowEs = addElement.elements("subflow");
                    for (Element flowElement : branchFlowEs) {
                        subflowMap.put(
                                flowElement.element("flowId").getText(), flowElement
                                        .element("effect").getText());
                    }
                } else {
                    Element elementAssi = addElement.element("assignNode");
                    if (elementAssi != null) {
                        this.assignNode = Boolean.valueOf(elementAssi.getText());
                    }
                    Element elementRetu = addElement.element("returnNode");
                    if (elementRetu != null) {
                        this.returnNode = Boolean.valueOf(elementRetu.getText());
                    }
                }
            }
        }

        // 4. 单人签核
        Map<String, String> countersignMap = new HashMap<String, String>();
        Element countersignE = element.element("countersign");
        countersignMap = CommonNodeMethod.getNodeAuditType(countersignE);
        if (!StringUtils.equalsIgnoreCase(countersignMap.get("alone"), "false")) {
            this.oneSign = true;
        } else {
            this.signPer = Integer.valueOf(countersignMap.get("percent"));
        }

        // 5.通知抄送
        Element notifyUserElement = element.element("notifyUser");
        Map<String, String> notifyMap = new HashMap<String, String>();

        notifyMap = CommonNodeMethod.getNodeAuditType(notifyUserElement);

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorDecide"), "false")) {
            this.notifyInitorDecide = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("needAnswer"), "false")) {
            this.notifyNeedAnswer = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorSelf"), "false")) {
            this.notifyInitorSelf = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("initorUpper"), "false")) {
            this.notifyInitorUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("preNodeUpper"), "false")) {
            this.notifyPreNodeUpper = true;
        }

        if (!StringUtils.equalsIgnoreCase(notifyMap.get("preNodeDecide"), "false")) {
            this.notifyPreNodeDecide = true;
        }

        // 岗位
        if (notifyMap.get("postIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("postIds"), "false")) {
            this.notifySelectPost = true;
            this.notifyPostIds = StringUtils.split(notifyMap.get("postIds"), ",");
            for (String pId : this.notifyPostIds) {
                List<HrUser> users = postProxy.getUserByPosition(pId);
                for (HrUser user : users) {
                    this.notifyUserIds.add(user.getFid());
                }
            }
        }

        // 人员
        if (notifyMap.get("userIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("userIds"), "false")) {
            this.notifySelectUser = true;
            this.notifyUIds = StringUtils.split(notifyMap.get("userIds"), ",");
            for (String uId : this.notifyUIds) {
                if (StringUtils.isNotBlank(uId)) {
                    this.notifyUserIds.add(uId);
                }
            }
        }

        // 角色
        if (notifyMap.get("jobIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("jobIds"), "false")) {
            this.notifySelectJob = true;
            this.notifyJobIds = StringUtils.split(notifyMap.get("jobIds"), ",");
            for (String jId : this.notifyJobIds) {
                try {
                    List<HrUser> users = roleProxy.getHrUserByRoler(jId);
                    for (HrUser user : users) {
                        this.notifyUserIds.add(user.getFid());
                    }
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }

        //标签
        if(notifyMap.get("tagIds") != null
                && !StringUtils.equalsIgnoreCase(notifyMap.get("tagIds"), "false")){
            this.notifySelectTag = true;            
        }
    }

    /**
     * Adds users that depend on the run rather than the definition, into auditUserIds or
     * notifyUserIds according to the flags. These are the creator and the creator's leader, found
     * through the param keys createrId and createrUnitId, and the unit leaders of previous
     * approval nodes' users. Leaders that cannot be found become entries in nodeErrors rather than
     * exceptions, while failing node or unit lookups are rethrown as WorkflowException.
     */
    @Override
    public void generateInstanceForModule(NodeParam param)
            throws WorkflowException, WorkflowNodeNoMemberException {
        String nodeUserId = null;
        HrProxy hrProxy = new HrProxy();

        if (this.initorUpper) {

            // Asks HrCache for the creator's leader within the creator's unit; every leader lookup
            // in this class passes false as the third argument.
            HrUser nodeUser = HrCache.getInstance().getUserLeader(
                    param.getString("createrId"), param.getString("createrUnitId"), false);

            if (nodeUser != null) {
                nodeUserId = nodeUser.getFid();
                this.auditUserIds.add(nodeUserId);
            } else {
                // 初始化人员错误
                addNodeError(param.getString("createrId"));
            }
        }

        if (this.initorSelf) {
            this.auditUserIds.add(param.getString("createrId"));
        }

        if (this.preNodeUpper) {
            // The loop variable nodeId hides the field of the same name; this.nodeId is used
            // further down wherever the current node's id is meant.
            for (String nodeId : this.instancePreNodeIds) {
                WorkflowNode preNode = null;
                try {
                    WorkflowNode tempNode = instance.getNode(nodeId);
                    // Single work, multi work and initor nodes are used as they are. For any other
                    // kind, the node whose id WorkflowUtils.getApprNode returns is used, with the
                    // initor node as fallback when that lookup gives null.
                    if (tempNode instanceof SingleWorkNode || tempNode instanceof MultiWorkNode
                            || tempNode instanceof InitorNode) {
                        preNode = tempNode;
                    } else {
                        preNode = instance.getNode(WorkflowUtils.getApprNode(instance, nodeId));
                        if (preNode == null) {
                            preNode = instance.getInitorNode();
                        }
                    }
                } catch (Exception e) {
                    throw new WorkflowException(e);
                }

                if (preNode != null) {
                    try {
                        boolean preNodeIsInitNode = StringUtils.equals(preNode
                                .getNodeId(), instance.getInitorNode().getNodeId());
                        // When the previous approval node is the initor node, the leader comes
                        // from the creator and unit in param, and that node's audit users are not
                        // consulted.
                        if (preNodeIsInitNode) {
                            HrUser initorLeader = HrCache.getInstance().getUserLeader(
                                    param.getString("createrId"),
                                    param.getString("createrUnitId"), false);
                            if (initorLeader == null) {
                                addNodeError(param.getString("createrId"));
                                continue;
                            } else {
                                auditUserIds.add(initorLeader.getFid());
                                continue;
                            }
                        }

                        Set<String> preAuditUserIds = preNode.getAuditUserIds();
                        log.debug("preNoe : " + preNode.getDes());
                        // The previous node's audit set is read as it stands at this moment; if it
                        // is null or empty, the else branch records an error instead.
                        if (preAuditUserIds != null && preAuditUserIds.size() > 0) {

                            for (String userId : preAuditUserIds) {
                                // 同时属于多部门的领导
                                List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
                                // A previous approver may belong to several units, and the leader
                                // of each unit is added. Example: u1 in unit X with leader Lx and
                                // in unit Y with no leader gives Lx in auditUserIds and one node
                                // error naming u1.
                                for (HrUnitUser hrUnitUser : hrUnitUsers) {

                                    HrUser hrUser = HrCache.getInstance()
                                            .getUserLeader(
                                                    hrUnitUser.getUserId(),
                                                    hrUnitUser.getUnitId(), false);

                                    if (hrUser == null) {
                                        // 初始化人员错误
                                        addNodeError(userId);
                                    } else {
                                        this.auditUserIds.add(hrUser.getFid());
                                    }
                                }
                            }

                        } else {
                            // A previous node without any audit user yields one generic type 1
                            // error for this node, and nobody is added.
                            NodeError error = new NodeError();
                            error.setErrorType(1);
                            error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
                            error.setNodeId(this.nodeId);
                            nodeErrors.add(error);
                        }
                    } catch (Exception e) {
                        throw new WorkflowException(e);
                    }
                }
            }
        }

        // 4. 通知抄送
        if (this.notifyInitorUpper) {
            // Same leader lookup as for initorUpper, but the result goes into notifyUserIds.
            String nodeUserId2 = null;
            HrUser nodeUser = HrCache.getInstance().getUserLeader(
                    param.getString("createrId"), param.getString("createrUnitId"), false);

            if (nodeUser != null) {
                nodeUserId2 = nodeUser.getFid();
                this.notifyUserIds.add(nodeUserId2);
            } else {
                // 初始化人员错误
                addNodeError(param.getString("createrId"));
            }
        }

        if (this.notifyInitorSelf) {
            this.notifyUserIds.add(param.getString("createrId"));
        }

        if (this.notifyPreNodeUpper) {
            for (String nodeId : this.instancePreNodeIds) {
                WorkflowNode preNode = null;
                try {
                    WorkflowNode tempNode = instance.getNode(nodeId);
                    if (tempNode instanceof SingleWorkNode || tempNode instanceof MultiWorkNode
                            || tempNode instanceof InitorNode) {
                        preNode = tempNode;
                    } else {
                        // Unlike the audit branch, a null from getApprNode is not replaced by the
                        // initor node, so that previous id adds nobody to notifyUserIds and
                        // records no error.
                        preNode = instance.getNode(WorkflowUtils.getApprNode(instance, nodeId));
                    }
                } catch (Exception e) {
                    throw new WorkflowException(e);
                }

                if (preNode != null) {

                    try {
                        boolean preNodeIsInitNode = StringUtils.equals(preNode
                                .getNodeId(), instance.getInitorNode().getNodeId());
                        if (preNodeIsInitNode) {
                            HrUser initorLeader = HrCache.getInstance().getUserLeader(
                                    param.getString("createrId"),
                                    param.getString("createrUnitId"), false);
                            if (initorLeader == null) {
                                addNodeError(param.getString("createrId"));
                                continue;
                            } else {
                                this.notifyUserIds.add(initorLeader.getFid());
                                continue;
                            }
                        }

                        Set<String> preAuditUserIds = preNode.getAuditUserIds();
                        log.debug("preNoe : " + preNode.getDes());
                        if (preAuditUserIds.size() > 0) {

                            for (String userId : preAuditUserIds) {
                                List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
                                for (HrUnitUser hrUnitUser : hrUnitUsers) {

                                    HrUser hrUser = HrCache.getInstance()
                                            .getUserLeader(
                                                    hrUnitUser.getUserId(),
                                                    hrUnitUser.getUnitId(), false);

                                    if (hrUser == null) {
                                        // 初始化人员错误
                                        addNodeError(userId);
                                    } else {
                                        this.notifyUserIds.add(hrUser.getFid());
                                    }
                                }
                            }

                        } else {
                            NodeError error = new NodeError();
                            error.setErrorType(1);
                            error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
                            error.setNodeId(this.nodeId);
                            nodeErrors.add(error);
                        }
                    } catch (Exception e) {
                        throw new WorkflowException(e);
                    }
                }
            }
        }
    }

    /**
     * 根据型号结果对参数节点进行流转、实例化等
     * 
     * @param param
     * @return
     * @throws Exception
     */
    @Override
    public NodeResult listeningAction(NodeParam param) throws Exception {

        /**
         * 已经执行。这里代表了暂缓节点...
         */
        // 为多实例节点重写
        if (!(param instanceof WorkNodeParam)) {
            // A param that is not a WorkNodeParam carries no answer. The node and workflow
            // instance are simply set to status 3 and a successful result with status 3 is
            // returned, leaving every owner row untouched.
            try {
                WorkflowProxy proxy = new WorkflowProxy();
                WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
                WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());

                wfInstance.setNodeStatus(3);
                instanceNode.setNodeStatus(3);
                proxy.updateWfInstanceNode(instanceNode);
                proxy.updateWfInstance(wfInstance);

                NodeResult result = new NodeResult<List<WorkflowNode>>();
                result.setExecStatus(true);
                result.setNodeStatus(3);
                return result;
            } catch (Exception e) {
                throw e;
            }

        }

        // From here one owner's answer is recorded; the node then reports status 4 if it is
        // complete, or keeps status 3 while it is still waiting.
        WorkNodeParam nodeParam = (WorkNodeParam) param;
        NodeResult result = new NodeResult<List<WorkflowNode>>();
        result.setNodeStatus(3);
        WorkflowProxy proxy = new WorkflowProxy();

        // Owners are loaded before the answer is saved; the list serves for counting approvers
        // and, in single-signer mode, for deleting the other owners.
        List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeParam.getNodeId());

        // 流转控制，保存实例
        WfInstanceOwner answeredOwner = proxy.getWfInstanceOwnerById(nodeParam.getOwnerId());

        // The answer is saved before the counts below are queried, so they include it; doing the
        // update after the counts would leave them one answer short.
        answeredOwner.setAnswerBrief(nodeParam.getAnswerChief());
        answeredOwner.setAnswerContent(nodeParam.getAnswerContent());
        answeredOwner.setAnswerDate(new Date());
        answeredOwner.setHasAnswered(true);
        answeredOwner.setIsAgree(nodeParam.isAgree());
        answeredOwner.setIsfinished(true);
        answeredOwner.setNodeStatus(1);

        proxy.updateWfInstanceOwner(answeredOwner);

        // The proxy returns how many owners of this node have answered in agreement and how many
        // have answered in disagreement.
        int auditPassAnsweredCount = proxy.searchAnswerOwnerCount(nodeId, true);
        int auditNoPassAnsweredCount = proxy.searchAnswerOwnerCount(nodeId, false);
        int auditOwnerCount = 0;

        for (WfInstanceOwner owner : owners) {
            WfInstanceOwnerAddition ownerAddition = proxy
                    .getWfInstanceOwnerAddition(owner.getFid());
            // Skips the original of a delegated pair: executeAction gives it authorizeUserId while
            // leaving isAuthorize false, and the delegate's row, with isAuthorize true, is counted
            // instead.
            if (!ownerAddition.getIsAuthorize() && ownerAddition.getAuthorizeUserId() != null) {
                continue;
            }

            // Notify owners are left out of the approver count.
            if (ownerAddition.getIsNotify() != null && ownerAddition.getIsNotify()) {
                continue;
            }

            auditOwnerCount++;
        }

        boolean arriveHalfSign = false;

        // With one approver or none, the threshold is met exactly when this answer agrees.
        // Otherwise the agreeing share becomes a whole percentage, rounded half up (rounding mode
        // 4), and is compared with signPer. For example, 2 of 3 agreeing gives 66.67, rounded to
        // 67, which meets signPer 60 but not 70.
        if (auditOwnerCount <= 1) {
            if (answeredOwner.getIsAgree()) {
                arriveHalfSign = true;
            }
        } else {
            double percent = ((double) auditPassAnsweredCount / (double) auditOwnerCount) * 100.0;
            int percentFinal = new BigDecimal(percent).setScale(0, 4).intValue();
            if (percentFinal >= this.signPer) {
                arriveHalfSign = true;
            }
        }

        // In single-signer mode, deleteWfInstanceOwnerByNodeId is called with 0 on every answer,
        // before the completion test.
        if (this.oneSign) {
            proxy.deleteWfInstanceOwnerByNodeId(this.nodeId, 0);
        }

        // The node completes when every counted approver has answered, or at once in single-signer
        // mode. Example: 4 approvers with 2 agreeing and 1 disagreeing give 3 answers, so the node
        // stays at status 3 even though signPer 50 is already met.
        if (auditPassAnsweredCount + auditNoPassAnsweredCount == auditOwnerCount || this.oneSign) {

            // On completion a rejection stops the engine: in single-signer mode when this answer
            // disagrees, otherwise when the threshold was not reached.
            if (this.oneSign) {
                if (!answeredOwner.getIsAgree()) {
                    instance.getEngineer().stop(); // 停止引擎执行
                }
            } else if (!arriveHalfSign) {
                instance.getEngineer().stop(); // 停止引擎执行
            }

            if (this.oneSign) {
                // 删除单人签核中所有的其它owner。
                for (WfInstanceOwner owner : owners) {
                    if (StringUtils.equals(owner.getNodeId(), nodeParam.getNodeId())
                            && StringUtils.equals(owner.getUserId(), nodeParam.getUserId())) {
                        continue;
                    }

                    WfInstanceOwnerAddition ownerAddition = proxy
                            .getWfInstanceOwnerAddition(owner.getFid());

                    if (ownerAddition.getIsNotify() != null && ownerAddition.getIsNotify()) {
                        continue;
                    }
                    proxy.deleteWfInstanceOwnerByWfid(owner.getFid());
                }

            }
            // Status 4 tells the caller the node is done, and it is set whether or not the engine
            // was stopped.
            result.setNodeStatus(4);
        }

        result.setExecStatus(true);
        return result;
    }

    /**
     * Records a type 1 error against this node naming the user whose direct leader was not found;
     * the name comes from HrCache, so the user id must be known there.
     */
    private void addNodeError(String userId) {
        NodeError error = new NodeError();
        error.setErrorType(1);
        error.setInfo("未发现" + HrCache.getInstance().getUser(userId).getFname() + "的直接领导");
        error.setNodeId(this.nodeId);
        nodeErrors.add(error);
    }

    public boolean isOneSign() {
        return oneSign;
    }

    /**
     * Turning this on changes listeningAction: the first answer completes the node, and other
     * non-notify owners are removed.
     */
    public void setOneSign(boolean oneSign) {
        this.oneSign = oneSign;
    }

    public int getSignPer() {
        return signPer;
    }

    /**
     * Compared with the rounded agreeing percentage only when more than one approver is counted
     * and oneSign is false.
     */
    public void setSignPer(int signPer) {
        this.signPer = signPer;
    }

    public boolean isCanDeliver() {
        return canDeliver;
    }

    /**
     * Within this class the value is only read from and written back to the canDeliver element.
     */
    public void setCanDeliver(boolean canDeliver) {
        this.canDeliver = canDeliver;
    }

    public boolean isInitorUpper() {
        return initorUpper;
    }

    public void setInitorUpper(boolean initorUpper) {
        this.initorUpper = initorUpper;
    }

    public boolean isPreNodeUpper() {
        return preNodeUpper;
    }

    public void setPreNodeUpper(boolean preNodeUpper) {
        this.preNodeUpper = preNodeUpper;
    }

    public boolean isPreNodeDecide() {
        return preNodeDecide;
    }

    public void setPreNodeDecide(boolean preNodeDecide) {
        this.preNodeDecide = preNodeDecide;
    }

    public boolean isInitorSelf() {
        return initorSelf;
    }

    public void setInitorSelf(boolean initorSelf) {
        this.initorSelf = initorSelf;
    }

    public boolean isSelectPost() {
        return selectPost;
    }

    /**
     * toInstanceXml reads postIds whenever this is true, and postIds has no setter; only parsing
     * fills it.
     */
    public void setSelectPost(boolean selectPost) {
        this.selectPost = selectPost;
    }

    public boolean isSelectJob() {
        return selectJob;
    }

    public void setSelectJob(boolean selectJob) {
        this.selectJob = selectJob;
    }

    public boolean isSelectUser() {
        return selectUser;
    }

    public void setSelectUser(boolean selectUser) {
        this.selectUser = selectUser;
    }

    public boolean isSelectTag() {
        return selectTag;
    }

    public void setSelectTag(boolean selectTag) {
        this.selectTag = selectTag;
    }

    public boolean isNotifyPreNodeUpper() {
        return notifyPreNodeUpper;
    }

    public void setNotifyPreNodeUpper(boolean notifyPreNodeUpper) {
        this.notifyPreNodeUpper = notifyPreNodeUpper;
    }

    public boolean isNotifyInitorDecide() {
        return notifyInitorDecide;
    }

    public void setNotifyInitorDecide(boolean notifyInitorDecide) {
        this.notifyInitorDecide = notifyInitorDecide;
    }

    public boolean isNotifyInitorSelf() {
        return notifyInitorSelf;
    }

    public void setNotifyInitorSelf(boolean notifyInitorSelf) {
        this.notifyInitorSelf = notifyInitorSelf;
    }

    public boolean isNotifyPreNodeDecide() {
        return notifyPreNodeDecide;
    }

    public void setNotifyPreNodeDecide(boolean notifyPreNodeDecide) {
        this.notifyPreNodeDecide = notifyPreNodeDecide;
    }

    public boolean isNotifyNeedAnswer() {
        return notifyNeedAnswer;
    }

    public void setNotifyNeedAnswer(boolean notifyNeedAnswer) {
        this.notifyNeedAnswer = notifyNeedAnswer;
    }

    public boolean isNotifySelectPost() {
        return notifySelectPost;
    }

    public void setNotifySelectPost(boolean notifySelectPost) {
        this.notifySelectPost = notifySelectPost;
    }

    public boolean isNotifySelectJob() {
        return notifySelectJob;
    }

    public void setNotifySelectJob(boolean notifySelectJob) {
        this.notifySelectJob = notifySelectJob;
    }

    public boolean isNotifySelectUser() {
        return notifySelectUser;
    }

    public void setNotifySelectUser(boolean notifySelectUser) {
        this.notifySelectUser = notifySelectUser;
    }

    public boolean isNotifySelectTag() {
        return notifySelectTag;
    }

    public void setNotifySelectTag(boolean notifySelectTag) {
        this.notifySelectTag = notifySelectTag;
    }

    public int getTimelimit() {
        return timelimit;
    }

    /**
     * executeAction hands this amount to WorkflowUtils.getWorkTime to compute the owners'
     * deadline.
     */
    public void setTimelimit(int timelimit) {
        this.timelimit = timelimit;
    }

    public String getActionPage() {
        return actionPage;
    }

    /**
     * Also determines what getActionFunction returns.
     */
    public void setActionPage(String actionPage) {
        this.actionPage = actionPage;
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

    /**
     * Written as auditSettleId by toInstanceXml only while hasFormRight is true.
     */
    public void setFormRight(String formRight) {
        this.formRight = formRight;
    }

    public boolean isHasSubflow() {
        return hasSubflow;
    }

    /**
     * toInstanceXml writes subflowMap only while this is true.
     */
    public void setHasSubflow(boolean hasSubflow) {
        this.hasSubflow = hasSubflow;
    }

    public static Log getLog() {
        return log;
    }

    public boolean isNotifyInitorUpper() {
        return notifyInitorUpper;
    }

    /**
     * Returns the live set; a following node's generateInstanceForModule reads it through
     * preNode.getAuditUserIds to find unit leaders.
     */
    @Override
    public Set<String> getAuditUserIds() {
        return auditUserIds;
    }

    /**
     * Returns the live set, so a caller's changes affect which notify owners saveAction creates.
     */
    public Set<String> getNotifyUserIds() {
        return notifyUserIds;
    }

    public Map<String, String> getSubflowMap() {
        return subflowMap;
    }

    /**
     * Replaces the map object itself; the parse methods add entries to whichever map is set at
     * that time.
     */
    public void setSubflowMap(Map<String, String> subflowMap) {
        this.subflowMap = subflowMap;
    }

    public String[] getNotfiyTagIds() {
        return notfiyTagIds;
    }

    public void setNotfiyTagIds(String[] notfiyTagIds) {
        this.notfiyTagIds = notfiyTagIds;
    }

    public String[] getTagIds() {
        return tagIds;
    }

    public void setTagIds(String[] tagIds) {
        this.tagIds = tagIds;
    }

    /**
     * Maps actionPage to a call string. "voucherT6", "voucherT3" and "voucherK3", in any case,
     * give the fixed constants above; any other non-blank value v gives "showActionPage(v)"; a
     * blank or null actionPage gives null.
     */
    public String getActionFunction() {
        if (StringUtils.equalsIgnoreCase("voucherT6", this.actionPage)) {
            return ACTION_VOUCHER_T6;
        } else if (StringUtils.equalsIgnoreCase("voucherT3", this.actionPage)) {
            return ACTION_VOUCHER_T3;
        } else if (StringUtils.equalsIgnoreCase("voucherK3", this.actionPage)) {
            return ACTION_VOUCHER_K3;
        } else {
            return StringUtils.isNotBlank(actionPage) ? ACTION_VOUCHER_COMMON + "(" + actionPage
                    + ")" : null;
        }
    }

    public boolean isAssignNode() {
        return assignNode;
    }

    /**
     * When true, toInstanceXml writes it as a classless addition that the parsers read back into
     * this field.
     */
    public void setAssignNode(boolean assignNode) {
        this.assignNode = assignNode;
    }

    public boolean isReturnNode() {
        return returnNode;
    }

    /**
     * Written by toInstanceXml as a classless addition only when true, and parsed back the same
     * way.
     */
    public void setReturnNode(boolean returnNode) {
        this.returnNode = returnNode;
    }
}
