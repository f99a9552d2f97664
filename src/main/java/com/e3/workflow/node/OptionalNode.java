/*
 * Models one approval step of a workflow. Its configuration is read from module XML or from
 * instance XML, and toInstanceXml writes back the shape that parseInstanceNode reads. The approver
 * and copy-recipient sets are filled while parsing and by generateInstanceForModule; checkAction,
 * saveAction and toInstanceXml then read them, so those steps must come first. saveAction writes
 * one owner row and one addition row per person, plus a node row. executeAction adds rows for
 * delegates and starts the node, and listeningAction records each answer and sets the node and
 * instance status codes.
 */
package com.e3.workflow.node;

import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
import com.e3.model.hr.HrRolerProxy;
import com.e3.model.workflow.WorkflowProxy;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Node whose approvers come from a single ftype choice plus optional copy recipients. Problems
 * found while resolving people go into the inherited nodeErrors list, and the node keeps running.
 */
public class OptionalNode extends BaseNode {
	/**
	 * Used only for debug counts of copy recipients while parsing and saving.
	 */
	private static final Log log = LogFactory.getLog(OptionalNode.class);
	// 能否加签
	private boolean canDeliver = false;

	// 发起人上级
	private boolean initorUpper = false;
	// 上一流程节点上级
	private boolean preNodeUpper = false;
	// 上一流程节点办理人员决定
	private boolean preNodeDecide = false;
	// 流程发起人决定
	private boolean initorDecide = false;
	// -------------------------
	// 流程发起人自己
	private boolean initorSelf = false;
	// 所选择的岗位 HrPosition
	private boolean selectPost = false;
	// 所选择的职务 HrRoler
	private boolean selectJob = false;
	// 所选择的用户 HrUser
	private boolean selectUser = false;
	// 所选择的标签 HrTag
	private boolean selectTag = false;

	// 所选择的岗位
	private String postId;
	// 所选择的职务
	private String jobId;
	// 所选择的用户
	private String userId;
	// 所选择的标签
	private String tagId;

	// -------------------------
	// 以下却是否通知
	// 是否通知发起人上级
	private boolean notifyInitorUpper = false;
	// 是否通知上一流程节点上级
	private boolean notifyPreNodeUpper = false;
	// 是否通知流程发起人决定
	private boolean notifyInitorDecide = false;
	// 是否通知流程发起人自己
	private boolean notifyInitorSelf = false;
	// 在流程发起前决定
	private boolean notifyPreNodeDecide = false;

	// 另外 还会缺少所选的人员
	// 通知的节点内容是否需要回复
	private boolean notifyNeedAnswer = false;

	/**
	 *
	 * 如果设置 true ，表示多人审批时，任意一人将整个流程打回，则不允许其他人再进行审批<br/>
	 * 如果设置 false，打回之后 流程实例 不会马上进行变更， 由于其他人还未审批<br/>
	 * 当所有人都审批完毕之后，如果都是打回，则打回到对于的节点;如果都是同意,则走向下一个节点<br/>
	 * 当一个打回，一个同意的时候，……
	 */
	protected boolean oneSign = true;

	// 一个节点的审批人员节点(这个会动态产生)
	private Set<String> auditUserIds = new HashSet<String>();
	// 抄送人员节点(这个也是会动态产生)
	private final Set<String> notifyUserIds = new HashSet<String>();

	// 流程节点的时间期限
	private int timelimit = 0;

	/**
	 * Raw ftype text from the auditUser element. Every comparison against it ignores case, and
	 * toInstanceXml writes it back unchanged.
	 */
	private String fType;

	/**
	 * Taken from the url attribute of an optional actionpage element and left null when that
	 * element is absent; toInstanceXml writes a blank value as an empty url.
	 */
	private String actionPage;

	public boolean isCanDeliver() {
		return canDeliver;
	}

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

	public boolean isNotifyInitorUpper() {
		return notifyInitorUpper;
	}

