package com.e3.model.workflow;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.OptionalNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	private static final Map nodeActionMap = new HashMap();

	public ActionForward getAssignNodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String type = request.getParameter("type");
		String nodeId = request.getParameter("nodeId");
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowEngineer engineer = this.getEngineer(wfModule.getFstatus());
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfXmlDoc);
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			Map<String,String> map = new HashMap<String, String>();
			String nodeIds = ""; 
			if(StringUtils.equals("assign", type)){
				map = getAllNextNodeIds(engineer,engineer.getWorkflowInstance().getNode(nodeId));
			}
			else{
				map = getAllPreNodeIds(engineer,engineer.getWorkflowInstance().getNode(nodeId),null);
			}
			nodeIds = nodeToJson(map) ;
			ResponseUtil.write(response,nodeIds);
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	private static Map<String,String> filterNodes(Map<String,String> nodeMap,String currNodeName){
		int maxStart = 0; 
		for(int i =0;i<currNodeName.length()&&StringUtils.equals(StringUtils.substring(currNodeName, currNodeName.length()-i-1, currNodeName.length()-i),"*");i++){
			maxStart++;
		}
		Map<String,String> tempMap = new HashMap<String,String>();
		Map<String,String> map = new HashMap<String,String>();
		Iterator nodeIds = nodeMap.keySet().iterator();
		List<String> nodes=new ArrayList<String>();
		StringBuffer endSuff= new StringBuffer();
		if(maxStart==0){
			boolean isStartNode = false;
			String initorId ="";
			while(nodeIds.hasNext()){
				String key =(String)nodeIds.next();
				String nodeName = nodeMap.get(key);
				tempMap.put(key, nodeName);
				nodes.add(nodeName);
				if(StringUtils.endsWith(nodeName, "*")){
					isStartNode = true;
				}
				if(StringUtils.equals("发起节点", nodeName)){
					initorId = key;
				}
			}
			if(isStartNode){
				nodes.remove("发起节点");
				tempMap.remove(initorId);
			}
		}
		else{
			for(int i= 0;i<maxStart;i++){
				endSuff.append("*");
			}
			while(nodeIds.hasNext()){
				String key =(String)nodeIds.next();
				String nodeName = nodeMap.get(key);
				if(StringUtils.endsWith(nodeName, endSuff.toString())){
					tempMap.put(key, nodeName);
					nodes.add(nodeName);
				}
			}
		}
		Iterator newNodeIds = tempMap.keySet().iterator();
		while(newNodeIds.hasNext()){
			String key = (String) newNodeIds.next();
			String nodeName = tempMap.get(key);
			boolean isEndNode = true;
			for(String sonNodeName:nodes){
				if(StringUtils.equals(nodeName, sonNodeName)){
					continue;
				}
				else if(StringUtils.contains(sonNodeName, nodeName)){
					isEndNode = false;
				}
			}
			if(isEndNode){
				map.put(key, nodeName);
			}
		}
		return map;
	}

	public ActionForward toWorkflowManager(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		returnUrl = null;
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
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
			if (StringUtils.isBlank(wfInstance.getWfxml())) {
				instance.parseXml(wfModule.getWfXml());
			} else {
				instance.parseXml(wfInstance.getWfxml());
			}
	        instance.setWfInstance(wfInstance);
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerByUser(ownerId);
			WfInstanceOwnerAddition currOwnerAddition = proxy.getWfInstanceOwnerAddition(currOwner.getFid());
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			for (String nodeId : instance.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			WorkflowNode workNode = instance.getNode(currOwner.getNodeId());
			if (workNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof OptionalNode) {
				// optional nodes carry no action function
			} else if (workNode instanceof WorkNode) {
				WorkNode node = (WorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionFunction())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			}
			if (currOwnerAddition != null && currOwnerAddition.getIsNotify() != null
					&& currOwnerAddition.getIsNotify()) {
				request.setAttribute("isNotify", true);
			} else {
				request.setAttribute("isNotify", false);
			}
			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			if (wNode instanceof SingleWorkNode) {
				if (((SingleWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof MultiWorkNode) {
				if (((MultiWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof OptionalNode) {
				// optional nodes are never marked as passed
			} else if (wNode instanceof WorkNode) {
				if (((WorkNode) instance.getNode(currOwner.getNodeId()))
						.getWorkPassed()) {
					request.setAttribute("isWorkPassed", "true");
				}
			}
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId,null,"false", String.valueOf(1));
			if(nodeLogs==null ||nodeLogs.size()==0||(ownerApprs!=null &&nodeLogs.size()<=ownerApprs.size())){
				this.transformOwners(ownerApprs, nodeLogs);
			}
			if(nodeLogs.size()>=0){
				Map<String,List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				try{
				Collections.sort(nodeLogs,new Comparator<WfInstanceNodeLog>() {
					@Override
					public int compare(WfInstanceNodeLog o1, WfInstanceNodeLog o2) {
						return o1.getAnswerDate().compareTo(o2.getAnswerDate());
					}
					});
				}catch(Exception ex){
					ex.printStackTrace(LogUtil.getErrorStream(log));
				}
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap",nodeLogMap);
			}
			if(wfModule.getFstatus()==Integer.parseInt("5")){
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				Map<String,String> auditNodeMap = wfau.getNodeAudit(wfInstance,currOwner.getNodeId());
				String auditSettleId = (String)auditNodeMap.get("auditSettleId");
				request.setAttribute("auditNodeMap", auditNodeMap);
				request.setAttribute("auditSettleId", auditSettleId);
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());
				WorkflowNode flowNode = instance.getNode(currOwner.getNodeId());
				if (flowNode instanceof MultiWorkNode) {
					MultiWorkNode mwn = (MultiWorkNode) flowNode;
					request.setAttribute("onSign", mwn.isOneSign());
				} else {
					request.setAttribute("onSign", true);
				}
				returnUrl = "toExWorkflowManager";
			}
			else{
				returnUrl = "toWorkflowManager";
			}
			
			this.orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy, onwerFeedbackMap,
					onwerRelateFileMap, onwerAccessoryMap, nodeLogs);
			request.setAttribute("wfLogId", UUID.randomUUID().toString());
			request.setAttribute("requestWfId", wfId);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("instance", instance);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfAnswerList", wfAnswerList);
			request.setAttribute("currOwner", currOwner);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	private void orgaLogsInfo(List<WfInstanceNodeLog> nodeLogs, Map<String, List<WfInstanceNodeLog>> nodeLogMap) {
		for(WfInstanceNodeLog wfNodeLog:nodeLogs){
			String key = "";
			if(StringUtils.isBlank(wfNodeLog.getGroupId())){
				key =  wfNodeLog.getNodeId();
			}
			else{
				key =  wfNodeLog.getGroupId();
			}
			List<WfInstanceNodeLog> tempNodeLogs=null;
			if(!nodeLogMap.isEmpty()&&nodeLogMap.get(key)!=null){
				tempNodeLogs = nodeLogMap.get(key);
				tempNodeLogs.add(wfNodeLog);
			}
			else{
				tempNodeLogs = new ArrayList<WfInstanceNodeLog>();
				tempNodeLogs.add(wfNodeLog);
				nodeLogMap.put(key, tempNodeLogs);
			}
		}
	}

	private void orgAdvanceOtherContent(WorkflowProxy proxy,
			UploadProxy uploadProxy, RelateFileProxy relateFileProxy,
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap,
			Map<String, List<AccessoryBase>> onwerAccessoryMap,
			List<WfInstanceNodeLog> nodeLogs) throws Exception {
		for (WfInstanceNodeLog nodeLog : nodeLogs) {
				List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(nodeLog.getFid());
				if (feedbackList != null && feedbackList.size() > 0) {
					onwerFeedbackMap.put(nodeLog.getFid(), feedbackList);
				}
				List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(nodeLog.getFid());
				onwerAccessoryMap.put(nodeLog.getFid(), onwerAccessoryList);
				List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(nodeLog.getFid());
				onwerRelateFileMap.put(nodeLog.getFid(), onwerRelateFileList);
		}
	}
	
	private void orgOtherContent(WorkflowProxy proxy,
			UploadProxy uploadProxy, RelateFileProxy relateFileProxy,
			WfInstanceOwner currOwner,
			WfInstanceOwnerAddition currOwnerAddition,
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap,
			Map<String, List<AccessoryBase>> onwerAccessoryMap,
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap,
			List<WfInstanceOwner> ownerList) throws Exception {
		for (WfInstanceOwner wfOwner : ownerList) {
				WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(wfOwner.getFid());
				if (ownerAddition == null) {
					continue;
				}
				if (currOwner != null&&StringUtils.equalsIgnoreCase(currOwner.getFid(),ownerAddition.getOwnerId())) {
					ownerAdditionMap.put(wfOwner.getFid(), currOwnerAddition);
				} else {
					ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
					List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(wfOwner.getFid());
					if (feedbackList != null && feedbackList.size() > 0) {
						onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
					}
					List<AccessoryBase> onwerAccessoryList = uploadProxy
							.getAccessorys(wfOwner.getFid());
					onwerAccessoryMap.put(wfOwner.getFid(), onwerAccessoryList);
					List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(wfOwner.getFid());
					onwerRelateFileMap.put(wfOwner.getFid(), onwerRelateFileList);
				}
		}
	}

	private void transformOwners(List<WfInstanceOwner> ownerApprs,
			List<WfInstanceNodeLog> nodeLogs) {
		
		if(nodeLogs==null){
			nodeLogs = new ArrayList<WfInstanceNodeLog>();
		}
		if(ownerApprs!=null&&ownerApprs.size()>0){
			for(WfInstanceOwner owner:ownerApprs){
				boolean isExist =false;
				if(nodeLogs!=null){
					for(WfInstanceNodeLog nodeLog:nodeLogs){
						if(StringUtils.equals(nodeLog.getNodeId(), owner.getNodeId())
								&&StringUtils.equals(nodeLog.getUserId(), owner.getUserId())){
							isExist = true;
							break;
						}
					}
				}
				if(!isExist){
					WfInstanceNodeLog nodeLog = transformOwner(owner);
					nodeLogs.add(nodeLog);
				}
			}
		}
	}

	private WfInstanceNodeLog transformOwner(WfInstanceOwner owner) {
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		nodeLog.setFid(owner.getFid());
		nodeLog.setAnswerContent(owner.getAnswerContent());
		nodeLog.setAnswerDate(owner.getAnswerDate());
		if(StringUtils.equals("退回重发", StringUtils.trim(owner.getAnswerBrief()))){
			nodeLog.setNodeAction(-1);
		}
		else if (owner.getIsAgree()) {
            nodeLog.setNodeAction(0);
        } else {
        	nodeLog.setNodeAction(5);
        }
		nodeLog.setNodeId(owner.getNodeId());
		nodeLog.setUserId(owner.getUserId());
		nodeLog.setWfId(owner.getWfId());
		return nodeLog;
	}

}
