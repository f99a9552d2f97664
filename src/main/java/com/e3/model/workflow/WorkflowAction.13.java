package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.ReportAuthor;
import com.e3.orm.e3.ReportBase;
import com.e3.orm.e3.ReportField;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfModule;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowUtils;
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

/**
 * 工作流管理
 */
public class WorkflowAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	
	public ActionForward seeSearchWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
		     String wfId = request.getParameter("wfId");
				
			 WorkflowProxy proxy = new WorkflowProxy();
			 	
			 String su = request.getParameter("su") == null ? "0" : "1"; 
			 request.setAttribute("su", su);
				
			 try {
				WfInstance wfInstance = proxy.getWfInstanceById(wfId);
				WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				if (wfModule.getFstatus().intValue() == Integer.parseInt("5")) {
					String userId = RequestUtil.getUserId(request);
					WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId, userId);
					WorkflowActionUtil wfau = new WorkflowActionUtil();
					String auditSettleId = "";
					
					if (wfInstanceOwner == null) {
						auditSettleId = wfau.getInitorAuditSettleId(wfModule);
					} else {
						auditSettleId = wfau.getNodeAuditSettleId(wfInstance, wfInstanceOwner.getNodeId());
					}
					
					request.setAttribute("fid", wfId);
					request.setAttribute("formId", wfInstance.getFormId());
					request.setAttribute("auditSettleId", auditSettleId);
					
					returnUrl = "seeSearchExWorkflow";
				} else {
					returnUrl = "seeSearchWorkflow";
				}
				request.setAttribute("requestWfId", wfId);
			} catch (Exception e) {
				 returnUrl = "seeSearchWorkflow";
				e.printStackTrace();
			}		 
			
	     }
	     
	     return mapping.findForward(returnUrl);
	}
	
	public ActionForward seeCertificateWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		String returnUrl = "error";
		
	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
	    	 returnUrl = "seeCertificateWorkflow";
	     }
	     
	     return mapping.findForward(returnUrl);
	}
	
	/**
	 * 流程查看（迷你页面）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward seeWorkflowMini(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String returnUrl = "error";

	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (StringUtils.equalsIgnoreCase(forward.getName(), "seeExWorkflow")) { // 扩展流程页面
		     returnUrl = "seeExWorkflowMini";
		 } else if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
			 returnUrl = "seeWorkflowMini";
	     } 
	     return mapping.findForward(returnUrl);
	}
	
	/**
	 * 查询工作流根据需求
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String userId = RequestUtil.getUserId(request);		
		String sendUser = request.getParameter("sendUser");
		String recieverUser = request.getParameter("recieverUser");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));		
		String wfstates = request.getParameter("wfstates");	

		int state = 0;
		if (StringUtils.isNotEmpty(wfstates))
			state = Integer.parseInt(wfstates);
		
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
	
		String rowCount= request.getParameter("rowCount");
		String page = request.getParameter("page");

		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		if(StringUtils.isBlank(rowCount))
			rowCount="20";

		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		
		int startRow = 0;
		if(StringUtils.isNotBlank(page))
			startRow = (Integer.parseInt(page)-1)*Integer.parseInt(rowCount);//查询
		else
			page = "1";
		
		//开始查询
		WorkflowProxy proxy = new WorkflowProxy();
		List<Bean> wfInstanceBeanList = null;
		List<WfInstance> wfInstanceList = null;
		int count = 0;
		try {
			
			
			wfInstanceList = proxy.searchWorkflow(userId, sendUser, recieverUser, fname, startDate, endDate, startRow, Integer.parseInt(rowCount), sort, state);
			
			wfInstanceBeanList = createSearchWorkflowResult(wfInstanceList);
			count = proxy.searchWorkflowCount(userId, sendUser, recieverUser, fname, startDate, endDate, state);
		} catch (Exception e1) 	{
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		PaginationInfo pageInfo = new PaginationInfo(request,
				count, Integer.parseInt(rowCount), page);
		
		TableValue table = new TableValue();
		table.setDatasetName("workflowList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(wfInstanceBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		
		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		ResponseUtil.write(response, data);
		return null;
	}
	
	/**
	 * 分页显示数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showFormList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("buiddate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 10;
		} else {
			page = "1";
		}
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "fname", "createName",
						"createDate" });
		List<Bean> formBeanList = new ArrayList<Bean>();
		int count = 0;
		try {
			List<FormBase> formList = proxy.getFormBase(startRow, 10, sort);
			count = proxy.getFormBaseCount();
			for (FormBase formBase : formList) {
				Bean bean = workflowBeanWrapper.getBean("formBase");
				bean.setString("fid", formBase.getFid());
				bean.setString("fname", formBase.getFname());
				bean.setString("createName", formBase.getBuilder());
				bean.setString("createDate", CommonUtils.format(
						formBase.getBuiddate(),
						Constants.simpleDateFormate[1]));
				formBeanList.add(bean);
			}
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, 10, page);
		TableValue table = new TableValue();
		table.setDatasetName("formList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(formBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("formNextPage", pageInfo.getNextPageIndex());
		formValue.addValue("formPrePage", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);
		return null;
	}

	public ActionForward searchReportList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 10;
		} else {
			page = "1";
		}

		WorkflowProxy proxy = new WorkflowProxy();
		List<ReportBase> reportList = null;
		int count = 0;
		try {
			reportList = proxy.getReportBase(startRow, 10, sort);
			count = proxy.getReportBaseCount();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, 10, page);
		TableValue table = new TableValue();
		table.setDatasetName("reportList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(reportList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("reportNextPage", pageInfo.getNextPageIndex());
		formValue.addValue("reportPrePage", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);
		return null;
	}

	public ActionForward toCreateReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String formId = request.getParameter("formId");
		WorkflowProxy proxy = new WorkflowProxy();

		try {
			FormBase formBase = proxy.getFormBaseById(formId);
			Set<String> fieldList = WorkflowUtils.parseFormToField(formBase
					.getHtml());
			fieldList.add("创建时间");
			request.setAttribute("fieldList", fieldList);
			request.setAttribute("formId", formId);
			returnUrl = "toCreateReportForm";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		} 
		return mapping.findForward(returnUrl);

	}

	public ActionForward saveReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		boolean isAll = Boolean.parseBoolean(request.getParameter("isAll"));
		String reportName = request.getParameter("reportName");
		String formId = request.getParameter("formId");
		String userId = request.getParameter("userIds");
		String filed = request.getParameter("fileds");
		String sumType = request.getParameter("sumTypes");
		String[] sumTypes = StringUtils.split(sumType, ",");
		String[] fileds = StringUtils.split(filed, ",");

		ReportBase reportBase = new ReportBase();
		reportBase.setFid(UUID.randomUUID().toString());
		reportBase.setFormId(formId);
		reportBase.setReportName(reportName);
		reportBase.setCreateDate(new Date());

		ReportAuthor reportAuthor = new ReportAuthor();
		reportAuthor.setFid(UUID.randomUUID().toString());
		reportAuthor.setIsAll(isAll);
		reportAuthor.setReportId(reportBase.getFid());
		reportAuthor.setUserIds(userId);

		List<ReportField> reportFieldList = new ArrayList<ReportField>();
		for (int i = 0; i < fileds.length; i++) {
			ReportField reportField = new ReportField();
			reportField.setFid(UUID.randomUUID().toString());
			reportField.setFieldName(fileds[i]);
			reportField.setReportId(reportBase.getFid());
			reportField.setSumType(Integer.parseInt(sumTypes[i]));
			reportFieldList.add(reportField);
		}
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			// save report
			proxy.saveReport(reportBase, reportAuthor, reportFieldList);
			OperateLogManager.addOperation(request, "添加工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "添加工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward toEditReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String reportId = request.getParameter("reportId");
		WorkflowProxy proxy = new WorkflowProxy();

		try {
			ReportBase reportBase = (ReportBase) proxy.getObjectById(ReportBase.class,reportId);
			ReportAuthor reportAuthor = proxy.getReportAuthor(reportId);
			List<ReportField> reportFieldList = proxy.getReportField(reportId);
			FormBase formBase = proxy.getFormBaseById(reportBase.getFormId());

			Map<String, String> fieldMap = WorkflowUtils.parseFormContent(formBase.getHtml());
			fieldMap.put("创建时间", "");
			
			if (!reportAuthor.getIsAll()) {
				String[] userIds = StringUtils.split(reportAuthor.getUserIds(),",");
				StringBuffer userNames = new StringBuffer("");
				for (String userId : userIds) {
					HrUser user = HrCache.getInstance().getUser(userId);
					userNames.append(user.getFname()).append(",");
				}
				request.setAttribute("userIds", reportAuthor.getUserIds());
				request.setAttribute("userNames", userNames);
			}
			request.setAttribute("fieldList", fieldMap.keySet());
			request.setAttribute("reportBase", reportBase);
			request.setAttribute("reportAuthor", reportAuthor);
			request.setAttribute("reportFieldList", reportFieldList);
			
			returnUrl = "toEditReportForm";
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	@SuppressWarnings("deprecation")
	public ActionForward editReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String reportId = request.getParameter("reportId");
		boolean isAll = Boolean.parseBoolean(request.getParameter("isAll"));
		String reportName = request.getParameter("reportName");
		String userId = request.getParameter("userIds");
		String filed = request.getParameter("fileds");
		String sumType = request.getParameter("sumTypes");
		String[] sumTypes = StringUtils.split(sumType, ",");
		String[] fileds = StringUtils.split(filed, ",");
		WorkflowProxy proxy = new WorkflowProxy();
		ReportBase reportBase = null;
		try {
			reportBase = proxy.getReportBase(reportId);
			if (reportBase == null) {
				OperateLogManager.addOperation(request, "编辑工作流报表", false, 19);
				ResponseUtil.writeFailed(response);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		reportBase.setReportName(reportName);
	
		ReportAuthor reportAuthor = null;
		try {
			reportAuthor = proxy.getReportAuthor(reportId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		reportAuthor.setIsAll(isAll);
		reportAuthor.setUserIds(userId);
		
		List<ReportField> reportFieldList = new ArrayList<ReportField>();
		for (int i = 0; i < fileds.length; i++) {
			ReportField reportField = new ReportField();
			reportField.setFid(UUID.randomUUID().toString());
			reportField.setFieldName(fileds[i]);
			reportField.setReportId(reportBase.getFid());
			reportField.setSumType(Integer.parseInt(sumTypes[i]));
			reportFieldList.add(reportField);
		}

		try {
			// update report
			proxy.updateReport(reportBase, reportAuthor, reportFieldList);
			OperateLogManager.addOperation(request, "修改工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward deleteReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String reportId = request.getParameter("reportId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			ReportBase reportBase = proxy.getReportBase(reportId);
			if (reportBase == null) {
				OperateLogManager.addOperation(request, "删除工作流报表", false, 19);
				ResponseUtil.writeFailed(response);
				return null;
			}
			proxy.deleteReport(reportId);
			OperateLogManager.addOperation(request, "删除工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