	public void setNotifyInitorUpper(boolean notifyInitorUpper) {
		this.notifyInitorUpper = notifyInitorUpper;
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

	public boolean isOneSign() {
		return oneSign;
	}

	/**
	 * Both parse methods set oneSign back to true, so a value set before parsing does not survive
	 * it.
	 */
	public void setOneSign(boolean oneSign) {
		this.oneSign = oneSign;
	}

	/**
	 * Returns the live set, not a copy. Other nodes read it through preNode.getAuditUserIds() when
	 * they resolve the leaders of a previous node.
	 */
	@Override
	public Set<String> getAuditUserIds() {
		return auditUserIds;
	}

	/**
	 * Replaces the set object itself. notifyUserIds is final and has no setter, so it can only be
	 * changed through the set that getNotifyUserIds returns.
	 */
	public void setAuditUserIds(Set<String> auditUserIds) {
		this.auditUserIds = auditUserIds;
	}

	/**
	 * Passed as-is to WorkflowUtils.getWorkTime in executeAction to get the deadline.
	 * parseModuleNode falls back to 0 when the attribute is missing or not a number.
	 */
	public int getTimelimit() {
		return timelimit;
	}

	public void setTimelimit(int timelimit) {
		this.timelimit = timelimit;
	}

	public String getfType() {
		return fType;
	}

	public void setfType(String fType) {
		this.fType = fType;
	}

	public String getActionPage() {
		return actionPage;
	}

	public void setActionPage(String actionPage) {
		this.actionPage = actionPage;
	}

	public Set<String> getNotifyUserIds() {
		return notifyUserIds;
	}

	public boolean isInitorDecide() {
		return initorDecide;
	}

	public void setInitorDecide(boolean initorDecide) {
		this.initorDecide = initorDecide;
	}

	/**
	 * Writes the people of this node to storage. Approvers come first, then copy recipients, then
	 * one node row with status 0. Example: audit {a,b} and notify {b,c} give owner rows for a, b
	 * and c, and only c's addition row has isNotify true.
	 */
	@Override
	public void saveAction() throws WorkflowException {
		List<WfInstanceOwner> instanceOwners = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> instanceOwnerAdditions = new ArrayList<WfInstanceOwnerAddition>();
		for (String userId : auditUserIds) {
			WfInstanceOwner instanceOwner = new WfInstanceOwner();
			// Every owner row gets a fresh UUID, and the addition row built below links to it
			// through getFid, so the owner id must be set before the addition is made.
			instanceOwner.setFid(UUID.randomUUID().toString());
			instanceOwner.setWfId(instance.getWfInstance().getFid());
			instanceOwner.setUserId(userId);
			instanceOwner.setNodeId(nodeId);
			// 刚生成的、未读状态
			instanceOwner.setIsfinished(false);
			instanceOwner.setNodeStatus(-1);
			instanceOwner.setHasAnswered(false);
			// 审批业务
			instanceOwner.setAnswerType(1);
			instanceOwners.add(instanceOwner);

			WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
			addition.setFid(UUID.randomUUID().toString());
			addition.setOwnerId(instanceOwner.getFid());
			addition.setIsAuthorize(false);
			// 是否已关注
			addition.setIsAttention(false);
			// 是否已同意
			addition.setIsPassed(false);
			// 已转发
			addition.setIsTransmit(false);
			addition.setIsRestart(false);
			// 是否已通知
			addition.setIsNotify(false);
			instanceOwnerAdditions.add(addition);
		}

		log.debug("notifyUserIds size : " + notifyUserIds.size());
		for (String userId : notifyUserIds) {
			// A user in both sets keeps only the approver row, with isNotify false, so nobody gets
			// two rows for one node.
			if (auditUserIds.contains(userId)) {
				continue;
			}
			WfInstanceOwner instanceOwner = new WfInstanceOwner();
			instanceOwner.setFid(UUID.randomUUID().toString());
			instanceOwner.setWfId(instance.getWfInstance().getFid());
			instanceOwner.setUserId(userId);
			instanceOwner.setNodeId(nodeId);
			instanceOwner.setIsfinished(false);
			instanceOwner.setNodeStatus(-1);
			instanceOwner.setHasAnswered(false);
			// Copy rows use the same answerType and status as approver rows; only the isNotify
			// flag on the addition tells them apart.
			instanceOwner.setAnswerType(1);
			instanceOwners.add(instanceOwner);

			WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
			addition.setFid(UUID.randomUUID().toString());
			addition.setOwnerId(instanceOwner.getFid());
			addition.setIsAuthorize(false);
			// 是否已关注
			addition.setIsAttention(false);
			// 是否已同意
			addition.setIsPassed(false);
			// 已转发
			addition.setIsTransmit(false);
			addition.setIsRestart(false);
			// 是否已通知
			addition.setIsNotify(true);
			instanceOwnerAdditions.add(addition);
		}

		WfInstanceNode instanceNode = new WfInstanceNode();
		instanceNode.setFid(UUID.randomUUID().toString());
		instanceNode.setInstanceId(instance.getWfInstance().getFid());
		instanceNode.setNodeId(nodeId);
		// 节点刚生成
		instanceNode.setNodeStatus(0);
		WorkflowProxy proxy = new WorkflowProxy();
		// The three saves run in this order. Any exception from them is wrapped in a
		// WorkflowException whose message includes des.
		try {
			// 批量保存节点处理人员
			proxy.saveInstanceOwners(instanceOwners);
			// 批量处理节点处理人员附加表
			proxy.batchSaveObj(instanceOwnerAdditions);
			// 保存节点信息
			proxy.saveWfInstanceNode(instanceNode);
		} catch (Exception e) {
			throw new WorkflowException("节点" + des + "保存错误", e);
		}
	}

	/**
	 * 前后节点中的非活动节点被跳过，由它们各自的后节点或前节点代替
	 *
	 */
	@Override
	public void forwardLink() {
		// Splices out inactive neighbours: each inactive next node is replaced by that node's own
		// forward list, and each inactive previous node by its backward list. The loop walks a
		// copy, so it can remove from and add to instanceNextNodeIds as it goes. Example: this→X→Y
		// with X inactive leaves Y as the next node. Ids added this way are not checked again in
		// the same pass.
		List<String> nextNodeIds = new ArrayList<String>();
		nextNodeIds.addAll(instanceNextNodeIds);
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode nextNode = instance.getNode(nextNodeId);
			try {
				if (nextNode != null && !nextNode.isActNode()) {
					Collection<String> nodeIds = nextNode.getNextForwardNodes();
					instanceNextNodeIds.remove(nextNodeId);
					if (nodeIds != null) {
						instanceNextNodeIds.addAll(nodeIds);
					}
				}
			} catch (Exception e) {
			}
		}

		List<String> preNodeIds = new ArrayList<String>();
		preNodeIds.addAll(instancePreNodeIds);
		for (String preNodeId : preNodeIds) {
			WorkflowNode preNode = instance.getNode(preNodeId);
			// Same splice for predecessors. It has no try block, so an exception here reaches the
			// caller.
			if (preNode != null && !preNode.isActNode()) {
				Collection<String> nodeIds = preNode.getPreForwardNodes();
				instancePreNodeIds.remove(preNodeId);
				instancePreNodeIds.addAll(nodeIds);
			}
		}
	}


