/*
 * Models a single-approver workflow node: it works out who must approve and who is only notified,
 * stores them as owner records, and moves the node through activation, answering and closing.
 * parseModuleNode or parseInstanceNode first reads XML into flags and fills auditUserIds and
 * notifyUserIds. generateInstanceForModule then adds users found at run time, such as the creator,
 * the creator's leader or leaders of earlier approvers, and records a NodeError when a leader is
 * missing. checkAction validates the approver set and saveAction writes it. executeAction copies
 * owners to delegates and activates the node, listeningAction records each answer, and endAction
 * closes the node. toInstanceXml writes the node back into the element layout that
 * parseInstanceNode reads.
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
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowNodeNoMemberException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.sub.NodeError;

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
 * Relies on inherited state: nodeId, des, instance, nodeErrors and the mutable instancePreNodeIds
 * and instanceNextNodeIds collections, which forwardLink rewrites and the generate and serialize
 * steps read.
 */
public class SingleWorkNode extends BaseNode
{
    private static final Log   log                           = LogFactory.getLog(SingleWorkNode.class);

    /**
     * Script call strings returned by getActionFunction when actionPage matches one of three fixed
     * keys, ignoring case; ACTION_VOUCHER_COMMON is instead wrapped around the actionPage value
     * itself.
     */
    private static final String ACTION_VOUCHER_T6 = "showT6Voucher()";
    
    private static final String ACTION_VOUCHER_T3 = "showT3Voucher()";

    private static final String ACTION_VOUCHER_K3 = "showK3Voucher()";
    
    private static final String ACTION_VOUCHER_COMMON = "showActionPage";

    // 是否可以转办
    private boolean              canDeliver                  = false;

    // 发起人直接领导审批
    private boolean              initorUpper                 = false;

    // 前一节点直接领导审批
    private boolean              preNodeUpper                = false;

    // 前一节点决定
    private boolean              preNodeDecide               = false;

    // 发起人决定
    private boolean              initorDecide                = false;

    // 本人审批
    private boolean              initorSelf                  = false;
    
    /**
     * Both parse methods set these four flags in one else-if chain with the decide and self flags,
     * so a parse call sets at most one of the nine; toInstanceXml writes the id of the first flag
     * that is true.
     */
    private boolean              selectPost                = false;

    private boolean              selectJob                 = false;

    private boolean              selectUser                 = false;

    private boolean              selectTag                 = false;
    
    /**
     * After parsing, this holds only the last id of the comma list, so "p1,p2" leaves "p2" here
     * while users of both posts were added to auditUserIds; toInstanceXml writes this single id.
     */
    private String              postId;

    private String               jobId;

    private String               userId;

    private String               tagId;
    
 // 通知选择岗位id
    private String[]             notifyPostIds;
    // 通知选择工作id
    private String[]             notifyJobIds;
    // 通知选择人名id
    private String[]             notifyUIds;
    // 通知选择标签
    private String[]             notfiyTagIds;
    
    // 通知发起人直接领导
    private boolean              notifyInitorUpper           = false;

    // 通知前一节点直接领导
    private boolean              notifyPreNodeUpper          = false;

    // 通知发起人决定
    private boolean              notifyInitorDecide          = false;
    
    // 通知发起人本人
    private boolean              notifyInitorSelf            = false;

    // 通知前一节点决定
    private boolean              notifyPreNodeDecide         = false;

    // 通知回复
    private boolean              notifyNeedAnswer            = false;
    
    // 通知是否选择岗位
    private boolean              notifySelectPost;
    
    // 通知是否选择工作
    private boolean              notifySelectJob;
    
    // 通知是否选择人名
    private boolean              notifySelectUser;
    
    // 通知是否选择标签
    private boolean              notifySelectTag;

    // 单人签核
    protected boolean            oneSign                     = true;

    /**
     * 审批人集合
     */
    private Set<String>          auditUserIds;

    /**
     * 通知人集合 
     */
    private final Set<String>    notifyUserIds;

    /**
     * 节点处理时限
     */
    private int                 timelimit                   = 0;

    /**
     * Holds either one of the fixed voucher keys or a page value; getActionFunction turns it into
     * a script call, and toInstanceXml writes it as the url attribute, with blank becoming an
     * empty string.
     */
    private String              actionPage;

    /**
     * Set only when an addition with the FormRight class is parsed; it gates writing formRight as
     * auditSettleId in toInstanceXml.
     */
    private boolean             hasFormRight;

    // 表单权限
    private String              formRight;

    // 节点名称
    private String              nodeName;

    // 审批节点 是否可指定审批人
    private boolean             assignNode;

    // 审批节点 是否可退回
    private boolean             returnNode;
    
    /**
     * Set when a BranchFlow addition is parsed, even one with no subflow children; toInstanceXml
     * then writes the addition even if subflowMap is empty.
     */
    private boolean             hasSubflow;

    /**
     * Maps each flowId to its effect text. It is final and never cleared, so parsing again adds to
     * it and a repeated flowId keeps the last effect read.
     */
    private final Map<String, String> subflowMap       = new HashMap<String, String>();
    
    public String getPostId() {
		return postId;
	}
    
	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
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

    public boolean isHasSubflow()
    {
        return hasSubflow;
    }
    
    public void setHasSubflow(boolean hasSubflow)
    {
        this.hasSubflow = hasSubflow;
    }
    
    /**
     * Returns the field itself, so entries a caller puts here are written by toInstanceXml.
     */
    public Map<String,String> getSubflowMap()
    {
        return subflowMap;
    }
    
    public boolean isNotifyInitorDecide()
    {
        return notifyInitorDecide;
    }

