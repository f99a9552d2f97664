package com.e3.model.workflow;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.model.t.T6FlowProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.WorkNodeParam;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

public class WorkflowAction extends DispatchAction{
	
	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	
	private static final Map nodeActionMap = new HashMap();
	
	public ActionForward workflowDeliver(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String wfId = request.getParameter("wfId");
		String deliverContent = request.getParameter("deliverContent");
		String userId = RequestUtil.getUserId(request);
		
		String toUserId = request.getParameter("toUserId");
		String ownerId = request.getParameter("ownerId");
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner deliverOwner = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			deliverOwner = proxy.getWfInstanceOwnerById(ownerId);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		deliverOwner.setWfId(wfId);
		deliverOwner.setUserId(toUserId);
		deliverOwner.setRecieveDate(new Date());
		deliverOwner.setNodeStatus(0);
		deliverOwner.setIsfinished(false);
		deliverOwner.setAnswerType(1);
	
		try {
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(),toUserId,null);
			WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
			if(apprLog != null) {
				WfInstanceNodeLog LastNodeApprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(),null,null);
				if(StringUtils.equals(apprLog.getGroupId(),LastNodeApprLog.getGroupId())) {
					nodeLog.setGroupId(UUID.randomUUID().toString());
				} else {
					nodeLog.setGroupId(LastNodeApprLog.getGroupId());
				}
			}
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(deliverOwner.getNodeId());
			nodeLog.setNodeAction(4);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(deliverContent);
			nodeLog.setOtherContent("转交给："+HrCache.getInstance().getUser(toUserId).getFname());
			proxy.saveObject(nodeLog);
			
