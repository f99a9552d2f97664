/*
 * Serves a mobile task module as a Struts DispatchAction: each public method is one dispatch
 * target that reads request parameters (or, for the multipart save, report and summary calls, the
 * map from MobileUtils.parseMultiRequest) and calls TaskProxy and related proxies. It then either
 * writes a result straight to the response and returns null, or sets request attributes and
 * returns a named forward. A task moves through integer states 0 to 4 (saved, issued, reported,
 * evaluated, archived): saveTask and updateTask set 1, addTaskReport sets 2, addTaskSummary sets 3
 * and endTask sets 4. Saving turns the comma-separated recipient lists into TaskReceive rows in
 * saveTaskBase, submits a search document in taskToSearch, and in saveTask notifies every resolved
 * user. The two list endpoints page by 20 rows and share createSetResult to turn TaskBase rows
 * into beans.
 */
package com.e3.mobile.actions.task;

import com.e3.manager.OperateLogManager;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.systemplate.SysTemplateProxy;
import com.e3.model.task.TaskProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.ConfigParam;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.SysTemplate;
import com.e3.orm.e3.TaskBase;
import com.e3.orm.e3.TaskReceive;
import com.e3.orm.e3.TaskReport;
import com.e3.orm.e3.TaskSummary;
import com.e3.orm.e3.TaskType;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Declares no fields of its own; every handler builds fresh proxy objects per call, so no state is
 * shared between requests through this class.
 */
public class TaskAction extends DispatchAction {


