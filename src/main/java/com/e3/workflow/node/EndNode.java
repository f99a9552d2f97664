/*
 * Closes a workflow instance and sends carbon copies (notify) to a set of users. The recipient ids
 * gather in the shared notifyUserIds set from three sources. parseModuleNode reads explicit users
 * plus everyone holding the listed positions or jobs. parseInstanceNode reads the same from
 * instance XML. generateInstanceForModule adds the direct leaders of the initiator or of the
 * previous approvers. saveAction writes one owner record per id in the set at that moment, so
 * users are only saved if they were added first. executeAction later loads the owners stored for
 * this node id and moves them to status 1.
 */
package com.e3.workflow.node;

import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
import com.e3.model.hr.HrRolerProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 流程结束节点
 */

public class EndNode extends BaseNode {

	private static final Log log = LogFactory.getLog(EndNode.class);
	/** 抄送给多个岗位节点 **/
	private String[] notifyPostIds;
	/** 抄送给多个职务节点 **/
	private String[] notifyJobIds;
	/** 抄送给多个人员节点 **/
	private String[] notifyUIds;
	/** 抄送给多个标签节点 **/
	private String[] notfiyTagIds;
	/** 是否把发起人的直接领导抄一份 **/
	private boolean notifyInitorUpper = false;
	/** 是否把上一节点的审批人的直接领导抄一份 **/
	private boolean notifyPreNodeUpper = false;
	/** 是否让发起人决定领导（上级领导参数为true,让发起人决定具体由哪一个上级领导决定 **/
	private boolean notifyInitorDecide = false;
	/** 是否让发起人自选抄送人员 */
	private boolean notifyInitorSelf = false;
	/** 是否让上个节点的审批人决定上级领导 */
	private boolean notifyPreNodeDecide = false;
	/** 抄送人员 **/
	private final Set<String> notifyUserIds;
	/**是否需要回复**/
	private boolean notifyNeedAnswer=false;
	/**
	 * Each of these flags is set by parseModuleNode when the matching id list in the notify
	 * settings is non-blank and not "false".
	 */
	private boolean notifySelectPost=false;
	private boolean notifySelectJob=false;
	private boolean notifySelectUser=false;
	private boolean notifySelectTag=false;

	/**
	 * The recipient set is a HashSet, so a user reached by several routes (explicit id, position,
	 * job, leader lookup) is stored once, and saveAction writes one owner for that user.
	 */
	public EndNode() {
		notifyUserIds = new HashSet<String>();
	}

	/**
	 * 执行节点对应的具体业务
	 * 
	 * @param param
	 * @throws Exception 
	 */
	@Override
	public NodeResult executeAction(final NodeParam param) throws Exception {
		// The result reports success with node status 5 whenever the owner lookup and update below
		// do not throw.
		NodeResult result = new NodeResult();
		result.setExecStatus(true);
		result.setNodeStatus(5);
		try {
			WorkflowProxy proxy = new WorkflowProxy();
			List<WfInstanceOwner> owners = proxy
					.getWfInstanceOwnerByNodeId(this.nodeId);
			StringBuffer userIdBuff = new StringBuffer();
			// Every owner at this node moves to node status 1 (saveAction created them at -1).
			// With no recipients the list is empty and the update gets an empty list.
			for (WfInstanceOwner owner : owners) {
				owner.setNodeStatus(1);
			}
			proxy.updateInstanceOwners(owners);
			return result;
		} catch (Exception e) {
			// Any failure is rethrown as a WorkflowException whose message carries the node
			// description.
			throw new WorkflowException("节点" + this.des + "执行错误", e);
		}
	}

