package com.e3.model.workflow;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	public ActionForward workflowForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = RequestUtil.getUserId(request);
		String nodeId = request.getParameter("nodeId");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WorkflowNode node = null;
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(owner.getNodeId());
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(forwardContext);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		StringBuffer userNames = new StringBuffer();
		for (String toUserIdStr : StringUtils.split(toUserId, ",")) {
			if (!StringUtils.equals(toUserIdStr, userId)) {
				if (StringUtils.isNotBlank(userNames.toString())) {
					userNames.append(",");
				}
				userNames.append(HrCache.getInstance().getUser(toUserIdStr)
						.getFname());
				WfInstanceOwner forwardOwner = new WfInstanceOwner();
				forwardOwner.setFid(UUID.randomUUID().toString());
				forwardOwner.setWfId(wfId);
				forwardOwner.setUserId(toUserIdStr);
				forwardOwner.setRecieveDate(new Date());
				forwardOwner.setNodeStatus(0);
				forwardOwner.setNodeId(nodeId);
				forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(new Date(),
						((WorkNode) node).getAnswerDate()));
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);
				WfInstanceOwnerAddition forwardOwnerAddition = new WfInstanceOwnerAddition();
				forwardOwnerAddition.setFid(UUID.randomUUID().toString());
				forwardOwnerAddition.setOwnerId(forwardOwner.getFid());
				forwardOwnerAddition.setTransmitDate(new Date());
				forwardOwnerAddition.setTransmitMemo(forwardContext);
				forwardOwnerAddition.setTransmitUserId(userId);
				forwardOwnerAddition.setIsTransmit(true);
				forwardOwnerAddition.setIsAttention(false);
				forwardOwnerAddition.setIsPassed(false);
				forwardOwnerAddition.setIsRestart(false);
				forwardOwnerAddition.setIsAuthorize(false);
				ownerList.add(forwardOwner);
				ownerAdditionList.add(forwardOwnerAddition);
			}
		}
		try {
			if (StringUtils.isNotBlank(userNames.toString())) {
				nodeLog.setOtherContent("转发给：" + userNames.toString());
			}
			proxy.saveObject(nodeLog);
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					memo = userName + "给您转发了一个流程，转发意见为："
							+ CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				String url = "op=toWorkflowManager&ownerId="
						+ forwardOwner.getFid() + "&tid=" + toUserId;
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(content);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			processWfAuthorize(nodeId);
			OperateLogManager.addOperation(request, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	private static void processWfAuthorize(String nodeId) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> owners = proxy
				.getWfInstanceOwnerByNodeId(nodeId);
		for (WfInstanceOwner owner : owners) {
			String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
			if (StringUtils.isEmpty(authorUser)) {
				continue;
			}
			WfInstanceOwnerAddition ownerAddtion = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			if (StringUtils.isNotBlank(ownerAddtion.getAuthorize())) {
				continue;
			}
			ownerAddtion.setAuthorize(owner.getUserId());
			ownerAddtion.setAuthorizeUserId(authorUser);
			ownerAddtion.setIsAuthorize(true);
			proxy.updateObject(ownerAddtion);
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
	}

	public ActionForward exWorkflowForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = RequestUtil.getUserId(request);
		String nodeId = request.getParameter("nodeId");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WorkflowNode node = null;
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(owner.getNodeId());
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(forwardContext);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		StringBuffer userNames = new StringBuffer();
		for (String toUserIdStr : StringUtils.split(toUserId, ",")) {
			if (!StringUtils.equals(toUserIdStr, userId)) {
				if (StringUtils.isNotBlank(userNames.toString())) {
					userNames.append(",");
				}
				userNames.append(HrCache.getInstance().getUser(toUserIdStr)
						.getFname());
				WfInstanceOwner forwardOwner = new WfInstanceOwner();
				forwardOwner.setFid(UUID.randomUUID().toString());
				forwardOwner.setWfId(wfId);
				forwardOwner.setUserId(toUserIdStr);
				forwardOwner.setRecieveDate(new Date());
				forwardOwner.setNodeStatus(0);
				forwardOwner.setNodeId(nodeId);
				if (node instanceof SingleWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(
							new Date(), ((SingleWorkNode) node).getTimelimit()));
				} else if (node instanceof MultiWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(
							new Date(), ((MultiWorkNode) node).getTimelimit()));
				}
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);
				WfInstanceOwnerAddition forwardOwnerAddition = new WfInstanceOwnerAddition();
				forwardOwnerAddition.setFid(UUID.randomUUID().toString());
				forwardOwnerAddition.setOwnerId(forwardOwner.getFid());
				forwardOwnerAddition.setTransmitDate(new Date());
				forwardOwnerAddition.setTransmitMemo(forwardContext);
				forwardOwnerAddition.setTransmitUserId(userId);
				forwardOwnerAddition.setIsTransmit(true);
				forwardOwnerAddition.setIsAttention(false);
				forwardOwnerAddition.setIsPassed(false);
				forwardOwnerAddition.setIsRestart(false);
				forwardOwnerAddition.setIsAuthorize(false);
				ownerList.add(forwardOwner);
				ownerAdditionList.add(forwardOwnerAddition);
			}
		}
		try {
			if (StringUtils.isNotBlank(userNames.toString())) {
				nodeLog.setOtherContent("转发给：" + userNames.toString());
			}
			proxy.saveObject(nodeLog);
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					memo = userName + "给您转发了一个流程，转发意见为："
							+ CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				String url = "op=toWorkflowManager&ownerId="
						+ forwardOwner.getFid() + "&tid=" + toUserId;
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(content);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(request, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward workflowMailForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String mailForwardContent = request.getParameter("mailForwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		String[] toUserIds = StringUtils.split(toUserId, ",");
		try {
			proxy.mailForwardWorkflow(wfInstance, mailForwardContent, userId,
					toUserIds);
			OperateLogManager.addOperation(request, "邮件转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "邮件转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

}
