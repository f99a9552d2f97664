package com.e3.model.workflow;

import com.e3.dynaform.DynaForm;
import com.e3.dynaform.mini.MiniDynaFormHandler;
import com.e3.manager.OperateLogManager;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.WorkNode;
import com.e3.workflow.node.WorkNodeParam;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class WorkflowAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	/**
	 * 退回工作流：重置节点处理人的答复状态并记录退回日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward returnWorkflowAnswer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String nodeId = request.getParameter("nodeId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<WfInstanceOwner> owners = proxy.getAllWfInstanceOwners(wfId,
					nodeId, null, null);
			for (WfInstanceOwner owner : owners) {
				owner.setAnswerContent("");
				owner.setAnswerBrief("");
				owner.setAnswerDate(null);
				owner.setHasAnswered(false);
				owner.setIsAgree(false);
				owner.setIsfinished(false);
				owner.setNodeStatus(-1);
				owner.setRecieveDate(null);
			}
			proxy.updateWfInstanceOwnerStatus(new ArrayList(owners), null);
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(nodeId,
					userId, null);
			WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
			if (apprLog != null) {
				WfInstanceNodeLog LastNodeApprLog = proxy
						.getLastReplayRecord(nodeId, null, null);
				if (StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog
						.getGroupId())) {
					wfApprovalLog.setGroupId(UUID.randomUUID().toString());
				} else {
					wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
				}
			}
			if (StringUtils.isBlank(wfLogId)) {
				wfLogId = UUID.randomUUID().toString();
			}
			wfApprovalLog.setFid(wfLogId);
			wfApprovalLog.setAnswerContent(answerContent);
			wfApprovalLog.setAnswerDate(new Date());
			wfApprovalLog.setNodeAction(2);
			wfApprovalLog.setNodeId(nodeId);
			wfApprovalLog.setUserId(userId);
			wfApprovalLog.setWfId(wfId);
			proxy.saveObject(wfApprovalLog);
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];
					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(wfLogId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				proxy.batchSaveObj(relateList);
			}
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			MiniDynaFormHandler handler = new MiniDynaFormHandler();
			DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy
					.getWfModuleById(wfInstance.getModuleId()).getPage());
			Map<String, String> formValues = WorkflowUtils
					.parseFormContent(wfInstance.getContent());
			Set<String> fieldNames = formValues.keySet();
			for (String fieldName : fieldNames) {
				dynaForm.setString(fieldName, formValues.get(fieldName));
			}
			proxy.saveReportTable(dynaForm);
			OperateLogManager.addOperation(request, "退回工作流", true, 19);
			ResponseUtil.writeSuccess(response);
			return null;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "退回工作流", false, 19);
			ResponseUtil.writeFailed(response);
		}
		return null;

	}

	/**
	 * 工作流程处理方法
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward workflowAnswer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String answerChief = request.getParameter("answerChief");
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		boolean isAgree = Boolean.parseBoolean(request.getParameter("isAgree"));
		String ownerId = request.getParameter("ownerId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		String content = request.getParameter("content");
		String assignType = request.getParameter("assignType");
		boolean isWrite = Boolean.parseBoolean(request.getParameter("isWrite"));
		boolean isAttention = Boolean.parseBoolean(request
				.getParameter("isAttention"));
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner owner = null;
		WfInstance orgWfInstance = null;
		WfInstanceOwner orgOwner = null;
		WfInstanceOwnerAddition orgOwnerAddition = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			orgWfInstance = proxy.getWfInstanceById(wfId);
			owner = proxy.getWfInstanceOwnerById(ownerId);
			orgOwner = proxy.getWfInstanceOwnerById(ownerId);
			WfInstanceOwnerAddition ownerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			orgOwnerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			if (isAttention) {
				ownerAddition.setIsAttention(isAttention);
				proxy.updateObject(ownerAddition);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(isAgree);
		param.setAnswerChief(answerChief);
		param.setAnswerContent(answerContent);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());
		WorkflowEngineer engineer = null;
		WfInstanceNode node = null;
		int moduleType = 1;
		try {
			String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
			moduleType = proxy.getWfModuleById(moduleId).getFstatus();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			new WorkflowModule();
			WorkflowInstance instance = new WorkflowInstance();
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			instance.parseXml(wfXmlDoc);
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				String[] nodeUserDeses = nodeAuditUserDes.split(";");
				for (String nodeUserDes : nodeUserDeses) {
					String nodeId = StringUtils.substringBefore(nodeUserDes,
							":");
					if (moduleType != Integer.parseInt("5")) {
						WorkNode workNode = (WorkNode) instance
								.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (workNode != null) {
							for (String _userId : userIds) {
								workNode.getAuditUserIds().add(_userId);
							}
						}
					} else {
						WorkflowNode wfNode = instance.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (wfNode != null) {
							for (String _userId : userIds) {
								wfNode.getAuditUserIds().add(_userId);
							}
						}
					}
				}
			}
			engineer = getEngineer(moduleType);
			if (moduleType == Integer.parseInt("5")) {
				if (StringUtils.isNotBlank(content) && isWrite) {
					wfInstance.setContent(content);
					proxy.updateWfInstance(wfInstance);
				}
			}
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				engineer.save(null);
			}
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(
				owner.getNodeId());
		NodeResult result = null;
		try {
			result = engineer.processNodeAction(workflowNode, node
					.getNodeStatus(), param);
			OperateLogManager.addOperation(request, "回复工作流", true, 19);
		} catch (Exception e) {
			proxy.updateObject(orgOwner);
			proxy.updateObject(orgOwnerAddition);
			proxy.updateObject(orgWfInstance);
			proxy.updateObject(node);
			OperateLogManager.addOperation(request, "回复工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
			return null;
		}
		if (result.getExecStatus()) {
			try {
				proxy.notifyUser(wfInstance, owner, userId);
				owner.setAnswerContent(answerContent);
				proxy.sendAttention(wfInstance, userId, owner.getNodeId());
				proxy.answerAttention(wfInstance, owner, userId);
				WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(owner
						.getNodeId(), userId, null);
				WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
				if (apprLog != null) {
					WfInstanceNodeLog LastNodeApprLog = proxy
							.getLastReplayRecord(owner.getNodeId(), null, null);
					if (StringUtils.equals(apprLog.getGroupId(),
							LastNodeApprLog.getGroupId())) {
						wfApprovalLog.setGroupId(UUID.randomUUID().toString());
					} else {
						wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
					}
				}
				wfApprovalLog.setFid(wfLogId);
				wfApprovalLog.setAnswerContent(answerContent);
				wfApprovalLog.setAnswerDate(new Date());
				if (StringUtils.equals(assignType, "assign")) {
					wfApprovalLog.setNodeAction(1);
				} else if (isAgree) {
					wfApprovalLog.setNodeAction(0);
				} else {
					wfApprovalLog.setNodeAction(5);
				}
				wfApprovalLog.setNodeId(owner.getNodeId());
				wfApprovalLog.setUserId(userId);
				wfApprovalLog.setWfId(wfId);
				proxy.saveObject(wfApprovalLog);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			String relateFileId = "";
			if (StringUtils.isNotBlank(wfLogId)) {
				relateFileId = wfLogId;
			} else {
				relateFileId = ownerId;
			}
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];
					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(relateFileId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				try {
					proxy.batchSaveObj(relateList);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			if (isWrite) {
				MiniDynaFormHandler handler = new MiniDynaFormHandler();
				try {
					DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy
							.getWfModuleById(wfInstance.getModuleId()).getPage());
					Map<String, String> formValues = WorkflowUtils
							.parseFormContent(wfInstance.getContent());
					Set<String> fieldNames = formValues.keySet();
					for (String fieldName : fieldNames) {
						try {
							dynaForm.setString(fieldName, formValues
									.get(fieldName));
						} catch (Exception e) {
						}
					}
					proxy.saveReportTable(dynaForm);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}

		return null;
	}
}
