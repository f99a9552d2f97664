/*
 * Implements an approval step of a workflow. It reads its approvers, sign rules and notification
 * targets from a module definition or from saved instance XML. When an instance is generated it
 * adds leaders and the creator to the approver set. saveAction writes one owner row plus one
 * addition row per approver and per notify-only user. executeAction, listeningAction and endAction
 * then read those rows back by node id to handle delegation, count answers and close the node.
 * auditUserIds, notifyUserIds and the inherited nodeErrors are shared by every step: parsing and
 * generateInstanceForModule fill them, previewAction and checkAction judge them, and saveAction
 * and toInstanceXml write them out.
 */
package com.e3.workflow.node;

import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 工作节点
 * 
 */
public class WorkNode extends BaseNode {
/**
 * Used only for debug output while parsing notification settings, generating the instance and
 * saving owners.
 */
private static final Log log = LogFactory.getLog(WorkNode.class);

	/**
	 * Fixed script calls that getActionFunction returns when actionPage equals one of three keys,
	 * compared ignoring case.
	 */
	private static final String ACTION_VOUCHER_T6 = "showT6Voucher()";
	private static final String ACTION_VOUCHER_T3 = "showT3Voucher()";
	private static final String ACTION_VOUCHER_K3 = "showK3Voucher()";
	
	
	
	/**
	 * Prefix for any other non-blank actionPage; getActionFunction appends the page in parentheses
	 * without quotes, so an actionPage of report gives showActionPage(report).
	 */
	private static final String ACTION_VOUCHER_COMMON = "showActionPage";

	/**
	 * When true, generateInstanceForModule adds the creator's leader to auditUserIds, or records a
	 * node error if HrCache finds none.
	 */
	private boolean initorUpper; //发起人直属上级
	/**
	 * When true, generateInstanceForModule adds the leaders of the previous activity node's
	 * approvers, or the creator's leader when that node is the initiator node.
	 */
	private boolean preNodeUpper; //上一节点直属上级
	private boolean initorDefine;//发起人自定义
	/**
	 * Read as an attribute of the module node element but as a child element of the instance XML,
	 * matching what toInstanceXml writes.
	 */
	private boolean workPassed;//是否经办通过
	
	/**
	 * Read only from the module definition's notifyUser element; generateInstanceForModule uses
	 * both flags to fill notifyUserIds instead of auditUserIds.
	 */
	private boolean notifyInitorUpper; //通知发起人直属上级
	private boolean notifyPreNodeUpper; //通知上一节点直属上级
	
	/**
	 * Sign modes read by listeningAction: allSign needs every counted approver to agree, oneSign
	 * lets the first answer decide the node, and with neither the agreeing share is compared
	 * against signPer.
	 */
	protected boolean allSign = false; //会签
	protected boolean halfSign = false; //或签
	protected boolean oneSign = false; //一人处理即可
	/**
	 * Percentage threshold compared with a rounded whole percent. It stays 0 when the module
	 * attribute is blank, so with two or more counted approvers a single agreement then passes.
	 */
	private int signPer;
	
	/**
	 * When true, generateInstanceForModule adds the creator id from the param to the approvers.
	 */
	protected boolean initor= false; //流程发起人
	public String getActionPage() {
		return actionPage;
	}

	public void setActionPage(String actionPage) {
		this.actionPage = actionPage;
	}

	/**
	 * A set, so the same user reached through fixed ids, posts and leader lookups yields only one
	 * owner row in saveAction.
	 */
	private Set<String> auditUserIds = new HashSet<String>();
	
	/**
	 * Users who are only informed; saveAction skips any id already in auditUserIds and flags the
	 * rest isNotify, which keeps them out of listeningAction's approver count.
	 */
	private Set<String> notifyUserIds = new HashSet<String>();

	
	
	/**
	 * Day count passed with the current date to WorkflowUtils.getWorkDay in executeAction; the
	 * resulting date is handed to runWfInstanceOwner.
	 */
	private int answerDate;
	
	/**
	 * The url attribute of the optional actionpage element; getActionFunction turns it into a
	 * script call.
	 */
	private String actionPage;
	
	public boolean getWorkPassed() {
		return workPassed;
	}

	public void setWorkPassed(boolean workPassed) {
		this.workPassed = workPassed;
	}

	public boolean getInitorUpper() {
		return initorUpper;
	}

	public void setInitorUpper(boolean initorUpper) {
		this.initorUpper = initorUpper;
	}