    public void setNotifyInitorDecide(boolean notifyInitorDecide)
    {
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

	public boolean isNotifyNeedAnswer()
    {
        return notifyNeedAnswer;
    }

    public void setNotifyNeedAnswer(boolean notifyNeedAnswer)
    {
        this.notifyNeedAnswer = notifyNeedAnswer;
    }

	public boolean isSelectPost() {
		return selectPost;
	}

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
	
    public boolean isPreNodeDecide()
    {
        return preNodeDecide;
    }

    public void setPreNodeDecide(boolean preNodeDecide)
    {
        this.preNodeDecide = preNodeDecide;
    }

    public String getActionPage()
    {
        return actionPage;
    }

    public void setActionPage(String actionPage)
    {
        this.actionPage = actionPage;
    }

    public int getTimelimit()
    {
        return timelimit;
    }

    public void setTimelimit(int timelimit)
    {
        this.timelimit = timelimit;
    }

    public boolean isInitorDecide()
    {
        return initorDecide;
    }

    public void setInitorDecide(boolean initorDecide)
    {
        this.initorDecide = initorDecide;
    }

    public boolean isCanDeliver()
    {
        return canDeliver;
    }

    public void setCanDeliver(boolean canDeliver)
    {
        this.canDeliver = canDeliver;
    }

    public boolean isInitorSelf()
    {
        return initorSelf;
    }

    public void setInitorSelf(boolean initorSelf)
    {
        this.initorSelf = initorSelf;
    }

    public boolean isInitorUpper()
    {
        return initorUpper;
    }

    public void setInitorUpper(boolean initorUpper)
    {
        this.initorUpper = initorUpper;
    }

    public boolean isPreNodeUpper()
    {
        return preNodeUpper;
    }

    public void setPreNodeUpper(boolean preNodeUpper)
    {
        this.preNodeUpper = preNodeUpper;
    }

    public boolean isNotifyInitorUpper()
    {
        return notifyInitorUpper;
    }

    public void setNotifyInitorUpper(boolean notifyInitorUpper)
    {
        this.notifyInitorUpper = notifyInitorUpper;
    }

    public boolean isNotifyPreNodeUpper()
    {
        return notifyPreNodeUpper;
    }

    public void setNotifyPreNodeUpper(boolean notifyPreNodeUpper)
    {
        this.notifyPreNodeUpper = notifyPreNodeUpper;
    }

    public boolean isOneSign()
    {
        return oneSign;
    }

    public void setOneSign(boolean oneSign)
    {
        this.oneSign = oneSign;
    }

    /**
     * Returns the live set. When this node comes before another SingleWorkNode, that node's
     * generateInstanceForModule reads this set to find the leaders of these approvers.
     */
    @Override
    public Set<String> getAuditUserIds()
    {
        return auditUserIds;
    }

    /**
     * Replaces the whole set. notifyUserIds is final and has no setter, so it can only be added
     * to.
     */
    public void setAuditUserIds(Set<String> auditUserIds)
    {
        this.auditUserIds = auditUserIds;
    }

    public Set<String> getNotifyUserIds()
    {
        return notifyUserIds;
    }

    /**
     * Both sets start empty so parsing and generation can add to them without null checks; as
     * HashSets they keep each user id once.
     */
    public SingleWorkNode()
    {
        this.auditUserIds = new HashSet<String>();
        this.notifyUserIds = new HashSet<String>();
    }

    @Override
    public NodeResult executeAction(NodeParam param) throws Exception
    {
        //实例化节点的执行状态
        NodeResult result = new NodeResult();
        // Success with status 3 is returned whenever no exception escapes; failures from the proxy
        // are thrown, not reported in the result.
        result.setExecStatus(true);
        //节点活动状态
        result.setNodeStatus(3);
        
        WorkflowProxy proxy = new WorkflowProxy();

        // The instance node is expected to exist already, since saveAction creates it; the status
        // and instance lookups below depend on it.
        WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(this.nodeId);
        
        // 查询原节点的审批人
        List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(this.nodeId);
        // The owner list is read once before the loop, so the delegate rows saved inside it are
        // not visited again and a delegate's own delegate is not followed here.
        for (WfInstanceOwner owner : owners)
        {
            // A null or empty delegate means the owner acts in person and the row is left
            // untouched.
            String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
            if (StringUtils.isEmpty(authorUser))
            {
                continue;
            }
            // 更新原节点附加表的授权者字段
            WfInstanceOwnerAddition ownerAddtion = proxy.getWfInstanceOwnerAddition(owner.getFid());
            //记录原审批人的Id
            ownerAddtion.setAuthorize(owner.getUserId());
            //记录被授权人的Id
            ownerAddtion.setAuthorizeUserId(authorUser);
            // The original owner's addition keeps a record of both ids: authorize holds the
            // original approver and authorizeUserId the delegate.
            proxy.updateObject(ownerAddtion);
            
            // 复制新的审批节点
            WfInstanceOwner newOwner = new WfInstanceOwner();
            // The copy gets a new fid and a fresh receive date but keeps the node, workflow and
            // the original's status, answer type, answered, finished and agree values; for
            // example, original A delegating to B gives a second row for B with A's state.
            newOwner.setFid(UUID.randomUUID().toString());
            newOwner.setNodeId(this.nodeId);
            newOwner.setWfId(owner.getWfId());
            //复制被授权人
            newOwner.setUserId(authorUser);
            newOwner.setRecieveDate(new Date());
            newOwner.setNodeStatus(owner.getNodeStatus());
            newOwner.setAnswerType(owner.getAnswerType());
            newOwner.setHasAnswered(owner.getHasAnswered());
            newOwner.setIsfinished(owner.getIsfinished());
            newOwner.setIsAgree(owner.getIsAgree());
            proxy.saveInstanceOwner(newOwner);

            // 新节点关联表
            WfInstanceOwnerAddition newOwnerAddition = new WfInstanceOwnerAddition();
            // The new addition points at the copied owner through ownerId. isNotify is copied from
            // the original's addition, so a notify-only owner's delegate is also notify-only.
            newOwnerAddition.setFid(UUID.randomUUID().toString());
            newOwnerAddition.setOwnerId(newOwner.getFid());
            //是否是授权审批
            newOwnerAddition.setIsAuthorize(true);
            //授权者
            newOwnerAddition.setAuthorize(owner.getUserId());
            //被授权者
            newOwnerAddition.setAuthorizeUserId(authorUser);
            //是否关注
            newOwnerAddition.setIsAttention(false);
            //是否传阅
            newOwnerAddition.setIsPassed(false);
            //是否转办
            newOwnerAddition.setIsTransmit(false);
            //是否为重新开始审批的流程实例
            newOwnerAddition.setIsRestart(false);
            // 是否会签
            newOwnerAddition.setIsNotify(ownerAddtion.getIsNotify());
            //保存
            proxy.saveWfInstanceOwnerAddition(newOwnerAddition);
        }
        // The node status is set to 3 and stored before runWfInstanceOwner starts the owners.
        instanceNode.setNodeStatus(3);
        proxy.updateWfInstanceNode(instanceNode);

        // 计算处理期限
        Date intervalDate = WorkflowUtils.getWorkTime(new Date(), timelimit);
        // 运行节点
        proxy.runWfInstanceOwner(this.nodeId, intervalDate);
        // 更新流程状态
        WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
        // The workflow instance is marked with fstatus 1 and node status 3, matching the node
        // status set above.
        wfInstance.setFstatus(1);
        wfInstance.setNodeStatus(3);
        proxy.updateWfInstance(wfInstance);
        // 返回执行状态
        return result;
    }

    /**
     * Persists this node's users before activation. Each approver and each notify-only user gets a
     * WfInstanceOwner row with status -1 and an addition row, and a WfInstanceNode with status 0
     * is created when none exists for nodeId.
     */
    @Override
    public void saveAction() throws WorkflowException
    {
        WorkflowProxy proxy = new WorkflowProxy();

        // 关联表的集合
        List<WfInstanceOwner> instanceOwners = new ArrayList<WfInstanceOwner>();

        // New owners and additions are only collected during the loops and written after both
        // finish, so an exception in either loop saves none of them.
        List<WfInstanceOwnerAddition> instanceOwnerAdditions = new ArrayList<>();

        try
        {
            // Each pass looks up existing owners for this node again with the "false" argument
            // before creating anything.
            for (String userId : this.auditUserIds)
            {
                WfInstanceOwner instanceOwner = new WfInstanceOwner();

                List<WfInstanceOwner> owners = proxy.getWfInstanceOwners("false", this.nodeId);

                // If any such owner exists, the first one is reassigned to the current user and
                // the approver loop ends, so no new approver rows are made. For example, with
                // approvers {A, B} and one existing row, that row goes to whichever of A or B the
                // HashSet yields first. The notify loop still runs.
                if (owners != null && owners.size() > 0)
                {
                    owners.get(0).setUserId(userId);
                    proxy.updateObject(owners.get(0));
                    break;
                }

                instanceOwner.setFid(UUID.randomUUID().toString());
                instanceOwner.setWfId(this.instance.getWfInstance().getFid());
                instanceOwner.setUserId(userId);
                instanceOwner.setNodeId(this.nodeId);
                instanceOwner.setIsfinished(false);
                // New approver rows start unfinished and unanswered, with node status -1 and
                // answer type 1, until runWfInstanceOwner and later answers change them.
                instanceOwner.setNodeStatus(-1);
                instanceOwner.setHasAnswered(false);
                instanceOwner.setAnswerType(1);

                instanceOwners.add(instanceOwner);

                // 保存附加表
                WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
                addition.setFid(UUID.randomUUID().toString());
                addition.setOwnerId(instanceOwner.getFid());
                addition.setIsAuthorize(false);
                addition.setIsAttention(false);
                addition.setIsPassed(false);
                addition.setIsTransmit(false);
                addition.setIsRestart(false);
                // isNotify false marks an approver's addition; the notify loop sets it to true,
                // and endAction closes only owners that are not notify owners.
                addition.setIsNotify(false);
                instanceOwnerAdditions.add(addition);
            }
            
            for (String userId : this.notifyUserIds)
            {
                // A user who is both an approver and a notify target gets only the approver row,
                // so no user has two rows for this node from this method.
                if (auditUserIds.contains(userId))
                {
                    continue;
                }

                WfInstanceOwner instanceOwner = new WfInstanceOwner();
                instanceOwner.setFid(UUID.randomUUID().toString());
                instanceOwner.setWfId(this.instance.getWfInstance().getFid());
                instanceOwner.setUserId(userId);
                instanceOwner.setNodeId(this.nodeId);
                instanceOwner.setIsfinished(false);
                instanceOwner.setNodeStatus(-1);
                instanceOwner.setHasAnswered(false);
                instanceOwner.setAnswerType(1);

                instanceOwners.add(instanceOwner);

                // 保存附加表
                WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
                addition.setFid(UUID.randomUUID().toString());
                addition.setOwnerId(instanceOwner.getFid());
                addition.setIsAuthorize(false);
                addition.setIsAttention(false);
                addition.setIsPassed(false);
                addition.setIsTransmit(false);
                addition.setIsRestart(false);
                addition.setIsNotify(true);
                instanceOwnerAdditions.add(addition);
            }

            // 保存实例节点
            WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(this.nodeId);

            if (instanceNode == null)
            {
                instanceNode = new WfInstanceNode();
                instanceNode.setFid(UUID.randomUUID().toString());
                instanceNode.setInstanceId(this.instance.getWfInstance().getFid());
                instanceNode.setNodeId(this.nodeId);
                instanceNode.setNodeStatus(0);

                proxy.saveWfInstanceNode(instanceNode);
            }
            // Owners are saved before their additions because each addition refers to its owner's
            // fid through ownerId.
            proxy.saveInstanceOwners(instanceOwners);
            // 批量保存关联表
            proxy.batchSaveObj(instanceOwnerAdditions);
        }
        catch (Exception e)
        {
            // Every failure, including proxy errors, is wrapped with the node's des in the
            // message.
            throw new WorkflowException("节点" + des + "保存错误", e);
        }
    }

    /**
     * Replaces each neighbour that is not an action node with that neighbour's own forward nodes,
     * on both sides. For example, next ids [G] where G is not an action node and forwards to [X,
     * Y] become [X, Y]. Each side is one pass over a snapshot, so ids added during the pass are
     * not expanded again here.
     */
    @Override
    public void forwardLink()
    {
        // 后闭
        List<String> nextNodeIds = new ArrayList<String>();
        // 因为不能从对象中直接删除单元,必须要中间变量
        nextNodeIds.addAll(this.instanceNextNodeIds);
        // The loop runs over the copy because the live list is changed inside it.
        for (String nextNodeId : nextNodeIds)
        {
            WorkflowNode nextNode = this.instance.getNode(nextNodeId);
            // If expanding a next node throws before the removal, that id simply stays in the
            // list.
            try {
                if (nextNode != null && !nextNode.isActNode())
                {
                    Collection<String> nodeIds = nextNode.getNextForwardNodes();
                    this.instanceNextNodeIds.remove(nextNodeId);
                    if (nodeIds != null)
                    {
                        this.instanceNextNodeIds.addAll(nodeIds);
                    }
                }
            } catch (Exception e) {
                // 忽略无法展开的后续节点
            }
        }
        // 前开
        List<String> preNodeIds = new ArrayList<String>();
        preNodeIds.addAll(this.instancePreNodeIds);
        // On this side there is no try block, so an exception from a previous node propagates to
        // the caller.
        for (String preNodeId : preNodeIds)
        {
            WorkflowNode preNode = this.instance.getNode(preNodeId);
            if (preNode != null && !preNode.isActNode())
            {
                Collection<String> nodeIds = preNode.getPreForwardNodes();
                this.instancePreNodeIds.remove(preNodeId);
                this.instancePreNodeIds.addAll(nodeIds);
            }
        }
    }

    /**
     * Returns the live list that forwardLink rewrites, so a node after this one that calls it sees
     * the already collapsed ids.
     */
    @Override
    public Collection<String> getNextForwardNodes()
    {
        return this.instanceNextNodeIds;
    }

    @Override
    public Collection<String> getPreForwardNodes()
    {
        return this.instancePreNodeIds;
    }

    /**
     * Validates the approver set before sending. With exactly one approver, it fails if that
     * user's state is false or if the user's delegate is the user itself, and passes otherwise.
     * With zero or several approvers, it passes only when preNodeDecide is set. For example, two
     * users loaded from a post fail with the node-name message unless preNodeDecide is true.
     */
    @SuppressWarnings("unchecked")
    @Override
    public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception
    {
        NodeResult nodeResult = new NodeResult();
        if (this.auditUserIds.size() == 1)
        {
            // The result is set to pass first, and each check below can turn it into a failure and
            // return at once.
            nodeResult.setExecStatus(true);
            // 查询用户是否被授权
            WorkflowProxy proxy = new WorkflowProxy();
            for (String auditUserId : this.auditUserIds)
            {
                // 校验节点是否是离职人员
                HrUser auditUser = HrCache.getInstance().getUser(auditUserId);

                // A false state fails the check with a message built from the user's fname.
                if (!auditUser.getState())
                {
                    nodeResult.setMessage(auditUser.getFname() + " 审批人员已离职,无法发送工作流");
                    nodeResult.setExecStatus(false);
                    return nodeResult;
                }

                // 查询节点的审批人是否被授权
                String authorUser = null;
                // A lookup failure is wrapped and thrown rather than reported in the result.
                try
                {
                    authorUser = proxy.getWfAuthorizeUser(auditUserId);
                }
                catch (Exception e)
                {
                    throw new WorkflowException(e);
                }
                // 被授权人存在且与审批人相同时返回错误
                if (StringUtils.isNotEmpty(authorUser)
                        && StringUtils.equalsIgnoreCase(auditUserId, authorUser))
                {
                    nodeResult.setExecStatus(false);
                    return nodeResult;
                }
            }

        }
        else
        {
            // With several approvers the size test fails too, so a node that loaded more than one
            // user passes only through preNodeDecide.
            if (this.preNodeDecide)
            {
                nodeResult.setExecStatus(true);
            }
            else
            {
                nodeResult.setMessage(this.nodeName + "，未有审批人");
                nodeResult.setExecStatus(false);
            }
        }
        return nodeResult;
    }
    

    /**
     * Always true, so a forwardLink pass keeps this node as a neighbour instead of expanding it.
     */
    @Override
    public boolean isActNode()
    {
        return true;
    }

    /**
     * Adds users resolved at run time from the creator ids in param. The initorUpper, preNodeUpper
     * and initorSelf flags add to auditUserIds; notifyInitorUpper, notifyInitorSelf and
     * notifyPreNodeUpper add to notifyUserIds. A missing leader is logged as a NodeError and the
     * method goes on, while lookup exceptions are wrapped as WorkflowException. The decide flags
     * and the select flags are not handled here.
     */
    @Override
    public void generateInstanceForModule(NodeParam param) throws WorkflowException, WorkflowNodeNoMemberException
    {
        HrProxy hrProxy = new HrProxy();

        // 发起人直接领导决定
        if (this.initorUpper)
        {
            String nodeUserId = null;

            // Looks up the creator's leader in the creator's unit with false as the third
            // argument; a null result becomes a NodeError naming the creator rather than an
            // exception.
            HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"), param
                    .getString("createrUnitId"), false);

            if (nodeUser != null)
            {
                nodeUserId = nodeUser.getFid();
                if (!auditUserIds.contains(nodeUserId))
                {
                    auditUserIds.add(nodeUserId);
                }
            }
            else
            {
                addNodeError(param.getString("createrId"));
            }
        }

        // 指定节点直接领导决定
        if (this.preNodeUpper)
        {

            // Each previous id is resolved to an approval node. SingleWorkNode, MultiWorkNode and
            // InitorNode neighbours are used as they are; any other node is passed to
            // WorkflowUtils.getApprNode, falling back to the initiator node when that finds
            // nothing.
            for (String nodeId : this.instancePreNodeIds)
            {

                // 获得前一基点的审批人,将审批人汇总 放入审批人列表
                WorkflowNode preNode = null;

                try
                {

                    WorkflowNode tempNode = this.instance.getNode(nodeId);
                    
                    //若前一节点不是审批节点，转向查找其审批节点
                    if ((tempNode instanceof SingleWorkNode)
                            || (tempNode instanceof MultiWorkNode)
                            || tempNode instanceof InitorNode)
                    {
                        preNode = tempNode;
                    }
                    else
                    {
                        preNode = this.instance.getNode(WorkflowUtils.getApprNode(this.instance, nodeId));
                        if (preNode == null)
                        {
                            preNode = this.instance.getInitorNode();
                        }
                    }
                    
                }
                catch (Exception e)
                {
                    throw new WorkflowException(e);
                }

                if (preNode != null)
                {
                    // 获取基点的审批人集合
                    try
                    {
                        
                        // When the resolved node is the initiator node, its approvers are not
                        // used; the creator's leader is added instead and the next previous id is
                        // handled.
                        boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(), this.instance
                                .getInitorNode().getNodeId());
                        // 上一节点是发起节点
                        if (preNodeIsInitNode)
                        {

                            // 发起人的直接领导
                            HrUser initorLeader = HrCache.getInstance().getUserLeader(
                                    param.getString("createrId"),
                                    param.getString("createrUnitId"), false);

                            if (initorLeader == null)
                            {
                                addNodeError(param.getString("createrId"));
                                continue;
                            }

                            if (!this.auditUserIds.contains(initorLeader.getFid()))
                            {
                                this.auditUserIds.add(initorLeader.getFid());
                            }
                            continue;
                        }

                        // For each approver of the previous node and each of that user's unit
                        // memberships, the leader in that unit is added. For example, approver U
                        // in units P and Q adds both leaders, and a missing leader in P only logs
                        // an error while Q's leader is still added.
                        Set<String> preAuditUserIds = preNode.getAuditUserIds();

                        log.debug("preNoe : " + preNode.getDes());

                        if (preAuditUserIds.size() > 0)
                        {
                            for (String userId : preAuditUserIds)
                            {
                                List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
                                for (HrUnitUser hrUnitUser : hrUnitUsers)
                                {
                                    HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(),
                                            hrUnitUser.getUnitId(), false);
                                    if (hrUser == null)
                                    {
                                        addNodeError(userId);
                                        continue;
                                    }
                                    if (!this.auditUserIds.contains(hrUser.getFid()))
                                    {
                                        this.auditUserIds.add(hrUser.getFid());
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A previous node with no approvers gives one error of type 1 for this
                            // node instead of a leader lookup.
                            NodeError error = new NodeError();
                            error.setErrorType(1);
                            error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
                            error.setNodeId(this.nodeId);

                            this.nodeErrors.add(error);
                        }
                    }
                    catch (Exception e)
                    {
                        throw new WorkflowException(e);
                    }
                }

            }
        }

        // 本人审批
        if (this.initorSelf)
        {
            // 发起人本人节点
            if (!this.auditUserIds.contains(param.getString("createrId")))
            {
                // The creator id from param is added directly, with no state check; checkAction
                // performs that check later.
                this.auditUserIds.add(param.getString("createrId"));
            }

        }
        // 通知发起人直接领导
        if (this.notifyInitorUpper)
        {
            // Same leader lookup as for approvers, but the result goes to notifyUserIds.
            String nodeUserId = null;
            HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"),
                    param.getString("createrUnitId"), false);
            if (nodeUser != null)
            {
                nodeUserId = nodeUser.getFid();
                this.notifyUserIds.add(nodeUserId);
            }
            else
            {
                addNodeError(param.getString("createrId"));
            }
        }

        if (this.notifyInitorSelf)
        {
            this.notifyUserIds.add(param.getString("createrId"));
        }

        // 通知前一节点直接领导
        if (this.notifyPreNodeUpper)
        {

            // Same resolution as the approver path, except there is no fallback to the initiator
            // node. When getApprNode yields nothing, preNode stays null and that previous id adds
            // no user and no error.
            for (String nodeId : this.instancePreNodeIds)
            {

                // 获得前一基点的审批人,将审批人汇总 放入审批人列表
                WorkflowNode preNode = null;

                try
                {

                    WorkflowNode tempNode = this.instance.getNode(nodeId);
                    
                    //若前一节点不是审批节点，转向查找其审批节点
                    if ((tempNode instanceof SingleWorkNode)
                            || (tempNode instanceof MultiWorkNode)
                            || tempNode instanceof InitorNode)
                    {
                        preNode = tempNode;
                    }
                    else
                    {
                        preNode = this.instance.getNode(WorkflowUtils.getApprNode(this.instance, nodeId));
                    }
                    
                }
                catch (Exception e)
                {
                    throw new WorkflowException(e);
                }

                if (preNode != null)
                {
                    // 获取基点的审批人集合
                    try
                    {
                        
                        boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(), this.instance
                                .getInitorNode().getNodeId());
                        // 上一节点是发起节点
                        if (preNodeIsInitNode)
                        {

                            // 发起人的直接领导
                            HrUser initorLeader = HrCache.getInstance().getUserLeader(
                                    param.getString("createrId"),
                                    param.getString("createrUnitId"), false);

                            if (initorLeader == null)
                            {
                                addNodeError(param.getString("createrId"));
                                continue;
                            }
                            
                            this.notifyUserIds.add(initorLeader.getFid());

                            continue;
                        }

                        Set<String> preAuditUserIds = preNode.getAuditUserIds();

                        log.debug("preNoe : " + preNode.getDes());

                        if (preAuditUserIds.size() > 0)
                        {
                            
                            for (String userId : preAuditUserIds)
                            {
                                List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
                                
                                for (HrUnitUser hrUnitUser : hrUnitUsers)
                                {
                                    
                                    HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(),
                                            hrUnitUser.getUnitId(), false);
                                    
                                    if (hrUser == null)
                                    {
                                        addNodeError(userId);
                                        continue;
                                    }
                                    
                                    this.notifyUserIds.add(hrUser.getFid());
                                    
                                }
                                
                            }
                        }
                        else
                        {
                            NodeError error = new NodeError();
                            error.setErrorType(1);
                            error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
                            error.setNodeId(this.nodeId);

                            this.nodeErrors.add(error);
                        }
                    }
                    catch (Exception e)
                    {
                        throw new WorkflowException(e);
                    }
                }

            }
        }

    }

    private String getPreNodeUser(String nodeId)
    {
        WorkflowNode preNode = this.instance.getNode(nodeId);

        if (!preNode.isActNode() || ((preNode instanceof ForkWorkNode) || preNode instanceof ReplyNode == true)
                || preNode instanceof ParallelNode)
        {
            String preNodeId = preNode.getPreForwardNodes().iterator().next();
            preNode = this.instance.getNode(preNodeId);
        }

        return null;
    }

    @Override
    public NodePreview previewAction(NodeParam param) throws Exception
    {
        return null;
    }

    /**
     * Builds the instance XML by hand with the same element names that parseInstanceNode reads.
     * Only des is wrapped in CDATA; ids, flags and the url are appended as they are. No notifyUser
     * element is written, so parseInstanceNode skips its notify block when reading this output.
     */
    @Override
    public String toInstanceXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<node class=\"com.e3.workflow.node.SingleWorkNode\">");
        sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
        sb.append("<timelimit>").append(this.timelimit).append("</timelimit>");
        sb.append("<canDeliver>").append(this.canDeliver).append("</canDeliver>");
        sb.append("<des><![CDATA[").append(StringUtils.trimToEmpty(this.des)).append("]]></des>");

        sb.append("<preNodeIds>");
        for (String preNodeId : this.instancePreNodeIds)
        {
            sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
        }
        sb.append("</preNodeIds>");

        sb.append("<nextNodeIds>");
        for (String nextNodeId : this.instanceNextNodeIds)
        {
            sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
        }
        sb.append("</nextNodeIds>");

        // Only these five flags and one id list are written. The parse methods read the auditUser
        // element through CommonNodeMethod.getNodeAuditType.
        sb.append("<auditUser>");
        sb.append("<preNodeUpper>").append(this.preNodeUpper).append("</preNodeUpper>");
        sb.append("<initorUpper>").append(this.initorUpper).append("</initorUpper>");
        sb.append("<initorDecide>").append(initorDecide).append("</initorDecide>");
        sb.append("<preNodeDecide>").append(preNodeDecide).append("</preNodeDecide>");
        sb.append("<initorSelf>").append(initorSelf).append("</initorSelf>");
        
        // Only the first true select flag writes its element, holding the single stored id. When
        // none is set, the four id elements are left out entirely.
        if(selectPost){
        	sb.append("<postIds><postId>").append(postId).append("</postId></postIds>");
        	sb.append("<jobIds/>");
        	sb.append("<userIds/>");
        	sb.append("<tagIds/>");
        }else if(selectJob){
        	sb.append("<postIds/>");
        	sb.append("<jobIds><jobId>").append(jobId).append("</jobId></jobIds>");
        	sb.append("<userIds/>");
        	sb.append("<tagIds/>");
        }else if(selectUser){
        	sb.append("<postIds/>");
        	sb.append("<jobIds/>");
        	sb.append("<userIds><userId>").append(userId).append("</userId></userIds>");
        	sb.append("<tagIds/>");
        }else if(selectTag){
        	sb.append("<postIds/>");
        	sb.append("<jobIds/>");
        	sb.append("<userIds/>");
        	sb.append("<tagIds><tagId>").append(tagId).append("</tagId></tagIds>");
        }
        sb.append("</auditUser>");

        sb.append("<actionpage url=\"").append(StringUtils.isBlank(this.actionPage) ? "" : this.actionPage).append(
                "\"/>");

        // The additions wrapper is written only when one of the four features is on; otherwise an
        // empty additions element is written.
        if (this.hasFormRight || hasSubflow || this.assignNode || this.returnNode)
        {

            sb.append("<additions>");
            if (this.hasFormRight)
            {
                sb.append("<addition class=\"").append("com.e3.workflow.node.sub.FormRight").append("\">");
                sb.append("<auditSettleId>").append(this.formRight).append("</auditSettleId>");
                sb.append("</addition>");
            }
            
            // These additions have no class attribute, so both parse methods reach their final
            // else branch and read assignNode and returnNode from the child elements.
            if(this.assignNode){
                sb.append("<addition><assignNode>").append(this.assignNode).append("</assignNode></addition>");
            }
            if(this.returnNode){
                sb.append("<addition><returnNode>").append(this.returnNode).append("</returnNode></addition>");
            }
            
            if (hasSubflow)
            {
                sb.append("<addition class=\"").append("com.e3.workflow.node.sub.BranchFlow").append("\">");
                this.subflowMap.size();
                // Each map entry becomes one subflow with flowId and effect. HashMap order is not
                // fixed, so the output order can differ between runs.
                for (Iterator iterator = this.subflowMap.keySet().iterator(); iterator.hasNext();)
                {
                    String key = (String) iterator.next();
                    sb.append("<subflow>");
                    sb.append("<flowId>").append(key).append("</flowId>");
                    sb.append("<effect>").append(this.subflowMap.get(key)).append("</effect>");
                    sb.append("</subflow>");
                }
                sb.append("</addition>");
            }
            sb.append("</additions>");
        }
        else
        {
            sb.append("<additions/>");
        }

        sb.append("</node>");
        return sb.toString();
    }

    /**
     * Reads the design-time configuration and loads users right away: approvers come from one
     * exclusive else-if chain, notify users from independent checks, and post and role members are
     * queried through the HR proxies while parsing.
     */
    @Override
    public void parseModuleNode(Element element) throws WorkflowException
    {
        super.parseModuleNode(element);

        // A blank des after the base parse gets the fixed default label; nodeName is then taken
        // from the trimmed des element text.
        if (StringUtils.isBlank(des))
        {
            des = "单人节点";
        }
        Element fName = element.element("des");
        this.nodeName = fName.getTextTrim();
        Element auditElement = element.element("auditUser");
        Map<String,String> auditMap = new HashMap<String,String>();
        
        // Each key counts as set unless its value equals "false" ignoring case. equalsIgnoreCase
        // returns false for null, so a key absent from the map also turns its flag on, and the
        // list keys additionally need a non-blank value.
        auditMap = CommonNodeMethod.getNodeAuditType(auditElement);
        HrPositionProxy postProxy = new HrPositionProxy();
        HrRolerProxy roleProxy = new HrRolerProxy();

        // oneSign is forced true on every parse, so listeningAction always completes the node
        // after one answer.
        this.oneSign = true;
        //本人审批
        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorSelf"), "false"))
        {
            this.initorSelf = true;
        }
        //发起人直接领导决定
        else if (!StringUtils.equalsIgnoreCase(auditMap.get("initorUpper"), "false"))
        {
            this.initorUpper = true;
        }
        //指定节点直接领导决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("preNodeUpper")), "false"))
        {
            this.preNodeUpper = true;
        }
        //发起人决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("initorDecide")), "false"))
        {   
            this.initorDecide = true;
        }
        //前一节点决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("preNodeDecide")), "false"))
        {   
            this.preNodeDecide = true;
        }
        //通过岗位选择
        else if (StringUtils.isNotBlank((auditMap.get("postIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("postIds")), "false"))
        {
            this.selectPost = true;
            // StringUtils.split drops empty tokens, so "p1,,p2" gives two posts; the members of
            // every post are added.
            String[] postIds = StringUtils.split(auditMap.get("postIds"), ",");
        	for (String pId : postIds) {
        		this.postId = pId;
        		List<HrUser> users = postProxy.getUserByPosition(this.postId);
                for (HrUser user : users)
                {
                    this.auditUserIds.add(user.getFid());
                }
        	}
        }
          //通过工作选择
        else if (StringUtils.isNotBlank((auditMap.get("jobIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("jobIds")), "false"))
        {
            this.selectJob = true;
            String[] jobIds = StringUtils.split(auditMap.get("jobIds"), ",");
            for(String jId : jobIds){
            	this.jobId = jId;
            	// Each role is looked up in turn, so a failing role stops the loop after earlier
            	// roles have already added their users.
            	try
                {
                    // A failed role lookup propagates.
                    List<HrUser> users = roleProxy.getHrUserByRoler(this.jobId);
                    for (HrUser user : users)
                    {
                        this.auditUserIds.add(user.getFid());
                    }
                }
                catch (Exception e)
                {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }
         //通过人名选择
        else if (StringUtils.isNotBlank((auditMap.get("userIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("userIds")), "false"))
        {   
            this.selectUser = true;
            String[] userIds = StringUtils.split(auditMap.get("userIds"), ",");
            for (String uId : userIds) {
            	this.userId = uId;
            	// The blank check skips whitespace-only tokens such as " " that the comma split
            	// keeps.
            	if(StringUtils.isNotBlank(this.userId)){ 
            		this.auditUserIds.add(this.userId); 
            	} 
			}
        }
         //通过标签选择
        else if (StringUtils.isNotBlank(auditMap.get("selectTag")) && !StringUtils.equalsIgnoreCase(auditMap.get("selectTag"), "false"))
        {   
            // Only the flag is recorded here; tagId is set empty and no users are added for a tag.
            this.selectTag = true;
            
        	this.tagId = "";
        }
        
        
        // parseBoolean is true only for "true" ignoring case, so a missing element leaves
        // canDeliver false.
        this.canDeliver = Boolean.parseBoolean(element.elementText("canDeliver"));

        // A blank or non-integer timelimit becomes 0; for example "2d" throws inside the try and
        // falls back to 0.
        if (StringUtils.isBlank(element.elementText("timelimit")))
        {
            this.timelimit = 0;
        }
        else
        {
            try
            {
                this.timelimit = Integer.parseInt(element.elementText("timelimit"));
            }
            catch (Exception e)
            {
                timelimit = 0;
            }
        }

        Element actionPageE = element.element("actionpage");

        if (actionPageE != null)
        {
            this.actionPage = actionPageE.attributeValue("url");
        }

        Element additionsE = element.element("additions");

        if (additionsE != null)
        {

            @SuppressWarnings("unchecked")
            List<Element> additionsEs = additionsE.elements("addition");
            // Each addition is dispatched on its class attribute, and one without a recognised
            // class is read for the assignNode and returnNode flags.
            for (Element addElement : additionsEs)
            {
                String addClass = addElement.attributeValue("class");

                if (StringUtils.equals(addClass, "com.e3.workflow.node.sub.FormRight"))
                {

                    this.hasFormRight = true;

                    this.formRight = addElement.element("auditSettleId").getText();
                } 
                else if (StringUtils.equals(addClass, "com.e3.workflow.node.sub.BranchFlow"))
                {
                    this.hasSubflow = true;

                    @SuppressWarnings("unchecked")
                    List<Element> branchFlowEs = addElement.elements("subflow");

                    for (Element flowElement : branchFlowEs)
                    {
                        // Each subflow is stored under its flowId text; a later subflow with the
                        // same flowId replaces the earlier effect.
                        subflowMap.put(flowElement.element("flowId").getText(), flowElement.element("effect").getText());
                    }
                }else{
                	Element elementAssi = addElement.element("assignNode");
                    if(elementAssi != null){
                        this.assignNode = Boolean.valueOf(elementAssi.getText());
                    }
                    Element elementRetu = addElement.element("returnNode");
                    if(elementRetu != null){
                        this.returnNode = Boolean.valueOf(elementRetu.getText());
                    }
                }
                
            }
        }
        
        // Unlike the approver chain, every notify check is independent, so several notify sources
        // can be active at once and their users accumulate in one set.
        Element notifyUserElement = element.element("notifyUser");
        Map<String,String> notifyMap = new HashMap<String,String>();
        
        notifyMap = CommonNodeMethod.getNodeAuditType(notifyUserElement);
         //决定
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("initorDecide")), "false")){
            this.notifyInitorDecide = true;
        }
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("needAnswer")), "false")){
            this.notifyNeedAnswer = true;
        }
        //本人
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("initorSelf")), "false")){
            this.notifyInitorSelf = true;
        }
        //发起人直接领导
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("initorUpper")), "false")){
            this.notifyInitorUpper = true;
        }
        //前一节点直接领导
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("preNodeUpper")), "false")){
            this.notifyPreNodeUpper = true;
        }
        //前一节点决定
        if(!StringUtils.equalsIgnoreCase((notifyMap.get("preNodeDecide")), "false")){
            this.notifyPreNodeDecide = true;
        }
        //通过岗位选择
        if (StringUtils.isNotBlank((notifyMap.get("postIds"))) && !StringUtils.equalsIgnoreCase((notifyMap.get("postIds")), "false"))
        {
            // Notify posts, users and roles are loaded here as they are parsed; tag ids are not
            // read for notification.
            this.notifySelectPost = true;
            this.notifyPostIds = StringUtils.split(notifyMap.get("postIds"), ",");
            for (String pId : notifyPostIds){
                List<HrUser> users = postProxy.getUserByPosition(pId);
                for (HrUser user : users) {
                    this.notifyUserIds.add(user.getFid());
                }
            }
        }
        //通过人名选择
        if (StringUtils.isNotBlank((notifyMap.get("userIds"))) && !StringUtils.equalsIgnoreCase((notifyMap.get("userIds")), "false")) 
        {
            this.notifySelectUser = true;
            this.notifyUIds = StringUtils.split(notifyMap.get("userIds"), ",");
            for (String uId : notifyUIds){
                if(StringUtils.isNotBlank(uId)){
                    this.notifyUserIds.add(uId);
                }
            }
        }
        
        //通过工作选择
        if (StringUtils.isNotBlank((notifyMap.get("jobIds"))) && !StringUtils.equalsIgnoreCase((notifyMap.get("jobIds")), "false")) 
        {   
            this.notifySelectJob = true;
            this.notifyJobIds = StringUtils.split(notifyMap.get("jobIds"), ",");
            for (String jId : notifyJobIds)
            {
                try {
                    List<HrUser> users = roleProxy.getHrUserByRoler(jId);
                        for (HrUser user : users){
                            this.notifyUserIds.add(user.getFid());
                        }
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }
    }

    /**
     * Rebuilds a node from instance XML such as toInstanceXml output: the same exclusive approver
     * chain, then additions, then notify settings read from attributes and child lists.
     */
    @Override
    public void parseInstanceNode(Element element) throws WorkflowException
    {
        super.parseInstanceNode(element);

        // Unlike parseModuleNode there is no fallback: a missing or non-integer timelimit throws
        // NumberFormatException out of this method.
        this.timelimit = Integer.parseInt(element.elementText("timelimit"));

        this.canDeliver = Boolean.parseBoolean(element.elementText("canDeliver"));

        // oneSign is forced true here too, so restoring from XML keeps single-answer completion.
        this.oneSign = true;

        Element auditUserElement = element.element("auditUser");
        
        HrPositionProxy postProxy = new HrPositionProxy();
        HrRolerProxy roleProxy = new HrRolerProxy();
        
        Map<String,String> auditMap = new HashMap<String,String>();
       
        
        // The same key rules and precedence as parseModuleNode apply, so restoring from XML
        // reloads post and role members from the HR proxies at that time.
        auditMap = CommonNodeMethod.getNodeAuditType(auditUserElement);
      //本人审批
        if (!StringUtils.equalsIgnoreCase(auditMap.get("initorSelf"), "false"))
        { 
           this.initorSelf = true;
        }
        
        //发起人直接领导决定
        else if (!StringUtils.equalsIgnoreCase(auditMap.get("initorUpper"), "false"))
        {
            this.initorUpper = true;
        }
        
        //指定节点直接领导决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("preNodeUpper")), "false"))
        {   
            this.preNodeUpper = true;
        }
        
        //发起人决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("initorDecide")), "false"))
        {  
            this.initorDecide = true;
        }
        
        //前一节点决定
        else if (!StringUtils.equalsIgnoreCase((auditMap.get("preNodeDecide")), "false"))
        {   
            this.preNodeDecide = true;
        }
        
         //通过岗位选择
        else if (StringUtils.isNotBlank((auditMap.get("postIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("postIds")), "false")) 
        {   
            this.selectPost = true;
            
            String[] postIds = StringUtils.split(auditMap.get("postIds"), ",");
            for (String pId : postIds) 
            {
                this.postId = pId;
                List<HrUser> users = postProxy.getUserByPosition(this.postId);
                for (HrUser user : users)
                {
                    this.auditUserIds.add(user.getFid());
                }
            }
        }
         //通过工作选择
        else if (StringUtils.isNotBlank((auditMap.get("jobIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("jobIds")), "false")) 
        {   
            this.selectJob = true;
            
            String[] jobIds = StringUtils.split(auditMap.get("jobIds"), ",");
            for (String jId : jobIds)
            {
                this.jobId = jId;
                try 
                {
                    List<HrUser> users = roleProxy.getHrUserByRoler(this.jobId);
                    for (HrUser user : users){
                        this.auditUserIds.add(user.getFid());
                    }
                
                } catch (Exception e) {
                    throw new WorkflowException("根据职位添加人员时发生错误", e);
                }
            }
        }
         //通过人名选择
        else if (StringUtils.isNotBlank((auditMap.get("userIds"))) && !StringUtils.equalsIgnoreCase((auditMap.get("userIds")), "false")) 
        {   
            this.selectUser = true;
            String[] userIds = StringUtils.split(auditMap.get("userIds"), ",");
            for (String uId : userIds) {
                this.userId = uId;
                if(StringUtils.isNotBlank(this.userId)){ 
                    this.auditUserIds.add(this.userId); 
                } 
            }
        }
         //通过标签选择
        else if (StringUtils.isNotBlank(auditMap.get("selectTag")) && !StringUtils.equalsIgnoreCase(auditMap.get("selectTag"), "false")) 
        {  
            this.selectTag = true;
            this.tagId = "";
        }

        Element actionPageE = element.element("actionpage");

        if (actionPageE != null)
        {
            this.actionPage = actionPageE.attributeValue("url");
        }

        // 附加节点
        Element additionsE = element.element("additions");

        if (additionsE != null)
        {
            @SuppressWarnings("unchecked")
            List<Element> additionsEs = additionsE.elements("addition");

            // The same additions handling as in parseModuleNode; parsing into a node that already
            // has entries adds to subflowMap.
            for (Element addElement : additionsEs)
            {
                String addClass = addElement.attributeValue("class");

                if (StringUtils.equals(addClass, "com.e3.workflow.node.sub.FormRight"))
                {
                    this.hasFormRight = true;
                    this.formRight = addElement.element("auditSettleId").getText();
                }
                else if (StringUtils.equals(addClass, "com.e3.workflow.node.sub.BranchFlow"))
                {
                    this.hasSubflow = true;
                    @SuppressWarnings("unchecked")
                    List<Element> branchFlowEs = addElement.elements("subflow");

                    for (Element flowElement : branchFlowEs)
                    {
                        subflowMap.put(flowElement.element("flowId").getText(), flowElement.element("effect").getText());
                    }
                }else{
                	Element elementAssi = addElement.element("assignNode");
                    if(elementAssi != null){
                        this.assignNode = Boolean.valueOf(elementAssi.getText());
                    }
                    Element elementRetu = addElement.element("returnNode");
                    if(elementRetu != null){
                        this.returnNode = Boolean.valueOf(elementRetu.getText());
                    }
                }
            }

        }

        Element notifyUserE = element.element("notifyUser");

        // Notify flags come from attributes here rather than from the getNodeAuditType map, and a
        // missing attribute parses as false. Once notifyUser is present, the userIds, postIds and
        // jobIds child elements are read directly.
        if (notifyUserE != null)
        {
            this.notifyNeedAnswer = Boolean.parseBoolean(notifyUserE.attributeValue("needAnswer"));
            
            this.notifyInitorUpper = Boolean.parseBoolean(notifyUserE.attributeValue("initorUpper"));
            
            this.notifyPreNodeUpper = Boolean.parseBoolean(notifyUserE.attributeValue("preNodeUpper"));
            //通知人员处理
            Element notifyUsersE = notifyUserE.element("userIds");
            @SuppressWarnings("unchecked")
            List<Element> notifyUsersEList = notifyUsersE.elements("userId");

            // Only non-blank userId texts are added.
            for (Element userElement : notifyUsersEList)
            {
                String userId = userElement.getText();
                if (StringUtils.isNotBlank(userId))
                {
                    this.notifyUserIds.add(userId);
                }
            }
            
            // 通过职务设置会签人
            
            Element notifyPostE = notifyUserE.element("postIds");
            @SuppressWarnings("unchecked")
            List<Element> notifyPostEList = notifyPostE.elements("postId");

            // Here a failed post or role lookup aborts parsing, as in parseModuleNode.
            try
            {   
                for (Element postElement : notifyPostEList)
                {
                    String postId = postElement.getText();
                    List<HrUser> users = postProxy.getUserByPosition(postId);
                    for (HrUser user : users)
                    {
                        this.notifyUserIds.add(user.getFid());
                    }
                }
            }
            catch (Exception e)
            {
                throw new WorkflowException("根据职务添加人员时发生错误", e);
            }
            
            // 通过职位设置会签人
            
            Element notifyJobE = notifyUserE.element("jobIds");
            @SuppressWarnings("unchecked")
            List<Element> notifyJobEs = notifyJobE.elements("jobId");

            // Every role listed under jobIds is queried, and its users join the notify set.
            try
            {
                for (Element jobElement : notifyJobEs)
                {
                    String jobId = jobElement.getText();
                    List<HrUser> users = roleProxy.getHrUserByRoler(jobId);
                    for (HrUser user : users)
                    {
                        this.notifyUserIds.add(user.getFid());
                    }
                }
            }
            catch (Exception e)
            {
                throw new WorkflowException("根据职位添加人员时发生错误", e);
            }
            
        }
    }

    /**
     * Handles two cases by parameter type. Any parameter other than WorkNodeParam reactivates the
     * node by setting status 3 on the node and the instance. A WorkNodeParam records one owner's
     * answer and, with oneSign, completes the node.
     */
    @Override
    public NodeResult listeningAction(NodeParam param) throws Exception
    {
        // 参数是WorkNodeParam类型的为审批动作，否则重新激活节点
        if (!(param instanceof WorkNodeParam))
        {
            try
            {
                WorkflowProxy proxy = new WorkflowProxy();

                WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(this.nodeId);

                WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
                
                wfInstance.setNodeStatus(3);
                
                instanceNode.setNodeStatus(3);
                
                // Node and instance are both updated before the active result is returned; any
                // exception is thrown again unchanged by the catch below.
                proxy.updateWfInstanceNode(instanceNode);
                
                proxy.updateWfInstance(wfInstance);

                // 实例化节点的执行状态
                NodeResult result = new NodeResult();
                result.setExecStatus(true);
                //节点处于活动状态
                result.setNodeStatus(3);

                return result;
            }
            catch (Exception e)
            {
                throw e;
            }
        }
        else
        {
            WorkNodeParam nodeParam = (WorkNodeParam) param;
            
            NodeResult result = new NodeResult();
            //节点处于活动状态
            result.setNodeStatus(3);

            WorkflowProxy proxy = new WorkflowProxy();

            // 设置审批人的应答数据
            WfInstanceOwner answeredOwner = proxy.getWfInstanceOwnerById(nodeParam.getOwnerId());

            // The brief is taken from getAnswerChief and stored as the answer brief.
            answeredOwner.setAnswerBrief(nodeParam.getAnswerChief());
            answeredOwner.setAnswerContent(nodeParam.getAnswerContent());
            answeredOwner.setAnswerDate(new Date());
            //设置审批人员：已经审批
            answeredOwner.setHasAnswered(true);
            answeredOwner.setIsAgree(nodeParam.isAgree());
            answeredOwner.setIsfinished(true);
            answeredOwner.setNodeStatus(1);
            
            proxy.updateWfInstanceOwner(answeredOwner);
        
            // oneSign is always true after parsing, so a single answer closes the node with status
            // 4.
            if (this.oneSign)
            {
                // 单人签核：一人审批后节点即完成
                
                List<WorkflowNode> nextNode = this.instance.getNextNodes(this.nodeId);
                
                boolean existReplayNode = false;
                
                for (WorkflowNode wn : nextNode)
                {
                    if (wn instanceof ReplyNode)
                    {
                        existReplayNode = true;
                        break;
                    }
                }

                // 如果没有回复节点且审批没通过，则停止流程
                if (!answeredOwner.getIsAgree() && !existReplayNode)
                {
                    // 流程停止
                    instance.getEngineer().stop();
                }

                // Status 4 is returned even when the engine was just stopped.
                result.setNodeStatus(4);
            }

            result.setExecStatus(true);
            return result;
        }

    }


    /**
     * Closes the node: node and instance get status 4, the result reports status 5, and owners
     * that are not notify owners are ended through one call with their quoted id list.
     */
    @Override
    public NodeResult endAction(NodeParam param) throws Exception
    {
        // 结束活动
        NodeResult result = new NodeResult();
        
        //活动结束
        result.setNodeStatus(5);
        
        WorkflowProxy proxy = new WorkflowProxy();
        
        // 1.更改当前流程节点的状态
        WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(this.nodeId);
        
        WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
        
        instanceNode.setNodeStatus(4);
        
        wfInstance.setNodeStatus(4);
        
        // Notify owners are excluded, so their rows are not ended by this method.
        List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeIdNoNotify(this.nodeId);
        
        StringBuffer ownersBuf = new StringBuffer();
        
        // Builds a quoted, comma-separated list; ids a and b give 'a','b'. A comma is added only
        // when another id follows, and no owners gives an empty string.
        for (int i = 0;i < owners.size();i++)
        {
            ownersBuf.append("'").append(owners.get(i).getFid()).append("'");
            
            if(i + 1 < owners.size()){
                ownersBuf.append(",");
            }
        }
        
        // Node and instance statuses are stored before the owner records are ended.
        proxy.updateWfInstanceNode(instanceNode);
        proxy.updateWfInstance(wfInstance);

        // 2.结束本节点的审批记录
        proxy.endWfInstanceOwnerByNodeId(ownersBuf.toString());

        result.setExecStatus(true);
        return result;

    }

    /**
     * Records a type 1 error for this node, naming the user whose direct leader was not found,
     * using the user's fname from HrCache.
     */
    private void addNodeError(String userId)
    {
        NodeError error = new NodeError();
        error.setErrorType(1);
        error.setInfo("未发现" + HrCache.getInstance().getUser(userId).getFname() + "的直接领导");
        error.setNodeId(nodeId);
        nodeErrors.add(error);
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String[] getNotifyPostIds() {
		return notifyPostIds;
	}

	public void setNotifyPostIds(String[] notifyPostIds) {
		this.notifyPostIds = notifyPostIds;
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

	public String[] getNotfiyTagIds() {
		return notfiyTagIds;
	}

	public void setNotfiyTagIds(String[] notfiyTagIds) {
		this.notfiyTagIds = notfiyTagIds;
	}

	/**
	 * Maps actionPage to a script call: the three fixed keys, ignoring case, return their
	 * constants; any other non-blank value v returns showActionPage(v), so "orderView" gives
	 * "showActionPage(orderView)"; a blank or null value returns null.
	 */
	public String getActionFunction()
    {
        if (StringUtils.equalsIgnoreCase("voucherT6", this.actionPage))
        {
            return ACTION_VOUCHER_T6;
        }
        else if (StringUtils.equalsIgnoreCase("voucherT3", this.actionPage))
        {
            return ACTION_VOUCHER_T3;
        }
        else if (StringUtils.equalsIgnoreCase("voucherK3", this.actionPage))
        {
            return ACTION_VOUCHER_K3;
        } 
        else if (StringUtils.isNotBlank(this.actionPage))
        {
            return ACTION_VOUCHER_COMMON + "(" + this.actionPage + ")";
        }
        return null;
    }

    public boolean isReturnNode() {
        return returnNode;
    }

    public void setReturnNode(boolean returnNode) {
        this.returnNode = returnNode;
    }

    public boolean isAssignNode() {
        return assignNode;
    }

    public void setAssignNode(boolean assignNode) {
        this.assignNode = assignNode;
    }

}