	/**
	 * Returns the live link collection, so a neighbour that splices through this node sees its
	 * current links.
	 */
	@Override
	public Collection<String> getNextForwardNodes() {
		return instanceNextNodeIds;
	}

	@Override
	public Collection<String> getPreForwardNodes() {
		return instancePreNodeIds;
	}

	/**
	 * Always true, so other nodes' forwardLink never skips an OptionalNode.
	 */
	@Override
	public boolean isActNode() {
		return true;
	}

	/**
	 * 根据节点配置确定审批人员和抄送人员，找不到上级领导时记录节点错误
	 *
	 * @param param
	 * @throws WorkflowException
	 * @throws WorkflowNodeNoMemberException
	 */
	@Override
	public void generateInstanceForModule(NodeParam param) throws WorkflowException, WorkflowNodeNoMemberException {
		// Adds to the sets that parsing may already have filled; being HashSets, they drop
		// repeats. Users for selectPost, selectJob and selectUser were already added in
		// parseModuleNode. selectTag, initorDecide and preNodeDecide add nobody here. hrProxy is
		// used only to look up the unit memberships of a previous node's approvers.
		HrProxy hrProxy = new HrProxy();
		// 发起人上级
		if (initorUpper) {
			String nodeUserId = null;
			com.e3.orm.e3.HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
			if (nodeUser != null) {
				nodeUserId = nodeUser.getFid();
				auditUserIds.add(nodeUserId);

			} else {// 上级丢失
				// A missing leader becomes a NodeError rather than an exception, so the other
				// sources are still resolved.
				this.addNodeError(param.getString("createrId"));
			}
		}

		// 上一流程节点上级
		if (preNodeUpper) {
			// An inactive predecessor is replaced only by the first id from its
			// getPreForwardNodes. Example: a non-action node whose list is [A,B] leads to A alone.
			for (String nodeId : instancePreNodeIds) {
				WorkflowNode preNode = instance.getNode(nodeId);
				if (!preNode.isActNode()) {
					String preNodeId = preNode.getPreForwardNodes().iterator().next();
					preNode = instance.getNode(preNodeId);
				}
				if (preNode != null) {
					try {
						// When the predecessor is the initiator node, the creator's own leader is
						// used. Otherwise the leader is found for each approver of that node in
						// each unit they belong to. Example: user u in units U1 and U2 can add two
						// leaders.
						boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(), instance.getInitorNode().getNodeId());
						if (preNodeIsInitNode) {
							com.e3.orm.e3.HrUser initorLeader = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
							if (initorLeader == null) {
								this.addNodeError(param.getString("createrId"));
							} else {
								auditUserIds.add(initorLeader.getFid());
							}
						} else {
							Set<String> preAuditUserIds = preNode.getAuditUserIds();
							log.debug("preNoe : " + preNode.getDes());
							if (preAuditUserIds.size() > 0) {
								for (String userId : preAuditUserIds) {
									List<com.e3.orm.e3.HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
									for (com.e3.orm.e3.HrUnitUser hrUnitUser : hrUnitUsers) {
										com.e3.orm.e3.HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(), hrUnitUser.getUnitId(), false);
										if (hrUser == null) {
											this.addNodeError(userId);
										} else {
											auditUserIds.add(hrUser.getFid());
										}
									}
								}
							} else {
								// A predecessor with no approvers gives no leader, so a type-1
								// error with this node's id is recorded in its place.
								NodeError error = new NodeError();
								error.setErrorType(1);
								error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
								error.setNodeId(this.nodeId);
								this.nodeErrors.add(error);
							}
						}
					} catch (Exception e) {
						throw new WorkflowException(e);
					}
				}
			}
		}
		// 流程发起人自己
		if (initorSelf) {
			// The creator id is taken straight from param with no lookup, so it is never checked
			// for being blank.
			auditUserIds.add(param.getString("createrId"));
		}

		// --------------------------------------////
		// 是否通知发起人的上级
		if (this.notifyInitorUpper) {
			String nodeUserId = null;
			com.e3.orm.e3.HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
			if (nodeUser != null) {
				nodeUserId = nodeUser.getFid();
				notifyUserIds.add(nodeUserId);
			} else {// 上级丢失
				this.addNodeError(param.getString("createrId"));
			}
		}

		// 以 通知的形式召唤 创建人自己
		if (notifyInitorSelf) {
			notifyUserIds.add(param.getString("createrId"));
		}

		// Mirrors the preNodeUpper branch above, but the leaders go into notifyUserIds instead of
		// the approver set.
		if (notifyPreNodeUpper) {
			for (String nodeId : instancePreNodeIds) {
				WorkflowNode preNode = instance.getNode(nodeId);
				if (!preNode.isActNode()) {
					String preNodeId = preNode.getPreForwardNodes().iterator().next();
					preNode = instance.getNode(preNodeId);
				}
				// 应该是多个前节点
				if (preNode != null) {
					try {
						boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(), instance.getInitorNode().getNodeId());
						if (preNodeIsInitNode) {// 第1个节点可以直接占住
							com.e3.orm.e3.HrUser initorLeader = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
							if (initorLeader == null) {
								this.addNodeError(param.getString("createrId"));
							} else {
								notifyUserIds.add(initorLeader.getFid());
							}
						} else {
							Set<String> preAuditUserIds = preNode.getAuditUserIds();
							log.debug("preNoe : " + preNode.getDes());
							if (preAuditUserIds.size() > 0) {
								for (String userId : preAuditUserIds) {
									List<com.e3.orm.e3.HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
									for (com.e3.orm.e3.HrUnitUser hrUnitUser : hrUnitUsers) {
										com.e3.orm.e3.HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(), hrUnitUser.getUnitId(), false);
										if (hrUser == null) {
											this.addNodeError(userId);
										} else {
											notifyUserIds.add(hrUser.getFid());
										}
									}
								}
							} else {
								NodeError error = new NodeError();
								error.setErrorType(1);
								error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
								error.setNodeId(this.nodeId);
								this.nodeErrors.add(error);
							}
						}
					} catch (Exception e) {
						throw new WorkflowException(e);
					}
				}
			}
		}

	}

	/**
	 * This node type offers no preview and always returns null.
	 */
	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		return null;
	}

	/**
	 * Starts the node. It reads back the owner rows saveAction wrote, and for each owner who has a
	 * delegate, it marks the original addition row and adds an owner row plus an authorized
	 * addition row for the delegate. It then sets the node to status 3 and computes the deadline.
	 * Finally it sets the instance to fstatus 1 and node status 3. Example: owner u with delegate
	 * d ends with rows for both u and d.
	 */
	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(3);
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeId);
		// TODO 如果是单人审批，当节点的发起人有领导时，需要重新设定审批人，只有审批人可以操作。否则就变成了 领导来操作这个节点
		for (WfInstanceOwner owner : owners) {
			// 查找授权的审批人
			String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
			// An owner with no delegate keeps its row unchanged.
			if (StringUtils.isEmpty(authorUser)) {
				continue;
			}
			// 原审批记录标记授权
			WfInstanceOwnerAddition ownerAddtion = proxy.getWfInstanceOwnerAddition(owner.getFid());
			ownerAddtion.setAuthorize(owner.getUserId());
			ownerAddtion.setAuthorizeUserId(authorUser);
			proxy.updateObject(ownerAddtion);
			// 为被授权人生成审批记录
			WfInstanceOwner newOwner = new WfInstanceOwner();
			newOwner.setFid(UUID.randomUUID().toString());
			newOwner.setNodeId(nodeId);
			newOwner.setWfId(owner.getWfId());
			newOwner.setUserId(authorUser);
			// The delegate's row copies the original's status and answer fields, and only it gets
			// a receive date here.
			newOwner.setRecieveDate(new Date());
			newOwner.setNodeStatus(owner.getNodeStatus());
			newOwner.setAnswerType(owner.getAnswerType());
			newOwner.setHasAnswered(owner.getHasAnswered());
			newOwner.setIsfinished(owner.getIsfinished());
			newOwner.setIsAgree(owner.getIsAgree());
			proxy.saveInstanceOwner(newOwner);
			// 新增记录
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
			proxy.saveWfInstanceOwnerAddition(newOwnerAddition);
		}
		instanceNode.setNodeStatus(3);
		proxy.updateWfInstanceNode(instanceNode);
		// 判断时间限制
		Date intervalDate = WorkflowUtils.getWorkTime(new Date(), timelimit);
		proxy.runWfInstanceOwner(nodeId, intervalDate);
		// 更新流程状态
		WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
		wfInstance.setFstatus(1);
		wfInstance.setNodeStatus(3);
		proxy.updateWfInstance(wfInstance);
		return result;
	}

	/**
	 * Accepts only exactly one approver: an empty set or a larger one fails with a message. For
	 * the single approver, the check fails if the user is marked inactive in HrCache, or if the
	 * delegate is the same id ignoring case; the latter gives no message. Example: {u}, u active,
	 * delegate d≠u → execStatus true.
	 */
	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
		NodeResult nodeResult = new NodeResult();
		// 检查审批人员
		if (auditUserIds.size() == 1) {
			nodeResult.setExecStatus(true);
			// 判断审批人员
			WorkflowProxy proxy = new WorkflowProxy();
			for (String auditUserId : auditUserIds) {
				// 判断是否离职
				HrUser auditUser = HrCache.getInstance().getUser(auditUserId);
				if (!auditUser.getState()) {
					nodeResult.setMessage(auditUser.getFname() + " 审批人员已离职,无法发送工作流");
					nodeResult.setExecStatus(false);
					break;
				}
				// 判断是否授权
				String authorUser = null;
				try {
					authorUser = proxy.getWfAuthorizeUser(auditUserId);
				} catch (Exception e) {
					throw new WorkflowException(e);
				}
				if (StringUtils.isEmpty(authorUser)) {
					continue;
				}
				if (StringUtils.equalsIgnoreCase(auditUserId, authorUser)) {
					nodeResult.setExecStatus(false);
					break;
				}
			}
		} else if (auditUserIds.size() > 1) {
			nodeResult.setMessage("单人工作节点，不允许有多 审批人");
			nodeResult.setExecStatus(false);
		} else {
			nodeResult.setMessage("单人工作节点，未有审批人");
			nodeResult.setExecStatus(false);
		}
		return nodeResult;
	}

	/**
	 * 添加错误
	 *
	 * @param userId
	 */
	private void addNodeError(String userId) {
		// Builds a type-1 error for this node that names the user whose direct leader was not
		// found. The name comes from HrCache, so userId must be known to it.
		NodeError error = new NodeError();
		error.setErrorType(1);
		error.setInfo("未发现" + HrCache.getInstance().getUser(userId).getFname() + "的直接领导");
		error.setNodeId(nodeId);
		nodeErrors.add(error);
	}

	/**
	 * Reads the format toInstanceXml writes. Unlike module XML, timelimit and canDeliver are child
	 * elements here, and a missing or non-numeric timelimit throws NumberFormatException instead
	 * of falling back to 0.
	 */
	@Override
	public void parseInstanceNode(Element element) throws WorkflowException {
		// 解析公共部分
		super.parseInstanceNode(element);
		this.timelimit = Integer.parseInt(element.elementText("timelimit"));
		this.canDeliver = Boolean.parseBoolean(element.elementText("canDeliver"));
		// oneSign is forced to true whatever the XML holds.
		this.oneSign = true;
		Element auditUserElement = element.element("auditUser");
		Element ftypeElement = auditUserElement.element("ftype");
		this.fType = ftypeElement.getText();
		// 还是不能够下放 流程处理的公用 属性 TODO
		if (StringUtils.equalsIgnoreCase(fType, "initorUpper")) {
			initorUpper = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "preNodeUpper")) {
			preNodeUpper = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "initorDecide")) {
			// 应该 还会有2个子选择，就是是否由 指定 人审批 or 可能 所有节点 人都可以审批
			initorDecide = true;
		}
		// selectUsers
		List<Element> auditUserEList = auditUserElement.elements("userId");
		for (Element auditUserIdE : auditUserEList) {
			auditUserIds.add(auditUserIdE.getText());
		}

		// Optional: without an actionpage element, actionPage keeps its current value.
		Element actionPageE = element.element("actionpage");
		if (actionPageE != null) {
			actionPage = actionPageE.attributeValue("url");
		}

	}

	/**
	 * Handles an answer. A param that is not a WorkNodeParam carries no answer, so the method only
	 * sets the node and instance to status 3 and reports success. Otherwise it stores the answer
	 * on the owner row and marks that row finished with status 1. With oneSign, which parsing
	 * always sets, a refusal stops the engine, and either answer returns status 4. Example:
	 * isAgree false → stop() is called, then status 4.
	 */
	@Override
	public NodeResult listeningAction(NodeParam param) throws Exception {
		if (!(param instanceof WorkNodeParam)) {
			try {
				WorkflowProxy proxy = new WorkflowProxy();
				WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
				wfInstance.setNodeStatus(3);
				instanceNode.setNodeStatus(3);
				proxy.updateWfInstanceNode(instanceNode);
				proxy.updateWfInstance(wfInstance);
				NodeResult result = new NodeResult();
				result.setExecStatus(true);
				result.setNodeStatus(3);
				return result;
			} catch (Exception e) {
				// Rethrows the same exception unchanged, so callers see the original type.
				throw e;
			}
		}
		WorkNodeParam nodeParam = (WorkNodeParam) param;
		NodeResult result = new NodeResult();
		result.setNodeStatus(3);
		WorkflowProxy proxy = new WorkflowProxy();
		proxy.getWfInstanceOwnerByNodeId(nodeParam.getNodeId());
		WfInstanceOwner answeredOwner = proxy.getWfInstanceOwnerById(nodeParam.getOwnerId());
		answeredOwner.setAnswerBrief(nodeParam.getAnswerChief());
		answeredOwner.setAnswerContent(nodeParam.getAnswerContent());
		answeredOwner.setAnswerDate(new Date());
		answeredOwner.setHasAnswered(true);
		answeredOwner.setIsAgree(nodeParam.isAgree());
		answeredOwner.setIsfinished(true);
		answeredOwner.setNodeStatus(1);
		// 更新实体
		proxy.updateWfInstanceOwner(answeredOwner);
		// 查询节点的 同意人的数量
		proxy.searchAnswerOwnerCount(nodeId, true);
		// 查询节点的 拒绝人的数量
		proxy.searchAnswerOwnerCount(nodeId, false);
		// 当前节点 是单一人员审批
		if (oneSign) {
			if (!answeredOwner.getIsAgree()) {
				// 这边判断只有 人员做选择时候才触发
				instance.getEngineer().stop();
			}
			result.setNodeStatus(4);
		}
		result.setExecStatus(true);
		return result;
	}

	/**
	 * The ftype picks one approver source. selectPost and selectJob are resolved to users at once;
	 * selectUser adds its single id; selectTag only stores tagId. The other types only set a flag,
	 * which generateInstanceForModule resolves later. Copy recipients come from the optional
	 * notifyUser element.
	 */
	@Override
	public void parseModuleNode(Element element) throws WorkflowException {
		super.parseModuleNode(element);
		// A blank des gets a default label, so messages built from des, such as the save error,
		// still name the node.
		if (StringUtils.isBlank(des)) {
			des = "节点";
		}
		HrPositionProxy postProxy = new HrPositionProxy();
		HrRolerProxy roleProxy = new HrRolerProxy();
		this.oneSign = true;

		Element auditElement = element.element("auditUser");
		Element ftypeElement = auditElement.element("ftype");
		this.fType = ftypeElement.getText();
		if (StringUtils.equalsIgnoreCase(fType, "initorSelf")) {// 流程发起人自己
			initorSelf = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "initorUpper")) {
			initorUpper = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "preNodeUpper")) {
			preNodeUpper = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "initorDecide")) {
			initorDecide = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "preNodeDecide")) {
			preNodeDecide = true;
		} else if (StringUtils.equalsIgnoreCase(fType, "selectPost")) {
			selectPost = true;
			// A missing post element throws inside the try block and is wrapped with the message
			// below.
			Element postElement = auditElement.element("post");
			try {
				this.postId = postElement.getText();
				List<com.e3.orm.e3.HrUser> users = postProxy.getUserByPosition(postId);
				for (com.e3.orm.e3.HrUser user : users) {
					auditUserIds.add(user.getFid());
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职务添加人员时发生错误", e);
			}
		} else if (StringUtils.equalsIgnoreCase(fType, "selectJob")) {
			selectJob = true;
			Element jobElement = auditElement.element("jobId");

			try {
				this.jobId = jobElement.getText();
				List<com.e3.orm.e3.HrUser> users = roleProxy.getHrUserByRoler(jobId);
				for (com.e3.orm.e3.HrUser user : users) {
					auditUserIds.add(user.getFid());
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职位添加人员时发生错误", e);
			}
		} else if (StringUtils.equalsIgnoreCase(fType, "selectUser")) {
			selectUser = true;
			this.userId = auditElement.element("userId").getText();
			auditUserIds.add(userId);
		} else if (StringUtils.equalsIgnoreCase(fType, "selectTag")) {
			selectTag = true;
			Element tagElement = auditElement.element("tagId");
			tagId = tagElement.getText();
		}

		// Here these are attributes: a missing canDeliver parses as false, and a missing or
		// non-numeric timelimit falls back to 0.
		this.canDeliver = Boolean.parseBoolean(element.attributeValue("canDeliver"));
		try {
			this.timelimit = Integer.parseInt(element.attributeValue("timelimit"));
		} catch (Exception e) {
			this.timelimit = 0;
		}

		Element actionPageE = element.element("actionpage");
		if (actionPageE != null) {
			actionPage = actionPageE.attributeValue("url");
		}

		Element notifyUserE = element.element("notifyUser");
		// Once notifyUser is present, its userIds, postIds and jobIds children are read without
		// null checks, so all three must exist. notifyInitorSelf, notifyInitorDecide and
		// notifyPreNodeDecide are not read from the XML and stay as set.
		if (notifyUserE != null) {
			notifyNeedAnswer = Boolean.parseBoolean(notifyUserE.attributeValue("needAnswer"));
			notifyInitorUpper = Boolean.parseBoolean(notifyUserE.attributeValue("initorUpper"));
			notifyPreNodeUpper = Boolean.parseBoolean(notifyUserE.attributeValue("preNodeUpper"));

			Element notifyUsersE = notifyUserE.element("userIds");
			List<Element> notifyUsersEList = notifyUsersE.elements("userId");
			log.debug(" notifyUsersEList size : " + notifyUsersEList.size());
			for (Element userElement : notifyUsersEList) {
				String userId = userElement.getText();
				// Blank user ids are skipped; ids from posts and jobs are added without this
				// check.
				if (StringUtils.isNotBlank(userId)) {
					notifyUserIds.add(userId);
				}
			}

			Element notifyPostE = notifyUserE.element("postIds");
			List<Element> notifyPostEList = notifyPostE.elements("postId");
			try {
				// One try block covers all posts, so a failed lookup stops the loop, and users
				// already added stay in the set.
				for (Element postElement : notifyPostEList) {
					String postId = postElement.getText();
					List<com.e3.orm.e3.HrUser> users = postProxy.getUserByPosition(postId);
					for (com.e3.orm.e3.HrUser user : users) {
						notifyUserIds.add(user.getFid());
					}
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职务添加人员时发生错误", e);
			}

			Element notifyJobE = notifyUserE.element("jobIds");
			List<Element> notifyJobEs = notifyJobE.elements("jobId");
			try {
				for (Element jobElement : notifyJobEs) {
					String jobId = jobElement.getText();
					List<com.e3.orm.e3.HrUser> users = roleProxy.getHrUserByRoler(jobId);
					for (com.e3.orm.e3.HrUser user : users) {
						notifyUserIds.add(user.getFid());
					}
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职位添加人员时发生错误", e);
			}

		}

	}

	/**
	 * Writes the instance form that parseInstanceNode reads back. des is trimmed to empty and
	 * wrapped in CDATA, and every resolved approver is written as a userId. Example: selectUser
	 * with {u1} gives <ftype>selectUser</ftype><userId>u1</userId>.
	 */
	@Override
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.OptionalNode\">");
		sb.append("<nodeId>").append(nodeId).append("</nodeId>");
		sb.append("<timelimit>").append(timelimit).append("</timelimit>");
		sb.append("<canDeliver>").append(canDeliver).append("</canDeliver>");
		sb.append("<fname><![CDATA[").append(StringUtils.trimToEmpty(des)).append("]]></fname>");
		sb.append("<preNodeIds>");
		for (String preNodeId : instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");
		sb.append("<nextNodeIds>");
		for (String nextNodeId : instanceNextNodeIds) {
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		}
		sb.append("</nextNodeIds>");
		sb.append("<auditUser>");
		sb.append("<ftype>").append(fType).append("</ftype>");
		if (StringUtils.equalsIgnoreCase(fType, "selectPost")) {
			sb.append("<postId>").append(postId).append("</postId>");
		} else if (StringUtils.equalsIgnoreCase(fType, "selectJob")) {
			sb.append("<jobId>").append(jobId).append("</jobId>");
		} else if (StringUtils.equalsIgnoreCase(fType, "selectUser")) {
		} else if (StringUtils.equalsIgnoreCase(fType, "selectTag")) {
			sb.append("<tagId>").append(tagId).append("</tagId>");
		}
		for (String auditUser : auditUserIds) {
			sb.append("<userId>").append(auditUser).append("</userId>");
		}
		sb.append("</auditUser>");
		// A blank actionPage is written as url="", so the element is always present in the output.
		sb.append("<actionpage url=\"").append(StringUtils.isBlank(actionPage) ? "" : actionPage).append("\"/>");
		sb.append("</node>");
		return sb.toString();
	}

}