	/**
	 * 生成流程实例相关的数据如每个审批人的实例
	 */
	@Override
	public void saveAction() throws WorkflowException {
		try {
			WorkflowProxy proxy = new WorkflowProxy();
			List<WfInstanceOwner> instanceOwners = new ArrayList<WfInstanceOwner>();
			List<WfInstanceOwnerAddition> instanceOwnerAdditions = new ArrayList<WfInstanceOwnerAddition>();
			// One owner and one addition are created per distinct recipient id. Each gets a fresh
			// random UUID as its fid, and each owner is bound to the current instance's workflow
			// id and this node.
			for (String userId : this.notifyUserIds) {
				WfInstanceOwner instanceOwner = new WfInstanceOwner();
				instanceOwner.setFid(UUID.randomUUID().toString());
				instanceOwner.setWfId(instance.getWfInstance().getFid());
				instanceOwner.setUserId(userId);
				instanceOwner.setNodeId(nodeId);
				instanceOwner.setIsfinished(false);
				// Owners start unfinished, unanswered, at node status -1 with answer type 1;
				// executeAction later sets the status to 1.
				instanceOwner.setNodeStatus(-1);
				instanceOwner.setHasAnswered(false);
				instanceOwner.setAnswerType(1);
				instanceOwners.add(instanceOwner);
				WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
				addition.setFid(UUID.randomUUID().toString());
				// The addition points at its owner through the owner's fid. Of its flags, only
				// isNotify is true, which marks the owner as a copy recipient and not an approver.
				addition.setOwnerId(instanceOwner.getFid());
				addition.setIsAuthorize(false);
				addition.setIsAttention(false);
				addition.setIsPassed(false);
				addition.setIsTransmit(false);
				addition.setIsRestart(false);
				addition.setIsNotify(true);
				instanceOwnerAdditions.add(addition);
			}
			// Owners are saved before the additions that reference their fids. An empty recipient
			// set passes two empty lists.
			proxy.saveInstanceOwners(instanceOwners);
			proxy.batchSaveObj(instanceOwnerAdditions);
		} catch (Exception e) {
			throw new WorkflowException("节点" + this.des + "保存错误", e);
		}
	}

	@Override
	public void forwardLink() {
		Set<String> preNodeIds = new HashSet<String>();
		// Predecessors that do action work are kept by id. A non-action predecessor is replaced by
		// its own forward predecessors, so a fork between them is looked through.
		for (String preNodeId : instancePreNodeIds) {
			WorkflowNode preNode = instance.getNode(preNodeId);
			if (preNode != null) {
				if (preNode.isActNode()) {
					preNodeIds.add(preNodeId);
				} else {// 获得前置节点的前置节点
					preNodeIds.addAll(preNode.getPreForwardNodes());
				}
			}
		}
	}

	/**
	 * @return 当前节点的下一个节点de id列表 这里为空，流程结束后不再有下一节点
	 */
	@Override
	public Collection<String> getNextForwardNodes() {
		// The end node has no successors and returns null rather than an empty collection, so
		// callers must check for null.
		return null;
	}

	/**
	 * @return 当前节点的上一个节点的 id 列表
	 */
	@Override
	public Collection<String> getPreForwardNodes() {
		// Returns the instance predecessor list field itself.
		return instancePreNodeIds;
	}

	@Override
	public NodeResult<List<WorkflowNode>> checkAction(final NodeParam param)
			throws Exception {
		// The end node has nothing to check: it always passes, with no node list attached.
		NodeResult nodeResult = new NodeResult();
		nodeResult.setExecStatus(true);
		return nodeResult;
	}

