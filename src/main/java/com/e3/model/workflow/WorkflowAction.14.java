package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.console.pubsub.ServerUtil;
import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ConfigParam;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.ReportBase;
import com.e3.orm.e3.ReportField;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.WorkflowInstance;
import java.util.ArrayList;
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

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	

	private static final Map nodeActionMap = new HashMap();

	


	public ActionForward toWorkflowReportList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<ReportBase> reportBaseList = proxy.searchReportBase(userId);
			request.setAttribute("reportBaseList", reportBaseList);
			returnUrl = "toWorkflowReportList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward showWorkflowReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "showWorkflowReport";
		String reportId = request.getParameter("reportId");
		String sendUser = request.getParameter("sendUser");
		String sendUnit = request.getParameter("sendUnit");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		// default range: the last 30 days
		if (endDate == null || "".equals(endDate)) {
			Date d = new Date();
			endDate = ServerUtil.format(d, "yyyy-MM-dd");
			d.setDate(d.getDate() - 30);
			startDate = ServerUtil.format(d, "yyyy-MM-dd");
		}
		
		Sort sort = new Sort(request);
		
		if (!StringUtils.isNotBlank(sortName) || !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("创建时间");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		
		
		
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<ReportField> fields = proxy.getReportField(reportId);
			
			List<DynaBean> reportBeanList = proxy.searchWorkflowReport(reportId,
					sendUser, sendUnit, startDate, endDate,sort);
			
			// 生成汇总
			
			Map<String, Object> totalMap = new HashMap<String, Object>();
			
			for (ReportField field : fields) {
				if (field.getSumType() == 0)
					continue;
				
				Object value = proxy.totalData(field, reportBeanList);
				totalMap.put(field.getFieldName(), value);
			}
			
			request.setAttribute("totalMap", totalMap);
			
			request.setAttribute("fields", fields);
			request.setAttribute("reportBeanList", reportBeanList);
			returnUrl = "showWorkflowReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward workflowOwnerFeedback(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		WfInstanceOwnerFeedback feedback = new WfInstanceOwnerFeedback();
		feedback.setFid(UUID.randomUUID().toString());
		feedback.setCreateDate(new Date());
		feedback.setFeedbackContent(content);
		feedback.setUserId(userId);
		feedback.setOwnerId(ownerId);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.saveObject(feedback);
			OperateLogManager.addOperation(request, "反馈工作流审批结果意见", true,
					19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "反馈工作流审批结果意见", false,
					19);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward loadDigtalSignatures(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			ConfigParamProxy configproxy = new ConfigParamProxy();
			ConfigParam configParam = configproxy.getConfigParamByFtype("workflowsign");
			if(configParam==null || !new Boolean(configParam.getfValue())){
				ResponseUtil.writeFailed(response);
				return null;
			}
			List<WfInstanceNodeLog> nodeLogs = proxy
					.getAllWfInstanceNodeLog(wfId);
			List<WfInstanceOwner> ownerApprs = proxy
					.getAllWfInstanceOwners(
							wfId,
							null,
							"false",
							String
									.valueOf(1));
			if (nodeLogs == null
					|| nodeLogs.size() == 0
					|| (ownerApprs != null && nodeLogs.size() < ownerApprs
							.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			
			if (nodeLogs.size()>= 0) {
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				
				
				// 排序
				Collections.sort(nodeLogs, new Comparator<WfInstanceNodeLog>() {
					@Override
					public int compare(WfInstanceNodeLog o1,
							WfInstanceNodeLog o2) {
						return o1.getAnswerDate().compareTo(o2.getAnswerDate());
					}
				});
				
				
				
				
				orgaLogsInfo(nodeLogs, nodeLogMap);
				
				Iterator iterator = nodeLogMap.keySet().iterator();
				List<String> userIds = new ArrayList<String>();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					List<WfInstanceNodeLog> listNodeLogs = nodeLogMap.get(key);
					for (WfInstanceNodeLog nodeLog : listNodeLogs) {
						if (nodeLog.getNodeAction() == 0) {
							userIds.add(nodeLog.getUserId()+"_agree");
						} else if (nodeLog.getNodeAction() == 5) {
							userIds.add(nodeLog.getUserId()+"_notagree");
						} 
					} 
				}
				WorkflowActionUtil wfUtil = new WorkflowActionUtil();
				String digtal = wfUtil.getSignList(userIds);
				ResponseUtil.write(response, digtal); 
			}else {
				ResponseUtil
				.write(response, "");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward searchOwnerFeedback(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwnerFeedback> feedbackList = null;
		try {
			feedbackList = proxy.searchOwnerFeedback(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		TableValue table = new TableValue();
		table.setDatasetName("feedbackList");
		table.setTableDatas(feedbackList);
		JsonResult jr = new JsonResult();
		jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
		jr.addFormatValue("userId", "username");
		jr.addTableValue(table);
		try {
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	public ActionForward searchWfInstanceOwnerAddition(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String ownerId = request.getParameter("ownerId");
		RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwnerAddition ownerAddition = null;
		try {
			ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		BeanWrapper BeanWrapper1 = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"isTransmit", "isPassed", "isAuthorize", "transmitUser",
				"passUser", "authorizeUser", "authorize", "transmitMemo",
				"passMemo" });
		Bean bean = null;
		try {
			bean = BeanWrapper1.getBean("ownerAddition");
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		bean.setString("isTransmit", String.valueOf(ownerAddition
				.getIsTransmit()));
		if (ownerAddition.getIsTransmit()) {
			bean.setString("transmitUser", HrCache.getInstance().getUser(
					ownerAddition.getTransmitUserId()).getFname());
		}
		bean
				.setString("isPassed", String
						.valueOf(ownerAddition.getIsPassed()));
		if (ownerAddition.getIsPassed()) {
			bean.setString("passUser", HrCache.getInstance().getUser(
					ownerAddition.getPassUserId()).getFname());
		}
		bean.setString("isAuthorize", String.valueOf(ownerAddition
				.getIsAuthorize()));
		if (StringUtils.isNotBlank(ownerAddition.getAuthorizeUserId())) {
			bean.setString("authorizeUser",
					HrCache.getInstance().getUser(
							ownerAddition.getAuthorizeUserId()).getFname());
		}
		if (StringUtils.isNotBlank(ownerAddition.getAuthorize())) {
			bean.setString("authorize", HrCache.getInstance().getUser(
					ownerAddition.getAuthorize()).getFname());
		}
		bean.setString("transmitMemo", ownerAddition.getTransmitMemo());
		bean.setString("passMemo", ownerAddition.getPassMemo());
		List<Bean> ownerAdditionList = new ArrayList<Bean>();
		ownerAdditionList.add(bean);
		TableValue table = new TableValue();
		table.setDatasetName("ownerAddition");
		table.setTableDatas(ownerAdditionList);
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		try {
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}

		return null;
	}

	public ActionForward showSelectfileBox(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "showSelectfileBox";
		return mapping.findForward(returnUrl);
	}

	public ActionForward isExistReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String reportId = request.getParameter("reportId");
		try {
			WorkflowProxy wfp = new WorkflowProxy();
			ReportBase reportBase = (ReportBase) wfp.getObjectById(
					ReportBase.class, reportId);
			if(reportBase==null){
				ResponseUtil.write(response, "noExist");
			}else{
				ResponseUtil.writeSuccess(response);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward printForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");
		String printItems = request.getParameter("printItems");
		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		
		try {
			// 获得实例基础
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			
			
			for(String nodeId:instance.getNodes().keySet()){
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if(wfNode != null){
					wfNodeMap.put(nodeId ,wfNode);
				}
			}
			
			
			
			
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			List<WfInstanceOwner> ownerApprs = proxy
					.getAllWfInstanceOwners(
							wfId,
							null,
							"false",
							String
									.valueOf(1));
			if (nodeLogs == null
					|| nodeLogs.size() == 0
					|| (ownerApprs != null && nodeLogs.size() <= ownerApprs
							.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			
			if(nodeLogs.size()>= 0){
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>> ();
				
				
				// 排序
				Collections.sort(nodeLogs, new Comparator<WfInstanceNodeLog>() {
					@Override
					public int compare(WfInstanceNodeLog o1,
							WfInstanceNodeLog o2) {
						return o1.getAnswerDate().compareTo(o2.getAnswerDate());
					}
				});
				
				
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}
			

			
			if(wfModule.getFstatus().intValue()!=Integer.parseInt("5")){
				FormBase printFrom = getPrintFrom(wfInstance.getFormId());
				request.setAttribute("printFrom", printFrom);
				returnUrl = "printFlowform";
			}else {
				String userId = RequestUtil.getUserId(request);
				WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId,userId);
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = "";
				if(wfInstanceOwner == null){
					
					auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				}else {
					auditSettleId = wfau.getNodeAuditSettleId(wfInstance,wfInstanceOwner.getNodeId());
				}
				
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("fid", wfId);
				request.setAttribute("auditSettleId", auditSettleId);
				returnUrl = "exprintFlowform";
			}
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy,
					onwerFeedbackMap, onwerRelateFileMap,
					onwerAccessoryMap,nodeLogs);
			
			request.setAttribute("printItems", printItems);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("workflowModule", instance);
			
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}

}