	/**
	 * 新建任务时获取任务类型列表
	 */
	public ActionForward toNewTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		@SuppressWarnings("unused")
		String userId = UUID.randomUUID().toString();
		// The client always gets a MobileResult body: result type "success" with the type list
		// appended on the normal path, or "failed" with a message if anything throws; Struts gets
		// null either way, so no forward is rendered.
		MobileResult result = new MobileResult();
		TaskProxy taskProxy = new TaskProxy();
		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			// Each bean carries just two properties, and fname is filled from the type's tname.
			String[] propertyNames = new String[] { "fid", "fname" };
			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (TaskType taskType : taskTypes) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", taskType.getFid());
				bean.setString("fname", taskType.getTname());
				beans.add(bean);
			}
			// Every list handler in this class passes the same "ebb"/"ebbs" names, so all list
			// responses share one shape.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("获取数据失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 获得所有下发任务类型列表
	 * 
	 * */
	public ActionForward toTaskManage(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		// Stays "error" unless the type list loads; an exception skips the reassignment and the
		// error forward is returned.
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			request.setAttribute("taskTypes", taskTypes);
			returnUrl = "taskManage";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);

	}

	
	/************************************************************************************
	 * 功能: 获得指定任务的内容、附件及汇报列表
	 ************************************************************************************/
	public ActionForward toTaskManageDetail(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		// Changed from "error" only at the end of the try block, so any failure inside it yields
		// the error forward.
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		List<AccessoryBase> attachList;
		List<TaskReport> reportList;
		// Loaded before the try block, so an exception from getTaskBase leaves this method instead
		// of selecting the error forward.
		task = taskProxy.getTaskBase(fid);
		Map<String, String> taskTypeMap = new HashMap<String, String>();
		try {
			// Maps type id to display name; the task's type id is overwritten in place with that
			// name before the task is put on the request, so the view sees the name. An id missing
			// from the map sets the type to null.
			taskTypeMap = taskProxy.getAllTaskTypeList();
			if (task != null)
				task
						.setTaskType(taskTypeMap.get(task
								.getTaskType()));
			
			attachList = new ArrayList<AccessoryBase>();
			// Attachments are fetched only when the task's flag says it has any; otherwise the
			// view receives an empty list.
			if (task.getHasAsscessory()) {

				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
			// A new UUID is placed on the request each time the page is built; addTaskReport takes
			// a report's fid from the request rather than generating one.
			String reportid =UUID.randomUUID().toString();
			request.setAttribute("reportid",reportid);
			request.setAttribute("attachList", attachList);
			request.setAttribute("reportList", reportList);
			request.setAttribute("taskScore",taskProxy.getTaskSummaryScore(fid));
			request.setAttribute("TaskBase", task);
			
			// Any non-blank fromAddress value selects taskDetailShow; blank or missing selects
			// taskmanagedetail.
			if(StringUtils.isBlank(request.getParameter("fromAddress"))){
				returnUrl = "taskmanagedetail";
			}else{
				returnUrl = "taskDetailShow";
			}
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);

	}

	/**
	 * 根据相应条件获取下发任务
	 */
	public ActionForward loadTaskManageList(ActionMapping mapping,
			ActionForm form, javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String userId = request.getParameter("userId");
		// Stays -1 when taskState is blank and is passed to getSendTaskList as is.
		Integer taskState = -1;
		String taskType = request.getParameter("taskType");
		// A missing taskLevel becomes 0 here, whereas loadReceiveTaskList defaults it to -1. A
		// non-numeric value throws NumberFormatException outside the try block, so it propagates
		// to the dispatcher instead of producing a failed response.
		Integer taskLevel = Integer.parseInt(request.getParameter("taskLevel") == null ? "0" : request.getParameter("taskLevel"));
		String taskNo = request.getParameter("taskNo");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");

		String taskTitle = request.getParameter("taskTitle");
		// 新增按照单位或个人下发查询标识
		String taskRadio = request.getParameter("taskRadio");
		// 下发或抄送人
		String recieverIds = request.getParameter("recieverIds");
		// 新增按照单位或个人抄送查询标识
		String showRadio = request.getParameter("showRadio");
		// 下发或抄送人
		String copyRecieverIds = request.getParameter("copyRecieverIds");
		
		// isNotBlank rather than a null check, so an empty or whitespace-only taskState also keeps
		// -1.
		if (StringUtils.isNotBlank(request.getParameter("taskState"))) {
			taskState = Integer.valueOf(request.getParameter("taskState"));
		}

		// 起始行
		int startRow = 0;
		// Pages are zero-based with a fixed size of 20: page "0" gives startRow 0 and page "3"
		// gives 60, and the same 20 is passed as the row count in the query below.
		if (StringUtils.isNotBlank(page))
			startRow = Integer.parseInt(page) * 20;

		// 排序
		Sort sort = new Sort(request);

		int iCount = 0;
		TaskProxy taskProxy = new TaskProxy();
		List<TaskBase> sendTaskBaseList = new ArrayList<TaskBase>();

		Map<String, String> taskTypeMap = new HashMap<String, String>();

		MobileResult result = new MobileResult();
		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			List<Bean> taskBeanList = null;

			// The four recipient filters (taskRadio, recieverIds, showRadio, copyRecieverIds) are
			// forwarded as raw strings; this handler does not interpret them.
			sendTaskBaseList = taskProxy.getSendTaskList(userId, taskTitle, taskType, taskNo, taskState, taskLevel, startDate, endDate, taskRadio, recieverIds, showRadio, copyRecieverIds, startRow, 20);
			// Uses the same bean conversion as loadReceiveTaskList, so both lists return identical
			// fields.
			taskBeanList = createSetResult(sendTaskBaseList, taskTypeMap);
			String xml = JsonUtil.listDynaBeanToXml(taskBeanList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			// This message is sent for any exception, including lookup failures; an empty result
			// still returns "success" with no beans.
			result.getResultBean().setErrorMessage("无下发任务");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Turns each TaskBase into a Bean with twelve string properties, in input order and without
	 * filtering. Title and task number must be non-null, since length() is called on both. Type
	 * ids are resolved through taskTypeMap, dates are formatted as yyyy-MM-dd, and the numeric
	 * state is written twice: as a label in taskState and as a digit in action.
	 */
	private List<Bean> createSetResult(List<TaskBase> TaskBaseList,Map<String, String> taskTypeMap)throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		// One wrapper is built per call and reused to create a bean for every row.
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "taskTitle", "taskNo","taskUser","sendUserName","sendDate","taskType","taskLevel","startDate","endDate","taskState","action" });
		for (TaskBase taskBase : TaskBaseList) {
			Bean bean = workflowBeanWrapper.getBean("taskBase");
			bean.setString("fid", taskBase.getFid());
			// Titles of 20 or more characters are cut to their first 20 plus "……": a 25-character
			// title becomes 20 characters plus the ellipsis, a 19-character title passes
			// unchanged, and one of exactly 20 keeps all its characters but still gains the
			// ellipsis.
			bean.setString("taskTitle",
					taskBase.getTaskTitle().length() < 20 ? taskBase.getTaskTitle() : StringUtils.substring(taskBase.getTaskTitle(), 0,
									20)+"……");
			// Same 20-character rule as the title.
			bean.setString("taskNo",
					taskBase.getTaskNo().length() < 20 ? taskBase.getTaskNo() : StringUtils.substring(taskBase.getTaskNo(), 0, 20)+"……");
			// An id that is not in the map gives a null type on the bean.
			bean.setString("taskType", taskTypeMap
					.get(taskBase.getTaskType()));
			// Level 0 prints as ordinary; every other value, including -1, prints as urgent.
			bean.setString("taskLevel", taskBase.getTaskLevel() == 0 ? "普通"
					: "紧急");
			// Falls back to unit names only when user names are null; an empty user-name string is
			// kept as is.
			bean.setString("taskUser", taskBase.getTaskUserNames() == null ? taskBase
					.getTaskUnitNames()
					: taskBase.getTaskUserNames());
			bean.setString("sendUserName", taskBase.getSendUserName());
			// sendDate is the task's createDate, which updateTask resets to the time of the
			// update.
			bean.setString("sendDate", CommonUtils.format(taskBase.getCreateDate(), "yyyy-MM-dd"));
			// States 0 to 4 map to saved, issued, reported, evaluated and archived; any other
			// value leaves taskState unset on this bean.
			if(taskBase.getTaskState() == 0){
				bean.setString("taskState","已保存");
			}else if(taskBase.getTaskState() == 1){
				bean.setString("taskState","已下发");
			}else if(taskBase.getTaskState() == 2){
				bean.setString("taskState","已汇报");
			}else if(taskBase.getTaskState() == 3){
				bean.setString("taskState","已评价");
			}else if(taskBase.getTaskState() == 4){
				bean.setString("taskState","已归档");
			}
			
			bean.setString("startDate", CommonUtils.format(taskBase.getStartDate(), "yyyy-MM-dd"));
			bean.setString("endDate", CommonUtils.format(taskBase.getEndDate(), "yyyy-MM-dd"));
			// Holds the raw number, e.g. "2" for a reported task, next to the text label.
			bean.setString("action", String.valueOf(taskBase.getTaskState()));

			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * 根据相应条件获取我的任务列表
	 */
	public ActionForward loadReceiveTaskList(ActionMapping mapping,
			ActionForm form, javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String userId = request.getParameter("userId");
		// Missing taskState and taskLevel both default to -1 here, and receiveType below defaults
		// to 0; non-numeric values throw outside the try block.
		Integer taskState = Integer.parseInt(request.getParameter("taskState") == null ? "-1" : request.getParameter("taskState"));
		String taskType = request.getParameter("taskType");
		Integer taskLevel = Integer.parseInt(request.getParameter("taskLevel") == null ? "-1" : request.getParameter("taskLevel"));
		String taskNo = request.getParameter("taskNo");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");

		String taskTitle = request.getParameter("taskTitle");
		// 发送人
		String sendUser = request.getParameter("sendUser");
		// 接收类型
		Integer receiveType = Integer.parseInt(request.getParameter("receiveType") ==null ? "0" : request.getParameter("receiveType"));
		
		// 单位ID
		String unitId = "";
		HrProxy hrProxy = new HrProxy();
		// Resolved before the try block from the userId parameter and passed with it to
		// getTaskList; an exception here is not turned into a failed response.
		unitId = hrProxy.getUserUnitIds(userId);

		// 起始行
		int startRow = 0;
		// Same zero-based, 20-row paging as loadTaskManageList.
		if (StringUtils.isNotBlank(page))
			startRow = Integer.parseInt(page) * 20;

		// 排序
		Sort sort = new Sort(request);

		TaskProxy taskProxy = new TaskProxy();
		List<TaskBase> receiveTaskBaseList = new ArrayList<TaskBase>();

		Map<String, String> taskTypeMap = new HashMap<String, String>();
		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			List<Bean> taskBeanList = null;

			// receiveType is passed through unchanged; saveTaskBase writes 0 for direct recipients
			// and 1 for copy recipients in TaskReceive rows.
			receiveTaskBaseList = taskProxy.getTaskList(sendUser, userId, unitId, receiveType, taskType, taskNo, taskTitle, taskState, taskLevel, startDate, endDate, startRow, 20);
			taskBeanList = createSetResult(receiveTaskBaseList, taskTypeMap);
			String xml = JsonUtil.listDynaBeanToXml(taskBeanList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			// Sent for any exception; an empty list still returns "success".
			result.getResultBean().setErrorMessage("暂无待办任务");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	
	/************************************************************************************
	 * 功能： 编辑任务
	 ************************************************************************************/
	public ActionForward toEditTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		// Loaded before the try block, so a failure here escapes the method rather than choosing
		// the error forward.
		TaskBase taskBase = taskProxy.getTaskBase(fid);
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		

		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			// 取出系统参数sysTemplate
			ConfigParam configParam = configParamProxy.getConfigParamByFtype("tasktemplate");
			// 根据系统参数获取可用的系统模板
			List<SysTemplate> sysTemplates = sysTemplateProxy.getUsingTemplateListByType(configParam.getfValue());
			request.setAttribute("sysTemplates", sysTemplates);
			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are fetched only when the task's flag is set, as in toTaskManageDetail.
			if (taskBase.getHasAsscessory()) {

				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			
			// "false" only when both copy unit ids and copy user ids are null; empty strings count
			// as present and give "true".
			if (taskBase.getShowUnitIds() == null&&taskBase.getShowUserIds() == null)
				request.setAttribute("isCopyReciever", "false");
			else
				request.setAttribute("isCopyReciever", "true");
			request.setAttribute("attachList", attachList);
			request.setAttribute("taskTypes", taskTypes);
			request.setAttribute("taskBase", taskBase);
			returnUrl = "editTask";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/************************************************************************************
	 * 功能： 保存任务
	 ************************************************************************************/
	public ActionForward saveTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		// Each field is first read from plain parameters; if the request is multipart, the whole
		// set is overwritten from the parsed map below, where a key the map lacks becomes null
		// instead of falling back to the parameter.
		String fid = request.getParameter("fid");
		// pid falls back to fid when absent; the multipart branch applies the same rule.
		String pid = request.getParameter("pid") == null ? request.getParameter("fid") : request.getParameter("pid");
		String taskTitle = request.getParameter("taskTitle");
		String taskNo = request.getParameter("taskNo");
		// An empty or missing task number is stored as "1".
		if(StringUtils.isEmpty(taskNo)){
			taskNo = "1";
		}
		String taskType = request.getParameter("taskType");
		Integer taskLevel = Integer.parseInt(request.getParameter("taskLevel") == null ? "0" : request.getParameter("taskLevel"));
	
		String sendUserId = request.getParameter("userId");

		String taskUnitIds = null;
		String taskUnitNames = null;
		String taskUserIds = null;
		String taskUserNames = null;
		// 待办人
		taskUserIds = request.getParameter("recieverIds");
		taskUserNames = request.getParameter("recieverNames");
		// 待办单位
		taskUnitIds = request.getParameter("taskUnitIds");
		taskUnitNames = request.getParameter("taskUnitNames");
		
		
		// 是否有抄送人		
		Boolean isCopyReciever = new Boolean(request.getParameter("isCopyReciever"));
		
		String showUnitIds = null;
		String showUnitNames = null;
		String showUserIds = null;
		String showUserNames = null;
		// 抄送人
		showUserIds = request.getParameter("copyRecieverIds");
		showUserNames = request.getParameter("copyRecieverNames");
		showUnitIds = request.getParameter("showUnitIds");
		showUnitNames = request.getParameter("showUnitNames");
			
		
		String strstartdate = request.getParameter("startDate");
		String strenddate = request.getParameter("endDate");
		String hasAss = request.getParameter("hasAsscessory");
		String taskContent = request.getParameter("taskContent");
		// A null map means the plain parameters read above are used unchanged.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		MobileResult result = new MobileResult();
		
		try {
			if (mqs != null) {
				sendUserId = mqs.get("userId");
				fid = mqs.get("fid");
				taskTitle = mqs.get("taskTitle");
				pid = mqs.get("pid") == null ? fid : mqs.get("pid");
				taskNo = StringUtils.isEmpty(mqs.get("taskNo")) ? "1" : mqs.get("taskNo");
				taskLevel = Integer.parseInt(mqs.get("taskLevel") == null ? "0" : mqs.get("taskLevel"));
				taskType = mqs.get("taskType");

				// 待办人
				taskUserIds = mqs.get("recieverIds");
				taskUserNames =mqs.get("recieverNames");
				// 待办单位
				taskUnitIds = mqs.get("taskUnitIds");
				taskUnitNames = mqs.get("taskUnitNames");
				
				// 抄送人
				showUserIds = mqs.get("copyRecieverIds");
				showUserNames = mqs.get("copyRecieverNames");
				showUnitIds = mqs.get("showUnitIds");
				showUnitNames = mqs.get("showUnitNames");
				
				
				strstartdate = mqs.get("startDate");
				strenddate = mqs.get("endDate");
				hasAss = mqs.get("hasAsscessory");
				taskContent = mqs.get("taskContent");
			}
			// The sender's display name; it goes into notice titles, while the identical lookup
			// below supplies sendUserName for the task record.
			String currUser =HrCache.getInstance().getUser(sendUserId).getFname();
			
			

			// Boolean(String) is true only for "true" in any letter case; "1", "yes" or null give
			// false.
			Boolean hasAsscessory = new Boolean(hasAss);

			
			String sendUserName = HrCache.getInstance().getUser(
					sendUserId).getFname();

			

			// Built from scratch with the client-supplied fid, so the client chooses the task id;
			// saveTaskBase with mode 0 then inserts it as a new task.
			TaskBase task = new TaskBase();
			task.setFid(fid);
			task.setPfid(pid);
			task.setTaskTitle(taskTitle);
			task.setTaskNo(taskNo);
			task.setTaskType(taskType);
			task.setTaskLevel(taskLevel);
			task.setSendUserId(sendUserId);
			task.setSendUserName(sendUserName);
			task.setTaskUnitIds(taskUnitIds);
			task.setTaskUnitNames(taskUnitNames);
			task.setTaskUserIds(taskUserIds);
			task.setTaskUserNames(taskUserNames);

			task.setShowUnitIds(showUnitIds);
			task.setShowUnitNames(showUnitNames);
			task.setShowUserIds(showUserIds);
			task.setShowUserNames(showUserNames);

			// 新增加的任务创建时默认为下发状态
			task.setTaskState(1);
			task.setHasAsscessory(hasAsscessory);			
			task.setTaskContent(taskContent);

			Date startDate = null;
			Date endDate = null;
			
			// Unlike updateTask, a malformed date is not caught here: the exception reaches the
			// outer catch and the save ends with a failed response before anything is stored.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startDate = df.parse(strstartdate);
			endDate = df.parse(strenddate);
			task.setStartDate(startDate);
			task.setEndDate(endDate);
			task.setCreateDate(new Date());
			task.setIsDel(false);
			// The task and its receive rows are stored first, then indexed; taskToSearch catches
			// and logs its own exceptions, so an indexing failure does not fail the save.
			saveTaskBase(task, 0);
			taskToSearch(task, 0);
			
			// 保存任务后，提醒相应的待办人
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			
			// Keys are unique, so a user named directly and also belonging to a listed unit gets a
			// single notice.
			HashMap<String, String> idsMap = getUserids4UnitIds(task);
			Iterator it = idsMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry obj = (Map.Entry) it.next();
				AttentionBase attention = new AttentionBase();
				attention.setUserid(obj.getKey().toString());
				// Content is the full task body, while the memo is at most the first 50 characters
				// of its plain-text form.
				attention.setContent(task.getTaskContent());
				
				attention.setFid(UUID.randomUUID().toString());
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(task.getTaskContent()), 0, 50));
				attention.setTitle(currUser + "指派任务：" + taskTitle);
				// New tasks use message type "35"; addTaskReport uses "36" and addTaskSummary uses
				// "37".
				attention.setMessagetype("35");
				attention.setRelativeId(task.getFid());
				attention.setSenddate(new Date());
				attention.setSenderid(sendUserId);
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);

			}
			
			AttentionProxy aProxy = new AttentionProxy();
			// Sent only after the task is stored; if sending throws, the task stays saved but the
			// client receives a failed response.
			aProxy.sendAttention(attentionList);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存任务失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	
	/**
	 * 根据发送范围(单位,个人)获取对应的人员ID
	 * */
	private HashMap<String, String> getUserids4UnitIds(TaskBase task) {
		HashMap<String, String> idsMap = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(task.getTaskUserIds())){
			// StringUtils.split drops empty tokens, so "a,,b," yields the two ids "a" and "b".
			String[] userids = StringUtils.split(task.getTaskUserIds(), ",");
			// A non-empty string made only of commas, such as ",", splits to an empty array and
			// adds nobody.
			if(userids.length > 0){
				for(int i=0; i<userids.length; i++){
					idsMap.put(userids[i], userids[i]);
				}
			}
		}
		if(StringUtils.isNotEmpty(task.getShowUserIds())){
			String[] userids = StringUtils.split(task.getShowUserIds(), ",");
			if(userids.length > 0){
				for(int i=0; i<userids.length; i++){
					idsMap.put(userids[i], userids[i]);
				}
			}
		}
		if(StringUtils.isNotEmpty(task.getTaskUnitIds())){
			// Splitting on a char behaves like the String separator used above for user ids.
			String[] unitids = StringUtils.split(task.getTaskUnitIds(), ',');
			if(unitids.length > 0){
				for(int i=0; i<unitids.length; i++){
					try{
						// A unit with no members contributes nothing; members already present from
						// another list are simply put again under the same key.
						List<HrUser> userList = HrCache.getInstance().getUnit(unitids[i]).getUsers();
						for (HrUser user : userList){
							idsMap.put(user.getFid(), user.getFid());
						}
					} catch (Exception e){
					}
				}
			}
		}
		if(StringUtils.isNotEmpty(task.getShowUnitIds())){
			String[] unitids = StringUtils.split(task.getShowUnitIds(), ',');
			if(unitids.length > 0){
				for(int i=0; i<unitids.length; i++){
					try{
						List<HrUser> userList = HrCache.getInstance().getUnit(unitids[i]).getUsers();
						for (HrUser user : userList){
							idsMap.put(user.getFid(), user.getFid());
						}
					} catch (Exception e){
					}
				}
			}
		}
		return idsMap;
	}

	/**
	 * Creates one TaskReceive row per listed id, each with a new UUID: direct units and users get
	 * receiveType 0, copy units and users get 1, and each row sets exactly one of unitId or
	 * userId. Ids are not deduplicated, so "u1,u1" yields two rows; for example taskUnitIds
	 * "d1,d2" plus showUserIds "u9" gives three rows. Mode 0 inserts through saveTask; any other
	 * mode passes the same freshly built rows to updateTask.
	 */
	private void saveTaskBase(TaskBase taskBase, int saveOrUpdate)
			throws Exception {
		TaskProxy taskProxy = new TaskProxy();
		List<TaskReceive> taskReceiveList = new ArrayList<TaskReceive>();
		if (StringUtils.isNotEmpty(taskBase.getTaskUnitIds())) {
			String[] unitids = StringUtils.split(taskBase.getTaskUnitIds(), ",");
			if (unitids.length > 0) {
				for (int i = 0; i < unitids.length; i++) {
					TaskReceive taskReceive = new TaskReceive();
					taskReceive.setFid(UUID.randomUUID().toString());
					taskReceive.setTaskId(taskBase.getFid());
					taskReceive.setUnitId(unitids[i]);
					taskReceive.setUserId(null);
					taskReceive.setReceiveType(0);
					taskReceiveList.add(taskReceive);
				}
			}
		}
		if (StringUtils.isNotEmpty(taskBase.getTaskUserIds())) {
			String[] userids = StringUtils.split(taskBase.getTaskUserIds(), ",");
			if (userids.length > 0) {
				for (int i = 0; i < userids.length; i++) {
					TaskReceive taskReceive = new TaskReceive();
					taskReceive.setFid(UUID.randomUUID().toString());
					taskReceive.setTaskId(taskBase.getFid());
					taskReceive.setUnitId(null);
					taskReceive.setUserId(userids[i]);
					taskReceive.setReceiveType(0);
					taskReceiveList.add(taskReceive);
				}
			}
		}
		
		if (StringUtils.isNotEmpty(taskBase.getShowUnitIds())) {
			String[] showunitids = StringUtils.split(taskBase.getShowUnitIds(), ",");
			if (showunitids.length > 0) {
				for (int i = 0; i < showunitids.length; i++) {
					TaskReceive taskReceive = new TaskReceive();
					taskReceive.setFid(UUID.randomUUID().toString());
					taskReceive.setTaskId(taskBase.getFid());
					taskReceive.setUnitId(showunitids[i]);
					taskReceive.setUserId(null);
					taskReceive.setReceiveType(1);
					taskReceiveList.add(taskReceive);
				}
			}
		}
		if (StringUtils.isNotEmpty(taskBase.getShowUserIds())) {
			String[] showuserids = StringUtils.split(taskBase.getShowUserIds(), ",");
			if (showuserids.length > 0) {
				for (int i = 0; i < showuserids.length; i++) {
					TaskReceive taskReceive = new TaskReceive();
					taskReceive.setFid(UUID.randomUUID().toString());
					taskReceive.setTaskId(taskBase.getFid());
					taskReceive.setUnitId(null);
					taskReceive.setUserId(showuserids[i]);
					taskReceive.setReceiveType(1);
					taskReceiveList.add(taskReceive);
				}
			}
		} 
		
		// Only 0 inserts; 1 and any other value update.
		if (saveOrUpdate == 0) {
			taskProxy.saveTask(taskBase, taskReceiveList);
		} else {
			taskProxy.updateTask(taskBase, taskReceiveList);
		}

	}

	 /************************************************************************************
	 * 功能： 更新任务
	 ************************************************************************************/
	public ActionForward updateTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		String fid = request.getParameter("fid");
		String pid = request.getParameter("pid") == null ? request.getParameter("fid") : request.getParameter("pid");
		String taskTitle = request.getParameter("taskTitle");
		String taskNo = request.getParameter("taskNo");
		String taskType = request.getParameter("taskType");
		Integer taskLevel = Integer.parseInt(request.getParameter("taskLevel") == null ? "0" : request.getParameter("taskLevel"));
		// The sender comes from RequestUtil.getUserId rather than a userId parameter, and the name
		// lookup runs before any try block.
		String sendUserId = RequestUtil.getUserId(request);
		String sendUserName = HrCache.getInstance().getUser(sendUserId).getFname();
		String taskUnitIds = null;
		String taskUnitNames = null;
		String taskUserIds = null;
		String taskUserNames = null;
		// "user" routes recieverIds into the user fields; any other value, including a missing
		// one, treats them as unit ids. The other pair stays null, so the update replaces both
		// direct user and unit lists.
		String taskRadio = request.getParameter("taskRadio");
		if (StringUtils.equals(taskRadio, "user")) {
			taskUserIds = request.getParameter("recieverIds");
			taskUserNames = request.getParameter("recieverNames");
		} else {
			taskUnitIds = request.getParameter("recieverIds");
			taskUnitNames = request.getParameter("recieverNames");
		}

		Boolean isCopyReciever = new Boolean(request.getParameter("isCopyReciever"));
		String showUnitIds = null;
		String showUnitNames = null;
		String showUserIds = null;
		String showUserNames = null;
		// Copy recipients are read only when isCopyReciever is "true" in any case; otherwise all
		// four copy fields are set to null, clearing earlier copy recipients.
		if (isCopyReciever) {
			String showRadio = request.getParameter("showRadio");
			if (StringUtils.equals(showRadio, "user")) {
				showUserIds = request.getParameter("copyRecieverIds");
				showUserNames = request.getParameter("copyRecieverNames");
			} else {
				showUnitIds = request.getParameter("copyRecieverIds");
				showUnitNames = request.getParameter("copyRecieverNames");
			}
		}
		String strstartdate = request.getParameter("startDate");
		String strenddate = request.getParameter("endDate");

		Boolean hasAsscessory = new Boolean(request.getParameter("hasAsscessory"));
		String taskContent = request.getParameter("taskContent");


		TaskProxy taskProxy = new TaskProxy();

		// Updates the stored record, so fields not set here, such as sender and fid, keep their
		// saved values; the load happens outside any try block.
		TaskBase task = taskProxy.getTaskBase(fid);
		task.setPfid(pid);
		task.setTaskTitle(taskTitle);		
		task.setTaskNo(taskNo);
		task.setTaskType(taskType);
		task.setTaskLevel(taskLevel);

		task.setTaskUnitIds(taskUnitIds);
		task.setTaskUnitNames(taskUnitNames);
		task.setTaskUserIds(taskUserIds);
		task.setTaskUserNames(taskUserNames);

		task.setShowUnitIds(showUnitIds);
		task.setShowUnitNames(showUnitNames);
		task.setShowUserIds(showUserIds);
		task.setShowUserNames(showUserNames);

		// 更新后的任务为下发状态
		task.setTaskState(1);
		task.setHasAsscessory(hasAsscessory);
		task.setTaskContent(taskContent);

		// 将String转换为Date，格式不正确时日期为空
		Date startDate = null;
		Date endDate = null;
		// A ParseException is swallowed: if the start date parses but the end date does not, the
		// start is kept and the end stays null.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startDate = df.parse(strstartdate);
			endDate = df.parse(strenddate);
		} catch (ParseException e) {
		}
		task.setStartDate(startDate);
		task.setEndDate(endDate);
		// createDate is reset to now on every update, and taskToSearch indexes this new date.
		task.setCreateDate(new Date());
		task.setIsDel(false);
		
		try {
			// Mode 1 passes newly built receive rows to updateTask, then the search document is
			// submitted as an update.
			saveTaskBase(task, 1);
			taskToSearch(task, 1);
			ResponseUtil.writeSuccess(response);
			// The operation log entry is written after the response, with the same label and code
			// 35 for both outcomes.
			OperateLogManager.addOperation(request, "保存任务", true, 35);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "保存任务", false, 35);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);

		}
		return null;
	}

	/************************************************************************************
	 * 功能： 将任务提交到搜索索引
	 * 参数：saveOrUpdate 0 新增，1 更新
	 ************************************************************************************/
	private void taskToSearch(TaskBase taskBase, int saveOrUpdate) {

		try {
			List<String> userList = new ArrayList<String>();
			userList.add(taskBase.getSendUserId());
			String[] userids = null;
			if (taskBase.getTaskUserIds() != null) {
				userids = taskBase.getTaskUserIds().split(",");
				for (int i = 0; i < userids.length; i++) {
					userList.add(userids[i]);
				}
			}
			
			String[] showUserids = null;
			if (taskBase.getShowUserIds() != null) {
				showUserids = taskBase.getShowUserIds().split(",");
				for (int i = 0; i < showUserids.length; i++) {
					userList.add(showUserids[i]);
				}
			}
			// The sender is added a second time here, so it appears twice in the list.
			userList.add(taskBase.getSendUserId());

			int iOperate = 0;
			if (saveOrUpdate == 0)
				iOperate = 1;
			else if (saveOrUpdate == 1)
				iOperate = 2;

			SearchDocInfo docInfo = new SearchDocInfo("task",
					taskBase.getFid(), false, iOperate,
					taskBase.getTaskTitle(), taskBase.getSendUserName(),
					taskBase.getCreateDate(), taskBase.getTaskContent(),
					userList);
			
			// Attachments are registered under the task fid, the same key that getAccessorys uses
			// for task attachments in the detail handlers.
			docInfo.addAccessory(taskBase.getFid());
			docInfo.addField("userName", taskBase.getSendUserName());
			docInfo.addField("createDate", CommonUtils.format(taskBase.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
			
			docInfo.submit();
						
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}
	
	/****************************************************************************************
	 * 功能:	添加过程记录
 	****************************************************************************************/
	public ActionForward addTaskReport(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String taskId = request.getParameter("taskid");
		String reportContent = request.getParameter("reportContent");
		String userId = request.getParameter("userId");
		// True whenever the parameter exists, whatever its value, even "false"; the multipart
		// branch applies the same rule.
		boolean hasAsscessory = request.getParameter("hasasscessory")!=null;
		MobileResult result = new MobileResult();
		
		Map<String,String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				fid = mqs.get("fid");
				taskId = mqs.get("taskid");
				reportContent = mqs.get("reportContent");
				hasAsscessory = mqs.get("hasasscessory") != null;
				userId = mqs.get("userId");
			}
			String currUser = HrCache.getInstance().getUser(userId).getFname();
			TaskReport taskReport = new TaskReport();
			// The report id is the fid sent by the client, not generated here.
			taskReport.setFid(fid);
			taskReport.setTaskId(taskId);
			taskReport.setReportContent(reportContent);
			taskReport.setUserId(userId);
			taskReport.setIsDel(false);
			taskReport.setCreateDate(new Date());
			taskReport.setHasAsscessory(hasAsscessory);


			//更新主文档的状态
			TaskProxy taskProxy = new TaskProxy();
			TaskBase task = new TaskBase();
			// The parent task is loaded by taskid and moved to state 2; the report is saved before
			// the task update, so if updateTask throws, the report remains stored while the client
			// gets a failed response.
			task = taskProxy.getTaskBase(taskId);
			task.setTaskState(2);
			taskProxy.saveTaskReport(taskReport);
			taskProxy.updateTask(task);

			AttentionBase attention = new AttentionBase();
			// Only the task's sender is notified; the notice's relativeId is the report fid.
			attention.setUserid(task.getSendUserId());
			attention.setContent(taskReport.getReportContent());
			
			attention.setFid(UUID.randomUUID().toString());
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(taskReport.getReportContent()), 0, 50));
			attention.setTitle(currUser + ":汇报任务" + task.getTaskTitle());
			attention.setMessagetype("36");
			attention.setRelativeId(taskReport.getFid());
			attention.setSenddate(new Date());
			attention.setSenderid(userId);
			attention.setUrl("");
			attention.setIsSendSms(true);

			AttentionProxy aProxy = new AttentionProxy();
			aProxy.sendAttention(attention);	
			
			
			
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存汇报失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/****************************************************************************************
	 * 功能:	添加评价表
 	****************************************************************************************/
	public ActionForward addTaskSummary(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String taskId = request.getParameter("taskId");
		String reportId = request.getParameter("reportId");
		String summaryContent = request.getParameter("summaryContent");
		MobileResult result = new MobileResult();
		
		Map<String,String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				userId = mqs.get("userId");
				taskId = mqs.get("taskId");
				reportId = mqs.get("reportId");
				summaryContent = mqs.get("summaryContent");
			}
			
			String currUser = HrCache.getInstance().getUser(userId).getFname();
			TaskSummary taskSummary = new TaskSummary();
			// Unlike reports, the summary id is generated on the server.
			taskSummary.setFid(UUID.randomUUID().toString());
			taskSummary.setTaskId(taskId);
			taskSummary.setReportId(reportId);
			// 评价不具有附件，默认为没有
			taskSummary.setHasAsscessory(false);
			taskSummary.setSummaryContent(summaryContent);
			taskSummary.setCreateDate(new Date());
			taskSummary.setUserId(userId);
			taskSummary.setIsDel(false);
			
			TaskProxy taskProxy = new TaskProxy();
			// 更新任务主表的状态
			TaskBase task = new TaskBase();
			task = taskProxy.getTaskBase(taskId);
			// An evaluation moves the task to state 3 whatever its previous state.
			task.setTaskState(3);
			// Here the task is updated before the summary is saved, the reverse of addTaskReport;
			// the inner catch prints the error and rethrows it, so the outer catch still writes
			// the failed response.
			try{
				taskProxy.updateTask(task);
				taskProxy.saveTaskSummary(taskSummary);
			} catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			
			AttentionBase attention = new AttentionBase();
			// The recipient defaults to the evaluator and is replaced by the author of the report
			// whose fid equals reportId; if none matches, the evaluator is notified, and if
			// several match, the last one wins.
			String reportUserId = taskSummary.getUserId();
			for (TaskReport report : taskProxy.getTaskReportList(taskId)) {
				if (StringUtils.equals(report.getFid(), reportId)) {
					reportUserId = report.getUserId();
				}
			}
			attention.setUserid(reportUserId);
			attention.setContent(taskSummary.getSummaryContent());
			
			attention.setFid(UUID.randomUUID().toString());
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(taskSummary.getSummaryContent()), 0, 50));
			attention.setTitle(currUser + "：评价汇报" + task.getTaskTitle());
			attention.setMessagetype("37");
			attention.setRelativeId(taskSummary.getFid());
			attention.setSenddate(new Date());
			attention.setSenderid(userId);
			attention.setUrl("");
			attention.setIsSendSms(true);

			
			AttentionProxy aProxy = new AttentionProxy();
			aProxy.sendAttention(attention);	
			
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存评价失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	/****************************************************************************************
	 * 功能:	获取任务的评价信息列表
 	****************************************************************************************/
	public ActionForward loadTaskSummary(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		
		//汇报Id
		String reportId = request.getParameter("fid");
		//用户id
		request.getParameter("userId");
		
		String taskId = request.getParameter("taskid");
		
		
		//用于区分是个人查看还是管理查看 参数manage不为空 就是管理员查看
		boolean isManage = request.getParameter("manage") != null ;
		
		TaskProxy taskProxy = new TaskProxy();
		MobileResult result = new MobileResult();
		try {
			List<TaskSummary> taskSummaryList = new ArrayList<TaskSummary>();

			// Both the task id and the report id are passed to getTaskSummaryList.
			taskSummaryList = taskProxy.getTaskSummaryList(taskId,reportId);

			String [] propertyNames = new String [] {"fid","reportId","taskId","time","processor","content"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (TaskSummary ts: taskSummaryList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", ts.getFid());
				bean.setString("reportId", ts.getReportId());
				bean.setString("taskId", ts.getTaskId());
				bean.setString("time",CommonUtils.format(ts.getCreateDate(), "yyyy-MM-dd"));
				// Each row's author name is looked up in HrCache by the summary's userId.
				bean.setString("processor", HrCache.getInstance().getUser(ts.getUserId()).getFname() );
				// Content is passed through SysUtil.formatStringForApp before it is sent to the
				// app.
				bean.setString("content", SysUtil.formatStringForApp(ts.getSummaryContent()));

				beans.add(bean);		
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("数据访问失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	

	/****************************************************************************************
	 * 功能:	删除过程记录
 	****************************************************************************************/
	public ActionForward delTaskReport(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Only the report is deleted; the parent task's state is not changed here.
			taskProxy.delTaskReport(fid);
			ResponseUtil.writeSuccess(response);

		} catch (Exception e) {
			// Uses the plain writeFailed response rather than an XML MobileResult, as
			// delTaskSummary does.
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}
	
	/****************************************************************************************
	 * 功能:	删除评价
 	****************************************************************************************/
	public ActionForward delTaskSummary(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Only the summary is deleted; the task's state is left as it is.
			taskProxy.delTaskSummary(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除任务
	 *
	 * **/
	public ActionForward delTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		MobileResult result = new MobileResult();
		try {
			// Unlike the two delete handlers above, the outcome is written as a MobileResult XML
			// envelope.
			taskProxy.delTaskBase(fid);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除任务失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 任务归档
	 */
	public ActionForward endTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		// The task id comes from the "fid" parameter; the task is loaded outside the try block.
		String taskId = request.getParameter("fid");
		String userId = request.getParameter("userId");
		TaskProxy taskProxy = new TaskProxy();
		TaskBase task = new TaskBase();
		task = taskProxy.getTaskBase(taskId);
		// 任务归档
		task.setTaskState(4);

		// 新增评价记录
		TaskSummary taskSummary = new TaskSummary();
		taskSummary.setFid(UUID.randomUUID().toString());
		taskSummary.setTaskId(taskId);
		taskSummary.setReportId(null);
		taskSummary.setHasAsscessory(false);
		taskSummary.setSummaryContent(null);
		taskSummary.setCreateDate(new Date());
		taskSummary.setUserId(userId);
		taskSummary.setIsDel(false);
		
		MobileResult result = new MobileResult();

		try {
			// The state change is written first and the archive summary second; either failure
			// produces the failed response.
			taskProxy.updateTask(task);
			taskProxy.saveTaskSummary(taskSummary);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("任务归档失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	/**
	 * 任务打分
	 */
	public ActionForward scoreTask(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		String taskId = request.getParameter("fid");
		// isScore is true only for "true" in any case; the score is parsed only then, and a
		// non-numeric score throws NumberFormatException outside the try block.
		Boolean isScore = new Boolean(request.getParameter("isScore"));
		Integer score = isScore ? new Integer(request.getParameter("score")) : null;
		String userId = RequestUtil.getUserId(request);
		TaskProxy taskProxy = new TaskProxy();
		TaskBase task = new TaskBase();
		// No field of the loaded task is changed before it is written back through updateTask
		// below.
		task = taskProxy.getTaskBase(taskId);
		

		// 新增评价记录
		TaskSummary taskSummary = new TaskSummary();
		taskSummary.setFid(UUID.randomUUID().toString());
		taskSummary.setTaskId(taskId);
		taskSummary.setReportId(null);
		taskSummary.setHasAsscessory(false);
		taskSummary.setSummaryContent(null);
		// Without isScore the summary carries a null score.
		if (isScore) {
			taskSummary.setScore(score);
		} else {
			taskSummary.setScore(null);
		}
		taskSummary.setCreateDate(new Date());
		// The scoring user comes from RequestUtil.getUserId, not from a parameter.
		taskSummary.setUserId(userId);
		taskSummary.setIsDel(false);
		try {
			taskProxy.updateTask(task);
			taskProxy.saveTaskSummary(taskSummary);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取所有的工作任务类别
	 * 
	 */
	public ActionForward getWorkTaskType(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		TaskProxy taskProxy = new TaskProxy();
		Map<String, String> taskTypeMap = new HashMap<String, String>();
		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			// Writes plain text instead of XML: one "id,name;" pair per type, so two types give
			// "t1,A;t2,B;" with a trailing semicolon, in the map's iteration order.
			StringBuffer sb = new StringBuffer();
			Set<Map.Entry<String,String>> set = taskTypeMap.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry = it.next();
				sb.append(entry.getKey()).append(",").append(entry.getValue()).append(";");
			}
			ResponseUtil.write(response,sb.toString());
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			// Failures are logged to the debug stream, not the error stream used by most handlers.
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return null;
	}
	
	public ActionForward toTaskList(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		// Becomes "taskList" only after the type list loads; otherwise the error forward is
		// returned.
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			request.setAttribute("taskTypes", taskTypes);
			returnUrl = "taskList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * 任务信息列表中点击进去的当前选择任务的基本信息
	 * */
	public ActionForward toTaskListDetail(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		MobileResult result = new MobileResult();
		String fid = request.getParameter("fid");
		String flag = request.getParameter("flag");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		// Loaded outside the try block, so a failure here is not turned into a failed XML
		// response.
		task = taskProxy.getTaskBase(fid);
		try {
			String strAttach = "";
			UploadProxy attachProxy = new UploadProxy();
			// Attachments are fetched whatever the task's flag says, unlike toTaskManageDetail; a
			// null list leaves strAttach empty.
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			if(accessorys!=null){
				strAttach =  MobileUtils.buildAttachXML(accessorys);
			}
			
			// Each report becomes "fid,name,date,content;", with the author name from HrCache and
			// the date as yyyy-MM-dd.
			StringBuffer sb = new StringBuffer();
			List<TaskReport> reportList = taskProxy.getTaskReportList(fid);
			for(TaskReport t : reportList){
				sb.append(t.getFid());
				sb.append(",");
				sb.append(HrCache.getInstance().getUser(t.getUserId()).getFname());
				sb.append(",");
				sb.append(CommonUtils.format(t.getCreateDate(),"yyyy-MM-dd"));
				sb.append(",");
				sb.append(SysUtil.formatStringForApp(t.getReportContent()));
				sb.append(";");
			}
			
			
			// A single bean with nine properties is built, so the list sent below always holds one
			// item.
			String [] propertyNames = new String [] {"fid","fname","state","time","processor","content","hasAttach","attach","reportContent"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", task.getFid());
			// Titles are cut at 10 characters here rather than 20: a title of 10 or more
			// characters becomes its first 10 plus "……".
			bean.setString("fname", task.getTaskTitle().length() < 10 ? task.getTaskTitle() : 
				StringUtils.substring(task.getTaskTitle(), 0,
						10)+"……");
			
			// The same 0 to 4 state labels as createSetResult; any other value leaves state unset.
			if(task.getTaskState()== 0){
				bean.setString("state","已保存");
			}else if(task.getTaskState() == 1){
				bean.setString("state","已下发");
			}else if(task.getTaskState() == 2){
				bean.setString("state","已汇报");
			}else if(task.getTaskState() == 3){
				bean.setString("state","已评价");
			}else if(task.getTaskState() == 4){
				bean.setString("state","已归档");
			}
			// Shows start and end date joined into one range string.
			bean.setString("time", CommonUtils.format(task.getStartDate(), "yyyy-MM-dd") + "至" + CommonUtils.format(task.getEndDate(), "yyyy-MM-dd"));
			// Falls back to unit names when user names are null or empty, while createSetResult
			// falls back only on null.
			if(StringUtils.isEmpty( task.getTaskUserNames())){
				bean.setString("processor",task.getTaskUnitNames());
			}else{
				bean.setString("processor", task.getTaskUserNames());
			}
			bean.setString("content",  SysUtil.formatStringForApp(task.getTaskContent()));
			bean.setString("hasAttach",task.getHasAsscessory() ? "YES" : "NO");
			bean.setString("attach", strAttach);
			// Reports are included only when flag is non-empty and at least one report exists; the
			// final ";" is dropped, so "a;b;" becomes "a;b".
			if(!StringUtils.isEmpty(flag)){
				if(reportList.size() > 0){
					String a3 = sb.toString();
					bean.setString("reportContent", a3.substring(0,a3.length()-1));	
				}else{
					bean.setString("reportContent", "");
				}
			}else{
				bean.setString("reportContent", "");
			}
			
			beans.add(bean);		

			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("数据访问失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	/**
	 * 任务信息汇报列表
	 * */
	public ActionForward toTaskListDetailReport(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		MobileResult result = new MobileResult();
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		
		try {
			List<TaskReport> reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
			String [] propertyNames = new String [] {"fid","time","processor","content","hasAttach","attach"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (TaskReport task : reportList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", task.getFid());
				bean.setString("time",CommonUtils.format(task.getCreateDate(), "yyyy-MM-dd"));
				bean.setString("processor",HrCache.getInstance().getUser(task.getUserId()).getFname());
				bean.setString("content", SysUtil.formatStringForApp(task.getReportContent()));
				bean.setString("hasAttach",task.getHasAsscessory() ? "YES" : "NO");
				
				String strAttach = "";
				UploadProxy attachProxy = new UploadProxy();
				// Attachments are looked up by each report's fid, one UploadProxy call per report,
				// regardless of the report's hasAsscessory flag.
				List<AccessoryBase> accessorys = attachProxy.getAccessorys(task.getFid());
				if(accessorys!=null){
					strAttach =  MobileUtils.buildAttachXML(accessorys);
				}
				bean.setString("attach", strAttach);
				
				beans.add(bean);		
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("数据访问失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	

	public ActionForward toTaskDetail(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		String returnUrl = "error";
		String fid = request.getParameter("fid");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		// Loaded outside the try block, as in toTaskManageDetail.
		task = taskProxy.getTaskBase(fid);
		Map<String, String> taskTypeMap = new HashMap<String, String>();
		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			if (task != null)
				task
						.setTaskType(taskTypeMap.get(task
								.getTaskType()));
			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (task.getHasAsscessory()) {

				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			List<TaskReport> reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
			// The current user and their unit ids are passed to getTaskReceiveType, whose int
			// result is exposed to the view as taskReceiveType.
			String userId = RequestUtil.getUserId(request);
			String unitId = "";
			HrProxy hrProxy = new HrProxy();
			unitId = hrProxy.getUserUnitIds(userId);
			int taskReceiveType = taskProxy.getTaskReceiveType(fid, unitId, userId);
			String reportid =UUID.randomUUID().toString();
			request.setAttribute("taskReceiveType",taskReceiveType);
			request.setAttribute("reportid",reportid);
			request.setAttribute("attachList", attachList);
			request.setAttribute("reportList", reportList);
			request.setAttribute("taskScore",taskProxy.getTaskSummaryScore(fid));
			request.setAttribute("TaskBase", task);
			returnUrl = "taskDetail";
		} catch (Exception e) {
			// Any failure is logged to the debug stream and the error forward is returned.
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return mapping.findForward(returnUrl);

		
	}
	
	/**
	 * 转到任务查询页面
	 * 
	 * **/
	public ActionForward toTaskSearch(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {

		String returnUrl = "error";
		// Always forwards to taskSearch; no data is loaded.
		returnUrl = "taskSearch";

		return mapping.findForward(returnUrl);

	}
	/**新增任务类型***/
	public ActionForward addTaskType(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		String fid = UUID.randomUUID().toString();
		String tname = request.getParameter("tname");
		String smemo = request.getParameter("smemo");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// 检查任务类型名称是否已经存在
			// 如果已经存在,返回存在标志
			int flag = taskProxy.getTaskTypeByName(StringUtils.trim(tname));
			if (flag > 0){
				ResponseUtil.write(response, "exists");
			} else {
				// The new type is placed after the current maximum order number, e.g. a maximum of
				// 4 gives 5.
				int max = taskProxy.getMaxOrderNub();
				// 如果不存在,新增
				TaskType taskType = new TaskType();
				taskType.setFid(fid);
				taskType.setTname(tname);
				taskType.setSmemo(smemo);
				taskType.setIsDefault(false);
				taskType.setIsDel(false);
				taskType.setOrderNub(max+1);
				taskProxy.saveTaskType(taskType);
				// On success the response body is just the new type's fid.
				ResponseUtil.write(response, fid);
			}
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	/**删除任务类型***/
	public ActionForward delTaskType(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response){
		String fid = request.getParameter("fid");;
		TaskProxy taskProxy = new TaskProxy();
		try {
			// No response is written on either outcome; failures are only logged.
			taskProxy.delTaskType(fid);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 根据模板fid返回具体的模板内容信息
	 * 
	 *  fid  模板的fid
	 * **/
	public ActionForward getTemplate(ActionMapping mapping, ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) {
		String fid = request.getParameter("fid");;
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			// 取出选中的模板
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);
			// Writes the raw template content instead of a MobileResult envelope.
			ResponseUtil.write(response,sysTemplate.getTemplateContent());
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