	/**
	 * 当前节点是否执行相关的业务
	 * 
	 * @return boolean 是 否
	 */
	@Override
	public boolean isActNode() {
		// Returning true lets neighbours such as ForkNode.getNextForwardNodes keep this node as a
		// forward target instead of walking past it.
		return true;
	}
	/**
	 * Records a type-1 node error saying no direct leader was found for the user. The user's name
	 * is read straight from HrCache, so the id must resolve there.
	 */
	private void addNodeError(String userId) {
		NodeError error = new NodeError();
		error.setErrorType(1);
		error.setInfo("未发现" + HrCache.getInstance().getUser(userId).getFname()
				+ "的直接领导");
		error.setNodeId(nodeId);
		this.nodeErrors.add(error);
	}
	@Override
	public void generateInstanceForModule(NodeParam param)
			throws WorkflowException, WorkflowNodeNoMemberException {
		HrProxy hrProxy = new HrProxy();
		// The initiator's direct leader is resolved from createrId and createrUnitId in the
		// parameters. If no leader is found, a node error is recorded and no exception is thrown.
		if (notifyInitorUpper) {
			String nodeUserId = null;
			// 所有者直接领导
			HrUser nodeUser = HrCache.getInstance().getUserLeader(
					param.getString("createrId"),
					param.getString("createrUnitId"), false);
			if (nodeUser != null) {
				nodeUserId = nodeUser.getFid();
				notifyUserIds.add(nodeUserId);
			}else{
				this.addNodeError(param.getString("createrId"));
			}
		}
		if(this.notifyInitorSelf){
			this.addNodeError(param.getString("createrId"));
		}
		if (notifyPreNodeUpper) {
			// Each instance predecessor is mapped to the node whose approvers count.
			for (String nodeId : instancePreNodeIds) {
				WorkflowNode preNode = null;
				try {
					WorkflowNode tempNode = instance.getNode(nodeId);
					// Single, multi and initiator nodes are used directly. Any other predecessor
					// is mapped by WorkflowUtils.getApprNode to an approval node id in the
					// instance.
					if (tempNode instanceof SingleWorkNode
							|| tempNode instanceof MultiWorkNode
							|| tempNode instanceof InitorNode) {
						preNode = tempNode;
					}else{
						preNode = instance.getNode(WorkflowUtils.getApprNode(
								instance, nodeId));
					}
				} catch (Exception e) {
					throw new WorkflowException(e);
				}
				if (preNode != null) {
					try {
						boolean preNodeIsInitNode = StringUtils.equals(
								preNode.getNodeId(), instance.getInitorNode()
										.getNodeId());
						// When the approval node is the initiator node, its approver is the
						// initiator, so the initiator's leader is used, as in the initiatorUpper
						// branch.
						if (preNodeIsInitNode) {
							HrUser initorLeader = HrCache.getInstance()
									.getUserLeader(
											param.getString("createrId"),
											param
													.getString("createrUnitId"),
											false);
							if (initorLeader == null) {
								this.addNodeError(param.getString("createrId"));
							} else {
								notifyUserIds.add(initorLeader.getFid());
							}
						} else {
							Set<String> preAuditUserIds = preNode
									.getAuditUserIds();
							log.debug("preNoe : " + preNode.getDes());
							if (preAuditUserIds.size() > 0) {
								// Leaders are looked up per unit membership. For example, an
								// approver belonging to two units can add two different leaders,
								// and each unit with no leader adds its own node error naming that
								// approver.
								for (String userId : preAuditUserIds) {
									List<HrUnitUser> hrUnitUsers=hrProxy.getHrUnitUserByUserId(userId);
									for(HrUnitUser hrUnitUser:hrUnitUsers){
										HrUser hrUser = HrCache.getInstance()
											.getUserLeader(hrUnitUser.getUserId(), hrUnitUser.getUnitId(), false);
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
								nodeErrors.add(error);
							}
						}
					} catch (Exception e) {
						// Lookup failures for approvers or leaders are wrapped in a
						// WorkflowException.
						throw new WorkflowException(e);
					}
				}
			}
		}
	}

	@Override
	public void parseModuleNode(Element element) throws WorkflowException {
		super.parseModuleNode(element);//处理名称
		// A blank name from the base parser defaults to the end-node label.
		if(StringUtils.isBlank(des)){
			des="结束节点";
		}
		Element desE = element.element("des");
		HrPositionProxy postProxy=new HrPositionProxy();//岗位
		HrRolerProxy roleProxy=new HrRolerProxy();//职务
		Element notifyUserElement = element.element("notifyUser");//抄送
		Map<String,String> notifyMap = new HashMap<String,String>();
		notifyMap = CommonNodeMethod.getNodeAuditType(notifyUserElement);
		// A null map means the node has no notify settings: all flags stay false and no recipients
		// are added.
		if(notifyMap==null){
			return ;
		}
		// Each flag becomes true unless its value equals "false", ignoring case. A missing key
		// gives null, which is not equal to "false", so an absent initorDecide still turns the
		// flag on.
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
		
		// An id list is used only if it is non-blank and not "false". StringUtils.split drops
		// empty tokens, so "p1,,p2" yields the two ids p1 and p2.
		if (StringUtils.isNotBlank(notifyMap.get("postIds"))&&!StringUtils.equalsIgnoreCase(notifyMap.get("postIds"), "false")) {
			this.notifySelectPost=true;
			notifyPostIds = StringUtils.split(notifyMap.get("postIds"), ",");
			// Positions are expanded into their current users while the module is parsed, so later
			// changes to who holds a position are not picked up.
			for (String pId : notifyPostIds) {
				List<HrUser> users = postProxy.getUserByPosition(pId);
				for (HrUser user : users) {
					this.notifyUserIds.add(user.getFid());
				}
			}
		}
		if (StringUtils.isNotBlank(notifyMap.get("userIds"))&&!StringUtils.equalsIgnoreCase(notifyMap.get("userIds"), "false")) {
			this.notifySelectUser=true;
			notifyUIds = StringUtils.split(notifyMap.get("userIds"), ",");
			for (String uId : notifyUIds) {
				// Blank ids left after splitting, such as whitespace-only tokens, are skipped.
				if(StringUtils.isNotBlank(uId)){
					notifyUserIds.add(uId);
				}
			}
		}
		if (StringUtils.isNotBlank(notifyMap.get("jobIds"))&& !StringUtils.equalsIgnoreCase(notifyMap.get("jobIds"), "false")) {
			this.notifySelectJob=true;
			notifyJobIds = StringUtils.split(notifyMap.get("jobIds"), ",");
			for (String jId : notifyJobIds) {
				try {
					// A failing job lookup propagates, as position lookups above do.
					List<HrUser> users = roleProxy.getHrUserByRoler(jId);
					for (HrUser user : users) {
						this.notifyUserIds.add(user.getFid());
					}
				} catch (Exception e) {
					throw new WorkflowException("根据职位添加人员时发生错误", e);
				}
			}
		}
	}
	@Override
	public String toInstanceXml() {
		// Writes the node id, the trimmed description in CDATA, and the predecessor ids. The
		// successor list is always empty.
		StringBuffer sb = new StringBuffer();
		sb.append("<node class=\"com.e3.workflow.node.EndNode\">");
		sb.append("<nodeId>").append(this.nodeId).append("</nodeId>");
		sb.append("<des><![CDATA[").append(
				StringUtils.trimToEmpty(this.des)).append("]]></des>");
		sb.append("<preNodeIds>");
		for (String preNodeId : instancePreNodeIds) {
			sb.append("<preNodeId>").append(preNodeId).append("</preNodeId>");
		}
		sb.append("</preNodeIds>");
		sb.append("<nextNodeIds>");
		sb.append("</nextNodeIds>");
		sb.append("</node>");
		return sb.toString();
	}
	@Override
	public void parseInstanceNode(Element element) throws WorkflowException {
		// Unlike parseModuleNode, flags here use Boolean.parseBoolean, so a missing attribute
		// gives false. For example, needAnswer absent → notifyNeedAnswer false.
		super.parseInstanceNode(element);
		HrPositionProxy postProxy=new HrPositionProxy();//岗位
		HrRolerProxy roleProxy=new HrRolerProxy();//职务
		Element notifyUserE = element.element("notifyUser");
		if (notifyUserE != null) {
			this.notifyNeedAnswer = Boolean.parseBoolean(notifyUserE
					.attributeValue("needAnswer"));
			this.notifyInitorUpper = Boolean.parseBoolean(notifyUserE
					.attributeValue("initorUpper"));
			this.notifyPreNodeUpper = Boolean.parseBoolean(notifyUserE
					.attributeValue("preNodeUpper"));
			Element notifyUsersE=notifyUserE.element("userIds");
			// When notifyUser is present, its userIds, postIds and jobIds children must also be
			// present, because their elements are read without a null check.
			List<Element> notifyUsersEList=notifyUsersE.elements("userId");
			for(Element userElement:notifyUsersEList){
				String userId=userElement.getText();
				if(StringUtils.isNotBlank(userId)){
					notifyUserIds.add(userId);
				}
			}
			Element notifyPostE=notifyUserE.element("postIds");
			List<Element> notifyPostEList=notifyPostE.elements("postId");
			try {
			    // Each position and job listed in the instance XML is expanded into its users and
			    // merged into the same recipient set as the explicit user ids.
			    for(Element postElement:notifyPostEList){
					String postId=postElement.getText();
					List<HrUser> users = postProxy
							.getUserByPosition(postId);
					for (HrUser user : users) {
						this.notifyUserIds.add(user.getFid());
					}
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职务添加人员时发生错误",e);
			}
			Element notifyJobE=notifyUserE.element("jobIds");
			List<Element> notifyJobEs=notifyJobE.elements("jobId");
			try {
				for(Element jobElement:notifyJobEs){
					String jobId=jobElement.getText();
					List<HrUser> users=roleProxy.getHrUserByRoler(jobId);
					for(HrUser user:users){
						this.notifyUserIds.add(user.getFid());
					}
				}
			} catch (Exception e) {
				throw new WorkflowException("根据职位添加人员时发生错误",e);
			}
		}
	}
	@Override
	public NodePreview previewAction(NodeParam param) throws Exception {
		// The end node offers no preview and returns null.
		return null;
	}

}