			WfInstanceOwnerAddition deliverOwnerAddition = proxy.getWfInstanceOwnerAddition(deliverOwner.getFid());
			deliverOwnerAddition.setPassDate(new Date());
			deliverOwnerAddition.setPassMemo(deliverContent);
			deliverOwnerAddition.setPassUserId(userId);
			deliverOwnerAddition.setIsAttention(false);
			deliverOwnerAddition.setIsTransmit(false);
			deliverOwnerAddition.setIsPassed(true);
			deliverOwnerAddition.setIsRestart(false);
			deliverOwnerAddition.setIsAuthorize(false);
			proxy.deliverWorkflow(deliverOwner, deliverOwnerAddition);
			AttentionProxy attentionProxy = new AttentionProxy();
			String userName = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			userName = HrCache.getInstance().getUser(userId).getFname();
			String title = "流程：" + wfInstance.getFname();
			String memo = "";
			if(StringUtils.isBlank(deliverContent)) {
				memo = userName + "给您转交了一个流程，无转交意见";
			}else {
				memo = userName +"给您转交了一个流程，转交意见为："+CommonUtils.getHtmlToText(deliverContent);
			}
			String content = wfInstance.getContent();
			String url = "op=toWorkflowManager&ownerId="+deliverOwner.getFid()+"&tid="+toUserId;
			AttentionBase attentionBase = new AttentionBase();
			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			attentionBase.setUserid(deliverOwner.getUserId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setMemo(memo);
			attentionBase.setContent(deliverContent);
			attentionBase.setUrl(url);
			attentionBase.setMessagetype("1");
			attentionBase.setRelativeId(wfInstance.getFid());
			attentionProxy.sendAttention(attentionBase);
			OperateLogManager.addOperation(request, "转交工作流",true, 19);
			ResponseUtil.writeSuccess(response);
		}catch(Exception e) {
			OperateLogManager.addOperation(request, "转交工作流",false, 19);
    		e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	
	public ActionForward workflowNeedRestart(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String userId = RequestUtil.getUserId(request);
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		WfInstance wfInstance = null;
		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			wfInstance = proxy.getWfInstanceById(owner.getWfId());
			
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(-1);
			nodeLog.setAnswerContent(content);
			nodeLog.setAnswerDate(new Date());
			proxy.saveObject(nodeLog);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(false);
		param.setAnswerChief("退回重发");
		param.setAnswerContent(content);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());
		
		WorkflowEngineer engineer = null;
		WfInstanceNode node = null;
		try {
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			engineer = getEngineer(wfModule.getFstatus());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
			WorkflowNode  workflowNode= engineer.getWorkflowInstance().getNode(owner.getNodeId());
			NodeResult result = engineer.processNodeAction(workflowNode, node.getNodeStatus(), param);
			if(result.getExecStatus()) {
				//工作流表状态改为：退回重发
				wfInstance.setFstatus(6);
				proxy.updateObject(wfInstance);
				
				//update addition 
				WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
				ownerAddition.setIsRestart(true);
				ownerAddition.setRestartMemo(content);
				proxy.updateObject(ownerAddition);
				
				//发送站内信
				proxy.notifyUser(wfInstance, owner, userId);
				try {
					owner.setAnswerContent(content);
					proxy.answerAttention(wfInstance, owner, userId);
				}catch(Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				try {
					T6FlowProxy t6proxy = new T6FlowProxy();
					t6proxy.updateT6Order(wfInstance);
				}catch(Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				ResponseUtil.writeSuccess(response);
			}else {
				ResponseUtil.writeFailed(response);
			}
			OperateLogManager.addOperation(request, "退回工作流",true, 19);
		}catch(Exception e) {
			OperateLogManager.addOperation(request, "退回工作流",false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	public ActionForward seeAnswerNotify(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		String returnUrl = "error";
		String notifyId = request.getParameter("notifyId");
		
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.updateWfAnswerNotifyStatus(wfId,true);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		try {
			returnUrl = this.dispatchMethod(mapping,form,request,response,"seeWorkflow").getName();
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
		
	}
	public ActionForward seeNotifyWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		String returnUrl = "error";
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		ActionForward forward = this.seeWorkflow(mapping,form,request,response);
		if(!StringUtils.equalsIgnoreCase(returnUrl, forward.getName())) {
			try {
				WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
				owner.setIsfinished(true);
				proxy.updateWfInstanceOwner(owner);
				returnUrl = forward.getName();
			}catch(Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * @指定源地址的工作流实例内容
	 * @元素流程流转样式、基础附加数据、流程意见反馈、相关文件
	 */
	public ActionForward seeWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		String returnUrl = "error";
		
		String wfId = request.getParameter("wfId");
        WorkflowProxy proxy = new WorkflowProxy();
        UploadProxy uploadProxy = new UploadProxy();
        RelateFileProxy relateFileProxy = new RelateFileProxy();
        
        
        
		try {
		
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			
			
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			
			if(StringUtils.isBlank(wfInstance.getWfxml()))
				instance.parseXml(wfModule.getWfXml());
			else
				instance.parseXml(wfInstance.getWfxml());
			
			instance.setWfInstance(wfInstance);
			
			Map<String,List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String,List<WfInstanceOwnerFeedback>>();
			Map<String,List<FileBase>> onwerRelateFileMap = new HashMap<String,List<FileBase>>();
			Map<String,List<AccessoryBase>> onwerAccessoryMap = new HashMap<String,List<AccessoryBase>>();
			Map<String,WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			
			Map<String,WfInstanceNode> wfNodeMap = new HashMap<String,WfInstanceNode>();
			Iterator nodesIter = instance.getNodes().keySet().iterator();
			while(nodesIter.hasNext()) {
				String nodeId = (String)nodesIter.next();
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if(wfNode!=null){
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			int iheight=297;
			int iwidth=210;
			try {
				FormBase formBase = (FormBase)proxy.getObjectById(FormBase.class, wfInstance.getFormId());
				iheight = formBase.getPrintheight();
				iwidth = formBase.getPrintwidth();
			}catch(Exception e) {
				iheight = 297;
				iwidth = 210;
			}
			
			//查看流程过程
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId,null,"false",String.valueOf(1));
			if(nodeLogs == null || nodeLogs.size() == 0 || (ownerApprs != null && nodeLogs.size() <= ownerApprs.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			if(nodeLogs.size() >= 0) {
				Map<String,List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String,List<WfInstanceNodeLog>>();
				
				Collections.sort(nodeLogs, new Comparator<WfInstanceNodeLog>() {

					@Override
					public int compare(WfInstanceNodeLog o1, WfInstanceNodeLog o2) {
						if(o2.getAnswerDate()!=null&&o1.getAnswerDate()!=null) {
							return o1.getAnswerDate().compareTo(o2.getAnswerDate());
						}else {
							return 0;
						}
						
					}
					
				});
				orgaLogsInfo(nodeLogs,nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}
			WorkflowEngineer engineer = getEngineer(wfModule.getFstatus());
			if(wfModule.getFstatus().intValue() == Integer.parseInt("5")){
				returnUrl= "seeExWorkflow";
				String userId = RequestUtil.getUserId(request);
				WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId, userId);
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = "";
				if(wfInstanceOwner == null){
					auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				}else{
					auditSettleId = wfau.getNodeAuditSettleId(wfInstance,wfInstanceOwner.getNodeId());
				}
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("auditSettleId", auditSettleId);
			}else{
				returnUrl = "seeWorkflow";
			}
			
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy,
					onwerFeedbackMap, onwerRelateFileMap, onwerAccessoryMap, nodeLogs);
			
			engineer.setWorkflowInstance(instance);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("printHeight", iheight);
			request.setAttribute("printWidth", iwidth);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("workflowModule", instance);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("requestWfId", wfId);
		}catch(Exception e) {
    		e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	
	//流程走向
	public ActionForward createFlowHtml(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
	
		String wfId = request.getParameter("wfId");
		String nodeId = request.getParameter("nodeId");
		boolean isStartSend = Boolean.valueOf(request.getParameter("isStartSend"));
		WorkflowProxy proxy = new WorkflowProxy();

		WorkflowEngineer engineer = null;
		WfInstance wfInstance = null;
		WfModule wfModule = null;
		String flowHtml = "";
		
		try {
			if(isStartSend) {
				wfModule = proxy.getWfModuleById(wfId);
				Document moduleXml = DocumentHelper.parseText(wfModule.getWfXml());
				WorkflowModule module = new WorkflowModule();
				
				module.parseXml(moduleXml);
				engineer = this.getEngineer(wfModule.getFstatus());
				if(wfModule.getFstatus().intValue() == Integer.parseInt("5")){
					
					NodeParam param = new WorkNodeParam();
					String userId = RequestUtil.getUserId(request);
					param.setValue("createrId", userId);
					HrProxy hrProxy = new HrProxy();
					List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
					param.setValue("createrUnitId", unitUsers.get(0).getUnitId());
					engineer.parseModultToInstance(module);
					engineer.generate(param);
				}else{
					engineer.parseModultToInstance(module);
				}
				
				flowHtml = createFlowHtmlData(engineer,engineer.getWorkflowInstance().getInitorNode().getNodeId(),true);
			}else {
				wfInstance = proxy.getWfInstanceById(wfId);
				wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				WorkflowInstance instance = new WorkflowInstance();
				
				instance.parseXml(wfInstance.getWfxml());
				instance.setWfInstance(wfInstance);
				engineer = this.getEngineer(wfModule.getFstatus());
				engineer.setWorkflowInstance(instance);
				flowHtml = createFlowHtmlData(engineer,nodeId,false);
			}
			ResponseUtil.write(response,flowHtml);
		}catch(Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	
}