	public boolean getPreNodeUpper() {
		return preNodeUpper;
	}

	public void setPreNodeUpper(boolean preNodeUpper) {
		this.preNodeUpper = preNodeUpper;
	}

	public boolean getInitorDefine() {
		return initorDefine;
	}

	public void setInitorDefine(boolean initorDefine) {
		this.initorDefine = initorDefine;
	}

	/**
	 * Returns the live set, not a copy; a later WorkNode that has this node as its previous node
	 * reads it to find leaders.
	 */
	@Override
	public Set<String> getAuditUserIds() {
		return auditUserIds;
	}

	public void setAuditUserIds(Set<String> auditUserIds) {
		this.auditUserIds = auditUserIds;
	}

	public int getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(int answerDate) {
		this.answerDate = answerDate;
	}

	/**
	 * Activates the node. For each owner whose user has a delegate, it records the delegation on
	 * the original's addition and creates a second owner for the delegate. It then moves the node,
	 * its owners and the instance into status 3, with a due date derived from answerDate. It
	 * always returns a successful result with node status 3.
	 */
	@Override
	public NodeResult executeAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(3);
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
		
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeId);
		for(WfInstanceOwner owner : owners){
			// An empty or null delegate means no delegation, and the owner is left unchanged.
			String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
			if(StringUtils.isEmpty(authorUser)) continue;
			// The original keeps the isAuthorize value saved by saveAction (false) but gains an
			// authorize user id; listeningAction uses exactly that combination to drop it from the
			// approver count.
			WfInstanceOwnerAddition ownerAddtion = proxy.getWfInstanceOwnerAddition(owner.getFid());
			ownerAddtion.setAuthorize(owner.getUserId());
			ownerAddtion.setAuthorizeUserId(authorUser);
			proxy.updateObject(ownerAddtion);
			
			// The delegate's row copies the original's status and answer fields, so both rows
			// start in the same state.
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
			
			WfInstanceOwnerAddition newOwnerAddition = new WfInstanceOwnerAddition();
			newOwnerAddition.setFid(UUID.randomUUID().toString());
			newOwnerAddition.setOwnerId(newOwner.getFid());
			// isAuthorize true keeps the delegate in listeningAction's count, and the copied
			// isNotify keeps a delegated notify-only owner out of it.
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
		
		// Delegate rows already exist when the node is updated and runWfInstanceOwner is called
		// with this node id; the instance then gets fstatus 1 and node status 3.
		instanceNode.setNodeStatus(3);
		proxy.updateWfInstanceNode(instanceNode);
		Date intervalDate = WorkflowUtils.getWorkDay(new Date(), answerDate);
		proxy.runWfInstanceOwner(nodeId, intervalDate);
		WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
		wfInstance.setFstatus(1);
		wfInstance.setNodeStatus(3);
		proxy.updateWfInstance(wfInstance);
		return result;
	}
	
	/**
	 * Reads the design-time definition. The auditType, auditUser, users and post elements and the
	 * answerDate attribute are dereferenced without null checks, so a module element lacking any
	 * of them fails with an exception. The actionpage and notifyUser elements are optional.
	 */
	@Override
	public void parseModuleNode(Element element) throws WorkflowException {
		super.parseModuleNode(element);
		// A blank description falls back to a default label, which saveAction also puts into its
		// error message.
		if(StringUtils.isBlank(des))
			des = "节点";
		
		Element auditTypeE = element.element("auditType");
		allSign = Boolean.parseBoolean(auditTypeE.attributeValue("allSign"));
		halfSign = Boolean.parseBoolean(auditTypeE.attributeValue("halfSign"));
		oneSign = Boolean.parseBoolean(auditTypeE.attributeValue("oneSign"));
		// signPer is optional here and stays 0 when blank, while parseInstanceNode parses it
		// unconditionally.
		String attrbuteValue = auditTypeE.attributeValue("signPer");
		if(StringUtils.isNotBlank(attrbuteValue))
			signPer = Integer.parseInt(attrbuteValue);
		
		Element auditElement = element.element("auditUser");
		// initorUpper must be present; the toString call runs on the attribute value before
		// parsing.
		initorUpper = Boolean.parseBoolean(auditElement.attributeValue("initorUpper").toString());
		preNodeUpper = Boolean.parseBoolean(auditElement.attributeValue("preNodeUpper"));
		initorDefine = Boolean.parseBoolean(auditElement.attributeValue("initorDefine"));
		initor  = Boolean.parseBoolean(auditElement.attributeValue("initor"));
		workPassed = Boolean.parseBoolean(element.attributeValue("workPassed"));
		answerDate = Integer.parseInt(element.attributeValue("answerDate"));
		Element usersElement = auditElement.element("users");
		List<Element> usersElementList = usersElement.elements("userId");
		for(Element userElement : usersElementList){
			String userId = userElement.getText();
			if(StringUtils.isNotBlank(userId)){
				if(!auditUserIds.contains(userId))
					auditUserIds.add(userId);
			}
		}
		
		//职务
		Element postsElement = auditElement.element("post");
		List<Element> postElementList = postsElement.elements("postId");
		// Each post id is expanded to its current holders at parse time. From then on only user
		// ids are kept, and toInstanceXml writes no post element.
		HrPositionProxy proxy = new HrPositionProxy();
		try {
			for(Element postElement : postElementList){
				String postId = postElement.getText();
				List<HrUser> users = proxy.getUserByPosition(postId);
				for(HrUser user : users){
					if(!auditUserIds.contains(user.getFid()))
						auditUserIds.add(user.getFid());
				}
			}
		} catch (Exception e) {
			throw new WorkflowException("根据职务添加人员时发生错误", e);
		}
		
		Element actionPageE = element.element("actionpage");
		if(actionPageE != null){
			actionPage = actionPageE.attributeValue("url");
		}
		
		//通知相关
		Element notifyUserE = element.element("notifyUser");
		// Notification settings are optional, but when the element is present its users and post
		// children must both exist.
		if(notifyUserE!=null){
			notifyInitorUpper = Boolean.parseBoolean(notifyUserE.attributeValue("initorUpper"));
			notifyPreNodeUpper = Boolean.parseBoolean(notifyUserE.attributeValue("preNodeUpper"));
			Element notifyUsersE = notifyUserE.element("users");
			log.debug("notifyUsersE xml : " + notifyUsersE.asXML());
			List<Element> notifyUsersEList = notifyUsersE.elements("userId");
			log.debug(" notifyUsersEList size : " + notifyUsersEList.size());
			for(Element userElement : notifyUsersEList){
				String userId = userElement.getText();
				if(StringUtils.isNotBlank(userId)){
					// Notify ids are added without checking auditUserIds; saveAction drops the
					// overlap when it writes owners.
					notifyUserIds.add(userId);
				}
			}
			//通知职务
			Element notifyPostE = notifyUserE.element("post");
			List<Element> notifyPostEList = notifyPostE.elements("postId");
			try{
				for(Element postElement : notifyPostEList){
					String postId = postElement.getText();
					// Reuses the same HrPositionProxy as the approver posts; post holders become
					// notify targets.
					List<HrUser> users = proxy.getUserByPosition(postId);
					for(HrUser user : users){
						notifyUserIds.add(user.getFid());
					}
				}
			}catch(Exception e){
				throw new WorkflowException("根据职务添加人员时发生错误", e);
			}
		}
		
	}
	
	/**
	 * Records a type-1 error naming the user whose leader lookup failed. The name comes from
	 * HrCache, so the id must be known there. checkAction refuses to proceed while any such error
	 * exists, and previewAction lists them.
	 */
	private void addNodeError(String userId){
		NodeError error = new NodeError();
		error.setErrorType(1);
		error.setInfo("未发现" + HrCache.getInstance().getUser(userId).getFname() + "的直接领导");
		error.setNodeId(nodeId);
		nodeErrors.add(error);
	}
	
	/**
	 * Adds users that depend on the running instance, using the creator id and unit from param.
	 * Failed leader lookups are collected in nodeErrors instead of thrown, so the instance can
	 * still be built and the problem shows up in previewAction and checkAction. Only unexpected
	 * exceptions in the previous-node loops are rethrown as WorkflowException.
	 */
	@Override
	public void generateInstanceForModule(NodeParam param) throws WorkflowException, WorkflowNodeNoMemberException {
		WorkflowProxy proxy = new WorkflowProxy();
		HrProxy hrProxy = new HrProxy();
		
		log.debug("createrUnitId : " + param.getString("createrUnitId"));
		
		if(initorUpper){//发起人上级
			String nodeUserId = null;
			
			HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
			
			if(nodeUser != null){
				nodeUserId = nodeUser.getFid();
				if(!auditUserIds.contains(nodeUserId))
					auditUserIds.add(nodeUserId);
			}else{
				addNodeError(param.getString("createrId"));
			}
		}
		
		//上一节点上级
		if(preNodeUpper){
			// The loop variable shadows the nodeId field, which is why the errors below use
			// this.nodeId.
			for(String nodeId : instancePreNodeIds){
				WorkflowNode preNode = instance.getNode(nodeId);
				// A non-activity previous node is stepped over to the first of its own previous
				// nodes; only one level is stepped, and iterator().next() requires that node to
				// have at least one.
				if(!preNode.isActNode()){
					String preNodeId = preNode.getPreForwardNodes().iterator().next();
					preNode = instance.getNode(preNodeId);
				}
				if(preNode == null) continue; //没有前置节点
				try {
					// When the previous node is the initiator node, the creator's leader is used.
					// Otherwise every approver of that node contributes the leader of each unit
					// they belong to, so an approver in two units can add two leaders.
					boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(),instance.getInitorNode().getNodeId());
					
					if(preNodeIsInitNode){ //上一节点是发起节点
						HrUser initorLeader = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
						if(initorLeader == null) {
							addNodeError(param.getString("createrId"));
							continue;
						}
						if(!auditUserIds.contains(initorLeader.getFid()))
							auditUserIds.add(initorLeader.getFid());
					}else{
						Set<String> preAuditUserIds = preNode.getAuditUserIds();
						log.debug("preNoe : " + preNode.getDes());
						// An empty approver set on the previous node means no leader can be
						// derived, so a node error is recorded instead.
						if(preAuditUserIds.size() > 0){
							for(String userId : preAuditUserIds){
								List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
								for(HrUnitUser hrUnitUser : hrUnitUsers){
									HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(), hrUnitUser.getUnitId(), false);
									if(hrUser == null) {
										addNodeError(userId);
										continue;
									}
									if(!auditUserIds.contains(hrUser.getFid()))
										auditUserIds.add(hrUser.getFid());
								}
							}
						}else{
							NodeError error = new NodeError();
							error.setErrorType(1);
							error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
							error.setNodeId(this.nodeId);
							nodeErrors.add(error);
						}
					}
				} catch (Exception e) {
					throw new WorkflowException(e);
				}
			}
		}
		
		// The creator is added as an approver only when the initor flag is set.
		if(initor && !auditUserIds.contains(param.getString("createrId"))){
			auditUserIds.add(param.getString("createrId"));
		}
		
		//通知相关
		if(notifyInitorUpper){//通知发起人上级
			// Same leader lookup as for approvers, but the result goes to notifyUserIds; a missing
			// leader still records a node error and so also blocks checkAction.
			String nodeUserId = null;
			
			HrUser nodeUser = HrCache.getInstance().getUserLeader(param.getString("createrId"), param.getString("createrUnitId"), false);
			
			if(nodeUser!=null){
				nodeUserId = nodeUser.getFid();
				
				notifyUserIds.add(nodeUserId);
				
			}else{
				addNodeError(param.getString("createrId"));
			}
		}
		
		// Mirrors the preNodeUpper block, filling notifyUserIds instead; the null check of the
		// stepped-to node sits inside the try with the same effect.
		if(notifyPreNodeUpper){//通知上一节点上级
			for(String nodeId : instancePreNodeIds){
				WorkflowNode preNode = instance.getNode(nodeId);
				if(!preNode.isActNode()){
					String preNodeId = preNode.getPreForwardNodes().iterator().next();
					preNode = instance.getNode(preNodeId);
				}
				try {
					
					if(preNode == null) continue; //没有前置节点
					
					boolean preNodeIsInitNode = StringUtils.equals(preNode.getNodeId(),instance.getInitorNode().getNodeId());
					
					if(preNodeIsInitNode){ //上一节点是发起节点
						HrUser initorLeader = HrCache.getInstance().getUserLeader(param.getString("createrId"),param.getString("createrUnitId"), false);
						if(initorLeader == null){
							addNodeError(param.getString("createrId"));
							continue;
						}
						
						notifyUserIds.add(initorLeader.getFid());
					}else{
						Set<String> preAuditUserIds = preNode.getAuditUserIds();
						log.debug("preNoe : " + preNode.getDes());
						if(preAuditUserIds.size() > 0){
							for(String userId : preAuditUserIds){
								List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
								for(HrUnitUser hrUnitUser : hrUnitUsers){
									HrUser hrUser = HrCache.getInstance().getUserLeader(hrUnitUser.getUserId(), hrUnitUser.getUnitId(), false);
									if(hrUser == null) {
										addNodeError(userId);
										continue;
									}
									
									notifyUserIds.add(hrUser.getFid());
								}
							}
						}else{
							NodeError error = new NodeError();
							error.setErrorType(1);
							error.setInfo("上一节点发生错误，无法确定错误人员的上级领导");
							error.setNodeId(this.nodeId);
							nodeErrors.add(error);
						}
					}
				} catch (Exception e) {
					throw new WorkflowException(e);
				}
			}
		}
	}

	/**
	 * Restores a node from the XML written by toInstanceXml. answerDate and workPassed are child
	 * elements here, and signPer and answerDate must be numeric or parsing throws. Saved user ids
	 * are added to whatever auditUserIds already holds. The notify settings and the initor flag
	 * are not read in this format.
	 */
	@Override
	public void parseInstanceNode(Element element) throws WorkflowException {
		super.parseInstanceNode(element);
		answerDate = Integer.parseInt(element.elementText("answerDate"));
		workPassed = Boolean.parseBoolean(element.elementText("workPassed"));
		Element auditTypeE = element.element("auditType");
		allSign = Boolean.parseBoolean(auditTypeE.attributeValue("allSign"));
		halfSign = Boolean.parseBoolean(auditTypeE.attributeValue("halfSign"));
		oneSign = Boolean.parseBoolean(auditTypeE.attributeValue("oneSign"));
		signPer = Integer.parseInt(auditTypeE.attributeValue("signPer"));
		Element auditUserElement = element.element("auditUser");
		initorDefine = Boolean.parseBoolean(auditUserElement.attributeValue("initorDefine"));
		initorUpper = Boolean.parseBoolean(auditUserElement.attributeValue("initorUpper"));
		preNodeUpper = Boolean.parseBoolean(auditUserElement.attributeValue("preNodeUpper"));
		Element usersElement = auditUserElement.element("users");
		List<Element> auditUserElements = usersElement.elements("userId");
		for(Element userElement : auditUserElements){
			String userId = userElement.getText();
			if(StringUtils.isNotBlank(userId)){
				if(!auditUserIds.contains(userId))
					auditUserIds.add(userId);
			}
		}
		Element actionPageE = element.element("actionpage");
		if(actionPageE != null){
			actionPage = actionPageE.attributeValue("url");
		}
	}

	/**
	 * Returning true makes forwardLink and the previous-node lookups treat this node as a real
	 * step instead of stepping past it.
	 */
	@Override
	public boolean isActNode() {
		return true;
	}

	/**
	 * Builds what the sender sees before dispatch. Each approver is listed, or reported as an
	 * error when HrCache gives getState false or when the user's delegate is the user itself. The
	 * no-approver message is added only when the set is empty and no node error already explains
	 * it. Node errors from generateInstanceForModule are appended last.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		NodePreview nodePreview = new NodePreview();
		WorkflowProxy proxy = new WorkflowProxy();
		for(String userId : auditUserIds){
			HrUser auditUser = HrCache.getInstance().getUser(userId);
			if(!auditUser.getState()){
				nodePreview.addErrorAuditUser(auditUser.getFname() + " 审批人员已离职,无法发送工作流");
				continue;
			}
			
			String authorUser = proxy.getWfAuthorizeUser(userId);
			// A delegate equal to the user, compared ignoring case, cannot resolve to anyone else.
			if(StringUtils.isNotEmpty(authorUser) && StringUtils.equalsIgnoreCase(userId, authorUser)){
				nodePreview.addErrorAuditUser("节点循环授权,无法确定审批人");
				continue;
			}
			
			HrUser user = HrCache.getInstance().getUser(userId);
			nodePreview.addAuditUser(user);
		}
		nodePreview.setDes(des);
		nodePreview.setPreNodeIds(instancePreNodeIds);
		nodePreview.setNextNodeIds(instanceNextNodeIds);
		
		if(auditUserIds.size() == 0 && nodeErrors.size() == 0){
			nodePreview.addErrorAuditUser("当前节点未发现有效审批人");
		}
		
		//错误人员
		for(NodeError error : nodeErrors){
			nodePreview.addErrorAuditUser(error.getInfo());
		}
		
		return nodePreview;
	}

	/**
	 * Gatekeeper before sending. It fails at once on an empty approver set or any node error.
	 * Otherwise it stops at the first approver whose getState is false, with a message, or who is
	 * delegated to themselves, without one. Unlike previewAction, it reports at most one problem.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public NodeResult<List<WorkflowNode>> checkAction(NodeParam param) throws Exception {
		NodeResult nodeResult = new NodeResult();
		if(auditUserIds.size() <= 0 || nodeErrors.size() > 0){
			nodeResult.setExecStatus(false);
			return nodeResult;
		}else{
			nodeResult.setExecStatus(true);
		}
		
		
		WorkflowProxy proxy = new WorkflowProxy();
		
		for(String auditUserId : auditUserIds){
			
			HrUser auditUser = HrCache.getInstance().getUser(auditUserId);
			if(!auditUser.getState()) {
				nodeResult.setMessage(auditUser.getFname() + " 审批人员已离职,无法发送工作流");
				nodeResult.setExecStatus(false);
				break;
			}
			
			String authorUser = null;
			try {
				authorUser = proxy.getWfAuthorizeUser(auditUserId);
			} catch (Exception e) {
				throw new WorkflowException(e);
			}
			if(StringUtils.isNotEmpty(authorUser) && StringUtils.equalsIgnoreCase(auditUserId, authorUser)){
				nodeResult.setExecStatus(false);
				break;
			}
		}
		
		return nodeResult;
	}

	/**
	 * Handles one answer. A param that is not a WorkNodeParam only moves the node and instance to
	 * status 3. Otherwise the answering owner is saved as answered and finished, the agree and
	 * disagree counts are read, and the node closes with result status 4 once every counted
	 * approver has answered or oneSign is set. An outcome that fails its sign rule stops the
	 * engine.
	 */
	@Override
	public NodeResult listeningAction(final NodeParam param) throws Exception{
		
		if(!(param instanceof WorkNodeParam)){
			try{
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
			}catch(Exception e){
				throw e;
			}
		}
		
		WorkNodeParam nodeParam = (WorkNodeParam)param;
		NodeResult result = new NodeResult();
		result.setNodeStatus(3);
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeParam.getNodeId());
		//修改当前owner回复信息
		WfInstanceOwner answeredOwner = proxy.getWfInstanceOwnerById(nodeParam.getOwnerId());
		answeredOwner.setAnswerBrief(nodeParam.getAnswerChief());
		answeredOwner.setAnswerContent(nodeParam.getAnswerContent());
		answeredOwner.setAnswerDate(new Date());
		answeredOwner.setHasAnswered(true);
		answeredOwner.setIsAgree(nodeParam.isAgree());
		answeredOwner.setIsfinished(true);
		answeredOwner.setNodeStatus(1);
		proxy.updateWfInstanceOwner(answeredOwner);
		
		
		// Counts use the nodeId field, while the owner list above uses the node id carried by the
		// param.
		int auditPassAnsweredCount = proxy.searchAnswerOwnerCount(nodeId, true);//同意
		int auditNoPassAnsweredCount = proxy.searchAnswerOwnerCount(nodeId, false);//不同意
			
		//计算审批人员的数量
		int auditOwnerCount = 0;
		// Originals that delegated away (isAuthorize false with an authorize user set) and
		// notify-only owners are skipped. For example, approvers A and B, A delegated to C, and
		// notify user N give rows A, B, C and N but a count of 2, from B and C.
		for(WfInstanceOwner owner : owners){
			WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			if( !ownerAddition.getIsAuthorize() && ownerAddition.getAuthorizeUserId() != null){
				continue;
			}
			
			if(ownerAddition.getIsNotify() != null && ownerAddition.getIsNotify()){//通知人员不计算在审批人员内
				continue;
			}
			
			auditOwnerCount += 1;
		}
		
		//计算半数通过
		boolean arriveHalfSign = false;
		// With at most one counted approver, the current answer decides alone. Otherwise the
		// agreeing share is rounded half up to a whole percent: 2 of 3 agreeing gives 66.67,
		// rounded to 67, which passes a signPer of 60 but not 70. allSign instead needs every
		// counted approver to agree.
		if(auditOwnerCount <= 1){
			if(answeredOwner.getIsAgree()){
				arriveHalfSign = true;
			}
			
		}else{
			double percent = ((double)auditPassAnsweredCount / ((double)auditOwnerCount)) * 100;
			BigDecimal bg = new BigDecimal(percent);
			int percentFinal = bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			if(allSign){
				arriveHalfSign = auditPassAnsweredCount >= auditOwnerCount;
			}else if(percentFinal >= signPer && auditPassAnsweredCount > 0)
				arriveHalfSign = true;
		}
		
		//一人处理，结束本节点下所有owner
		if(oneSign){
			// With oneSign the first answer settles the node; owners are deleted by node id before
			// the closing check below.
			proxy.deleteWfInstanceOwnerByNodeId(nodeId, 0);
		}
		
		//如果同意的加拒绝的总数等于总的owner数量，那么结束节点
		if(auditPassAnsweredCount + auditNoPassAnsweredCount == auditOwnerCount || oneSign){
			if(oneSign){
				if(!answeredOwner.getIsAgree()){//若果一人处理,且不同意的,那么结束工作流
					instance.getEngineer().stop();
				}
			}else{
				if(!arriveHalfSign){//如果人数没有达到半数同意，那么结束工作流
					instance.getEngineer().stop();
				}
			}
			result.setNodeStatus(4);
		}
		
		// The result is successful even when the engine was stopped; that outcome is carried by
		// the stop call, not by this result.
		result.setExecStatus(true);
		return result;
	}
	
	
	/**
	 * Finishes the node. The node and instance move to status 4, and the ids of the node's
	 * non-notify owners are joined as quoted, comma-separated values for
	 * endWfInstanceOwnerByNodeId. Owners x and y give 'x','y', and no owners give an empty string.
	 * The returned result carries node status 5.
	 */
	@Override
	public NodeResult endAction(NodeParam param) throws Exception {
		NodeResult result = new NodeResult();
		result.setNodeStatus(5);
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceNode instanceNode = proxy.getWfInstanceNodeByNodeId(nodeId);
		WfInstance wfInstance = proxy.getWfInstanceById(instanceNode.getInstanceId());
		instanceNode.setNodeStatus(4);
		wfInstance.setNodeStatus(4);
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeIdNoNotify(nodeId);
		StringBuffer ownersBuf = new StringBuffer();
		for(int i=0;i<owners.size();i++){
			ownersBuf.append("'").append(owners.get(i).getFid()).append("'");
			if(i+1 < owners.size()){
				ownersBuf.append(",");
			}
		}
		proxy.updateWfInstanceNode(instanceNode);
		proxy.updateWfInstance(wfInstance);
		proxy.endWfInstanceOwnerByNodeId(ownersBuf.toString());
		
		result.setExecStatus(true);
		return result;
	}
	
	/**
	 * Serializes instance state in the layout parseInstanceNode reads back. Only des is wrapped in
	 * CDATA; ids and actionPage are appended unescaped, so they must not contain XML special
	 * characters. The notify settings and the initor flag are not written.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String toInstanceXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.WorkNode\">");
		sb.append("<nodeId>").append(nodeId).append("</nodeId>");
		sb.append("<workPassed>").append(workPassed).append("</workPassed>");
		sb.append("<preNodeIds>");
		for(String preNodeId : instancePreNodeIds){
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");
		sb.append("<nextNodeIds>");
		for(String nextNodeId : instanceNextNodeIds)
			sb.append("<nextNodeId>").append(nextNodeId).append("</nextNodeId>");
		sb.append("</nextNodeIds>");
		sb.append("<answerDate>").append(answerDate).append("</answerDate>");
		sb.append("<des><![CDATA[").append(StringUtils.trimToEmpty(des)).append("]]></des>");
		sb.append("<auditUser initorDefine=\"").append(initorDefine).append("\" initorUpper=\"").append(initorUpper).append("\" preNodeUpper=\"").append(preNodeUpper).append("\">");
		sb.append("<users>");
		for(String auditUser : auditUserIds){
			sb.append("<userId>").append(auditUser).append("</userId>");
		}
		sb.append("</users>");
		sb.append("</auditUser>");
		sb.append("<auditType allSign=\"").append(allSign).append("\" halfSign=\"").append(halfSign).append("\" oneSign=\"").append(oneSign).append("\" signPer=\"").append(signPer).append("\"/>");
		// A blank actionPage is written as an empty url, which reads back as an empty string, for
		// which getActionFunction returns null.
		sb.append("<actionpage url=\"").append(StringUtils.isBlank(actionPage) ? "" : actionPage).append("\"/>");
		sb.append("</node>");
		return sb.toString();
	}

	/**
	 * Persists one owner and one addition per approver, then one of each per notify user who is
	 * not also an approver, and finally a new instance node row with status 0. Owners start
	 * unfinished and unanswered, with node status -1 and answer type 1, and every row gets a
	 * random UUID. A failure in any save is rethrown with the node's des in the message.
	 */
	@Override
	public void saveAction() throws WorkflowException {
		List<WfInstanceOwner> instanceOwners = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> instanceOwnerAdditions = new ArrayList<WfInstanceOwnerAddition>();
		Iterator it = auditUserIds.iterator();
		while(it.hasNext()){
			WfInstanceOwner instanceOwner = new WfInstanceOwner();
			instanceOwner.setFid(UUID.randomUUID().toString());
			instanceOwner.setWfId(instance.getWfInstance().getFid());
			instanceOwner.setUserId(it.next().toString());
			instanceOwner.setNodeId(nodeId);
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
		log.debug("notifyUserIds size : " + notifyUserIds.size());
		
		it = notifyUserIds.iterator();
		while(it.hasNext()){
			
			String tmpUserid = it.next().toString();
			
			// An approver who is also to be notified gets only the approver row, so they stay in
			// listeningAction's count.
			if(auditUserIds.contains(tmpUserid)) continue; //如果通知人员已经存在于审批人员中。那么跳过
			
			WfInstanceOwner instanceOwner = new WfInstanceOwner();
			instanceOwner.setFid(UUID.randomUUID().toString());
			instanceOwner.setWfId(instance.getWfInstance().getFid());
			instanceOwner.setUserId(tmpUserid);
			instanceOwner.setNodeId(nodeId);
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
			addition.setIsNotify(true);
			instanceOwnerAdditions.add(addition);
		}
		
		
		WfInstanceNode instanceNode = new WfInstanceNode();
		instanceNode.setFid(UUID.randomUUID().toString());
		instanceNode.setInstanceId(instance.getWfInstance().getFid());
		instanceNode.setNodeId(nodeId);
		instanceNode.setNodeStatus(0);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.saveInstanceOwners(instanceOwners);
			proxy.batchSaveObj(instanceOwnerAdditions);
			proxy.saveWfInstanceNode(instanceNode);
		} catch (Exception e) {
			throw new WorkflowException("节点" + des + "保存错误",e);
		}
	}

	/**
	 * Replaces each neighbour that is not an activity node with that node's own next or previous
	 * nodes, so both collections point one level past any pass-through node. The loops walk copies
	 * because the live collections change inside them, and ids the instance cannot resolve are
	 * kept.
	 */
	@Override
	public void forwardLink() {
		List<String> nextNodeIds = new ArrayList<String>();
		nextNodeIds.addAll(instanceNextNodeIds);
		for(String nextNodeId : nextNodeIds){
			WorkflowNode nextNode = instance.getNode(nextNodeId);
			if(nextNode != null && !nextNode.isActNode()){
				Collection<String> nodeIds = nextNode.getNextForwardNodes();
				instanceNextNodeIds.remove(nextNodeId);
				instanceNextNodeIds.addAll(nodeIds);
			}
		}
		
		List<String> preNodeIds = new ArrayList<String>();
		preNodeIds.addAll(instancePreNodeIds);
		for(String preNodeId : preNodeIds){
			WorkflowNode preNode = instance.getNode(preNodeId);
			if(preNode != null && !preNode.isActNode()){
				Collection<String> nodeIds = preNode.getPreForwardNodes();
				instancePreNodeIds.remove(preNodeId);
				instancePreNodeIds.addAll(nodeIds);
			}
		}
	}

	/**
	 * Returns the live collection that forwardLink rewrites, not a copy.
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
	 * Maps actionPage to a script call: three keys, matched ignoring case, give fixed calls, any
	 * other non-blank value is wrapped by the common prefix, and a blank value gives null.
	 */
	public String getActionFunction() {
		if(StringUtils.equalsIgnoreCase("voucherT6", actionPage)){
			return ACTION_VOUCHER_T6;
		}else if(StringUtils.equalsIgnoreCase("voucherT3", actionPage)){
			return ACTION_VOUCHER_T3;
		}else if(StringUtils.equalsIgnoreCase("voucherK3", actionPage)){
			return ACTION_VOUCHER_K3;
		}else if(StringUtils.isNotBlank(actionPage)){
			return ACTION_VOUCHER_COMMON + "(" + actionPage + ")";
		}else{
			return null;
		}
	}

	/**
	 * Returns the live set that saveAction turns into notify-only owners.
	 */
	public Set<String> getNotifyUserIds() {
		return notifyUserIds;
	}

	public void setNotifyUserIds(Set<String> notifyUserIds) {
		this.notifyUserIds = notifyUserIds;
	}
}
