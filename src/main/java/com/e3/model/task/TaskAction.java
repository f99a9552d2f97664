/*
 * Serves the task pages and AJAX calls of a Struts application: it creates, edits, lists, reports
 * on, evaluates, ends and scores tasks, and manages task types and templates. Page handlers load
 * data into request attributes and return a named forward, falling back to "error" when an
 * exception is caught. AJAX handlers write JSON, HTML, plain text or a success/failed marker
 * straight to the response and return null so Struts does not forward. Saving a task runs
 * saveTaskBase for the task and its receive rows, then taskToSearch for the search index, then
 * sends notices to users found by getUserids4UnitIds. Task state codes run 0 saved, 1 issued, 2
 * reported, 3 evaluated, 4 archived, as labelled in createSetResult.
 */
package com.e3.model.task;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.systemplate.SysTemplateProxy;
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
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls the public handler whose name matches the dispatch parameter configured in
 * the action mapping. The class has no fields of its own, and each handler creates fresh proxy
 * objects, so requests share no state through this class except the inherited log.
 */
public class TaskAction extends DispatchAction {

	/**
	 * 新建任务跳转
	 */
	public ActionForward toNewTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The task id is generated before the form is shown and is handed to the page as attribute
		// fid; saveTask reads the task id back from the fid parameter, so this value becomes the
		// stored key, and attachments are later looked up by the same id.
		String fid = UUID.randomUUID().toString();
		// Starts as "error" and is replaced only after every lookup in the try block succeeds, so
		// any caught exception sends the user to the error forward.
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			// The template type is not fixed in code: the fValue of the config parameter with
			// ftype "tasktemplate" decides which in-use templates are offered.
			ConfigParam configParam = configParamProxy.getConfigParamByFtype("tasktemplate");
			List<SysTemplate> sysTemplates = sysTemplateProxy.getUsingTemplateListByType(configParam.getfValue());
			request.setAttribute("sysTemplates", sysTemplates);
			request.setAttribute("taskTypes", taskTypes);
			request.setAttribute("fid", fid);
			
			returnUrl = "newTask";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);

	}

	/**
	 * 任务设置跳转
	 */
	public ActionForward toTaskManage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same pattern as toNewTask: the forward stays "error" unless the type list loads.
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

	/**
	 * 任务管理明细跳转
	 */
	public ActionForward toTaskManageDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		// Runs outside the try block, so an unchecked exception from this lookup reaches Struts
		// instead of producing the error forward.
		task = taskProxy.getTaskBase(fid);
		Map<String, String> taskTypeMap = new HashMap<String, String>();

		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			if (task != null) {
				// The stored task type is an id; it is swapped for its display name from the
				// id-to-name map on this in-memory object only, and nothing here saves the object
				// again. An id missing from the map becomes null.
				task.setTaskType(taskTypeMap.get(task.getTaskType()));
			}

			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are queried only when the task's attachment flag is set; otherwise the
			// page gets an empty list.
			if (task.getHasAsscessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			List<TaskReport> reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
			// A new report id is issued on each view and handed to the page; addTaskReport stores
			// a report under whatever fid the request carries.
			String reportid = UUID.randomUUID().toString();
			request.setAttribute("reportid",reportid);
			request.setAttribute("attachList",attachList);
			request.setAttribute("reportList",reportList);
			request.setAttribute("taskScore",taskProxy.getTaskSummaryScore(fid));
			request.setAttribute("TaskBase", task);
			// A non-blank fromAddress parameter selects the "taskDetailShow" forward; a missing or
			// blank one selects "taskmanagedetail".
			if (StringUtils.isBlank(request.getParameter("fromAddress"))){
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
	 * 任务管理分页处理
	 */
	public ActionForward loadTaskManageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PaginationInfo pageInfo = null;
		String userId = RequestUtil.getUserId(request);
		// taskState falls back to 0 when the parameter is blank. taskLevel falls back to 0 only
		// when the parameter is absent; an empty string makes parseInt throw NumberFormatException
		// before the try block.
		Integer taskState = 0;
		String taskType = request.getParameter("taskType");
		Integer taskLevel = Integer.parseInt((request.getParameter("taskLevel") == null) ? "0"
				: request.getParameter("taskLevel"));
		String taskNo = request.getParameter("taskNo");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		String taskTitle = request.getParameter("taskTitle");
		String taskRadio = request.getParameter("taskRadio");
		String recieverIds = request.getParameter("recieverIds");
		String showRadio = request.getParameter("showRadio");
		String copyRecieverIds = request.getParameter("copyRecieverIds");
		if (StringUtils.isNotBlank(request.getParameter("taskState"))){
			taskState = Integer.valueOf(request.getParameter("taskState"));
		}
		// Page size is fixed at 20: page "3" gives startRow (3 - 1) * 20 = 40, and a blank page
		// gives 0. The same 20 is passed as the row limit below.
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		Sort sort = new Sort(request);
		int iCount = 0;
        TaskProxy taskProxy = new TaskProxy();
		List<TaskBase> sendTaskBaseList = new ArrayList<TaskBase>();
	    Map<String, String> taskTypeMap = new HashMap<String, String>(); 
        try{
        	taskTypeMap = taskProxy.getAllTaskTypeList();
        	List<Bean> taskBeanList = null;
        	// The count and the page query take the same filter arguments, so iCount is the total
        	// behind the rows returned and drives the next and previous page indexes.
        	iCount = taskProxy.getSendTaskListCount(userId,taskTitle,taskType,taskNo,taskState,taskLevel,
        			startDate,endDate,taskRadio,recieverIds,showRadio,copyRecieverIds);
        	sendTaskBaseList = taskProxy.getSendTaskList(userId,taskTitle,taskType,taskNo,taskState,taskLevel,
        			startDate,endDate,taskRadio,recieverIds,showRadio,copyRecieverIds,startRow, 20);
        	taskBeanList = createSetResult(sendTaskBaseList,taskTypeMap);
        	pageInfo = new PaginationInfo(request, iCount, page);
			// The rows go out as dataset "taskList" with sort and paging info, and the paging
			// numbers are repeated as form values in the same JSON.
			TableValue table = new TableValue();
			table.setDatasetName("taskList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(taskBeanList);
			
			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("iCount", iCount);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = null;
			data = jr.toJsonString();
			ResponseUtil.write(response, data);
        }catch(Exception e){
        	// On failure the failed marker is written before the stack trace is logged; the
        	// handler still returns null.
        	ResponseUtil.writeFailed(response);
        	e.printStackTrace(LogUtil.getErrorStream(log));

        }
		return null;
	}
	
	/**
	 * Turns tasks into display beans for the list tables; loadTaskManageList and
	 * loadReceiveTaskList both use it. Titles and numbers of 20 or more characters are cut to
	 * their first 20 characters plus an ellipsis, so a 25-character title shows 20 characters and
	 * "……". A null title or number throws and fails the whole list.
	 */
	private List<Bean> createSetResult(List<TaskBase> TaskBaseList,Map<String, String> taskTypeMap) throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		// The wrapper is built with twelve field names, and the loop sets exactly those twelve
		// keys on each bean.
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "taskTitle",
				"taskNo", "taskUser","sendUserName", "sendDate", "taskType","taskLevel", "startDate", "endDate", "taskState","action"});
		for (TaskBase taskBase : TaskBaseList) {
			Bean bean = workflowBeanWrapper.getBean("taskBase");
			bean.setString("fid", taskBase.getFid());
			bean.setString("taskTitle", (taskBase.getTaskTitle().length() < 20)? taskBase.getTaskTitle():StringUtils.substring(taskBase.getTaskTitle(), 0, 20)+"……");
			bean.setString("taskNo", (taskBase.getTaskNo().length() < 20)? taskBase.getTaskNo():StringUtils.substring(taskBase.getTaskNo(), 0, 20)+"……");
			// A type id that is not in the map gives null in this column.
			bean.setString("taskType", taskTypeMap.get(taskBase.getTaskType()));
			// Level 0 shows 普通 (normal); every other value shows 紧急 (urgent).
			bean.setString("taskLevel", taskBase.getTaskLevel()==0?"普通":"紧急");
			// User names are shown when present, and unit names otherwise; saveTask fills only one
			// of the two pairs, depending on taskRadio.
			bean.setString("taskUser", (taskBase.getTaskUserNames() == null) ? taskBase.getTaskUnitNames() : taskBase.getTaskUserNames());
			bean.setString("sendUserName", taskBase.getSendUserName());
			bean.setString("sendDate", CommonUtils.format(taskBase.getCreateDate(), "yyyy-MM-dd"));
			// Codes 0 to 4 map to saved, issued, reported, evaluated and archived; any other code
			// leaves taskState unset on the bean.
			if (taskBase.getTaskState() == 0){
				bean.setString("taskState", "已保存");
			}else if (taskBase.getTaskState() == 1){
				bean.setString("taskState", "已下发");
			}else if (taskBase.getTaskState() == 2){
				bean.setString("taskState", "已汇报");
			}else if (taskBase.getTaskState() == 3){
				bean.setString("taskState", "已评价");
			}else if (taskBase.getTaskState() == 4){
				bean.setString("taskState", "已归档");				
			}
			bean.setString("startDate", CommonUtils.format(taskBase.getStartDate(), "yyyy-MM-dd"));
			bean.setString("endDate", CommonUtils.format(taskBase.getEndDate(), "yyyy-MM-dd"));
			// The raw state code is sent as well as the label, so the client has the number
			// itself.
			bean.setString("action", String.valueOf(taskBase.getTaskState()));
			SetList.add(bean);
		}
		return SetList;
	}
	
	/**
	 * 接收任务分页处理
	 */
	public ActionForward loadReceiveTaskList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PaginationInfo pageInfo = null;
		String userId = RequestUtil.getUserId(request);
		// taskState and receiveType are required here: a missing or non-numeric value makes
		// parseInt throw NumberFormatException before the try block. saveTaskBase writes receive
		// rows with type 0 for direct receivers and 1 for copy receivers.
		Integer taskState = Integer.parseInt(request.getParameter("taskState"));
		String taskType = request.getParameter("taskType");
		Integer taskLevel = Integer.parseInt((request.getParameter("taskLevel") == null) ? "0"
				: request.getParameter("taskLevel"));
		String taskNo = request.getParameter("taskNo");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		String taskTitle = request.getParameter("taskTitle");
		String sendUser = request.getParameter("sendUser");
		Integer receiveType = Integer.parseInt(request.getParameter("receiveType"));
		String unitId = "";
		HrProxy hrProxy = new HrProxy();
		// The user's unit ids are passed with the user id to both the count and the list query.
		unitId = hrProxy.getUserUnitIds(userId);

		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// Same 20-row paging as loadTaskManageList: page 2 starts at row 20.
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		Sort sort = new Sort(request);
		int iCount = 0;
        TaskProxy taskProxy = new TaskProxy();
		List<TaskBase> receiveTaskBaseList = new ArrayList<TaskBase>();
	    Map<String, String> taskTypeMap = new HashMap<String, String>(); 
        try{
        	taskTypeMap = taskProxy.getAllTaskTypeList();
        	
        	List<Bean> taskBeanList = null;
        	// Count and list take identical filters so the pager total matches the rows shown.
        	iCount = taskProxy.getTaskListCount(sendUser, userId, unitId, receiveType, taskType, taskNo, taskTitle, taskState, taskLevel, startDate, endDate);
        	receiveTaskBaseList = taskProxy.getTaskList(sendUser, userId, unitId, receiveType, taskType, taskNo, taskTitle, taskState, taskLevel, startDate, endDate, startRow, 20);
        	taskBeanList = createSetResult(receiveTaskBaseList,taskTypeMap);
        	pageInfo = new PaginationInfo(request, iCount, page);
			TableValue table = new TableValue();
			table.setDatasetName("taskList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(taskBeanList);
			
			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("iCount", iCount);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = null;
			data = jr.toJsonString();
			ResponseUtil.write(response, data);
        }catch(Exception e){
        	// Unlike loadTaskManageList, this one logs the error before writing the failed marker.
        	e.printStackTrace(LogUtil.getErrorStream(log));
        	ResponseUtil.writeFailed(response);
        }
		return null;
	}
	
	/**
	 * 修改任务跳转
	 */
	public ActionForward toEditTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		// Loaded outside the try block; an unchecked exception here escapes to Struts rather than
		// forwarding to error.
		TaskBase taskBase = taskProxy.getTaskBase(fid);
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		try {
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			
			// Same template lookup as toNewTask, so editing offers the same in-use templates.
			ConfigParam configParam = configParamProxy.getConfigParamByFtype("tasktemplate");
			List<SysTemplate> sysTemplates = sysTemplateProxy.getUsingTemplateListByType(configParam.getfValue());
			request.setAttribute("sysTemplates", sysTemplates);
			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are fetched only when the stored task says it has them.
			if (taskBase.getHasAsscessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			// The form's copy-receiver switch is set on when either copy field is non-null;
			// saveTask and updateTask read the switch back from the isCopyReciever parameter.
			if (taskBase.getShowUnitIds()!=null||taskBase.getShowUserIds()!=null){
				request.setAttribute("isCopyReciever", "true");
			}else{
				request.setAttribute("isCopyReciever", "false");
			}
			request.setAttribute("attachList",attachList);
			request.setAttribute("taskTypes", taskTypes);
			request.setAttribute("taskBase", taskBase);
			returnUrl = "editTask";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);

	}

	/**
	 * 保存任务
	 */
	public ActionForward saveTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 任务ID
		String fid = request.getParameter("fid");

		// 父任务编号
		String pid = (request.getParameter("pid") == null) ? request.getParameter("fid") : request
				.getParameter("pid");
		// 任务标题
		String taskTitle = request.getParameter("taskTitle");
		// 任务编号
		String taskNo = request.getParameter("taskNo");
		// 任务类型
		String taskType = request.getParameter("taskType");
		// 任务级别
		Integer taskLevel = Integer.parseInt((request.getParameter("taskLevel") == null) ? "0"
				: request.getParameter("taskLevel"));
		// 任务下发
		String sendUserId = RequestUtil.getUserId(request);
		// The sender's display name is read from HrCache once and stored on the task; the list
		// column and the search index both show this stored name.
		String sendUserName = HrCache.getInstance().getUser(sendUserId).getFname();
		
		// 机构ID
		String taskUnitIds = null;
		// 机构名称
		String taskUnitNames = null;
		// 个人ID
		String taskUserIds = null;
		// 个人名称
		String taskUserNames = null;
		// 接收人员/机构
		String taskRadio = request.getParameter("taskRadio");
		// taskRadio "user" fills the user pair; any other value, including a missing parameter,
		// fills the unit pair. The other pair stays null, which createSetResult and saveTaskBase
		// depend on.
		if (StringUtils.equals(taskRadio, "user")){
			taskUserIds = request.getParameter("recieverIds");
			taskUserNames = request.getParameter("recieverNames");
		}else{
			taskUnitIds = request.getParameter("recieverIds");
			taskUnitNames = request.getParameter("recieverNames");			
		}
		// 是否存在抄送接收人员
		Boolean isCopyReciever = new Boolean(request.getParameter("isCopyReciever"));

		// 抄送机构ID
		String showUnitIds = null;
		// 抄送机构名称
		String showUnitNames = null;
		// 抄送个人ID
		String showUserIds = null;
		// 抄送个人名称
		String showUserNames = null;
		// new Boolean(String) is true only for "true", ignoring case; any other value, including
		// null, leaves all four copy fields null.
		if (isCopyReciever){
			// 抄送接收人员/机构
			String showRadio = request.getParameter("showRadio");
			if (StringUtils.equals(showRadio, "user")){
				showUserIds = request.getParameter("copyRecieverIds");
				showUserNames = request.getParameter("copyRecieverNames");
			}else{
				showUnitIds = request.getParameter("copyRecieverIds");
				showUnitNames = request.getParameter("copyRecieverNames");			
			}
		}
		
		// 任务开始日期
		String strstartdate = request.getParameter("startDate");

		// 任务结束日期
		String strenddate = request.getParameter("endDate");
		
		// 是否存在任务附件
		Boolean hasAsscessory = new Boolean(request.getParameter("hasAsscessory"));
		
		// 任务说明（内容）
		String taskContent = request.getParameter("taskContent");
		
		
		// The task is saved directly in state 1 (issued); no handler here stores state 0.
		TaskBase task = new TaskBase() ;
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
		task.setTaskState(1);
		task.setHasAsscessory(hasAsscessory);
		task.setTaskContent(taskContent);
		Date startDate = null;
		Date endDate = null;
		try{
			// The formatter is local to this request. Dates must be yyyy-MM-dd, blank dates are
			// stored as null, and unparseable text writes the failed marker and returns before
			// anything is saved.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startDate = StringUtils.isBlank(strstartdate) ? null : df.parse(strstartdate); 	
			endDate = StringUtils.isBlank(strenddate) ? null : df.parse(strenddate); 
		}catch(ParseException e){
			ResponseUtil.writeFailed(response);
			return null;
		}
	    task.setStartDate(startDate);
		task.setEndDate(endDate);
		task.setCreateDate(new Date());
		task.setIsDel(false);
		
		try {
			// Order matters: the task and its receive rows are stored first, then indexed.
			// taskToSearch catches its own exceptions, so an index failure does not undo or fail
			// the save. A save failure is logged as a failed operation and returns before any
			// notice is sent.
			saveTaskBase(task,0);
			taskToSearch(task,0);
			// The success marker is written before the notices are built, so the client's result
			// does not depend on notification.
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "保存任务", false, 35);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		//发送提醒
		List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
		// Keys of this map are the distinct user ids to notify, covering direct and copy users and
		// the members of direct and copy units; a user found twice gets one notice.
		HashMap<String, String> idsMap = getUserids4UnitIds(task);
		Iterator it = idsMap.entrySet().iterator();
        while(it.hasNext()){
        	Map.Entry obj = (Map.Entry)it.next();
        	AttentionBase attention = new AttentionBase();			
			attention.setUserid(obj.getKey().toString());
			attention.setContent(task.getTaskContent());
			// Each notice gets its own id, message type "35" (the same code used in the operation
			// log above), and a memo of the first 50 characters of the content with HTML removed.
			attention.setFid(UUID.randomUUID().toString());
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(task.getTaskContent()), 0, 50));
			// The title is the current user's name, then 指派任务： ("assigned task:"), then the task
			// title.
			attention.setTitle(RequestUtil.getUser(request).getFname() + "指派任务：" + taskTitle);
			attention.setMessagetype("35");
			attention.setRelativeId(task.getFid());
			attention.setSenddate(new Date());
			attention.setSenderid(RequestUtil.getUserId(request));	
			attention.setUrl("");
			attention.setIsSendSms(true);
			
			attentionList.add(attention);
        }
		AttentionProxy aProxy = new AttentionProxy();
		aProxy.sendAttention(attentionList);
		return null;
	}
	/**
	 * 获取发送消息人id
	 * @param task
	 * @return
	 */
	private HashMap<String,String> getUserids4UnitIds(TaskBase task){
		// Used as a set: key and value are both the user id. Given direct users "u1,u2" and a copy
		// unit whose members are u2 and u3, the result holds u1, u2 and u3.
		HashMap<String,String> idsMap = new HashMap<String,String>();
		if(StringUtils.isNotEmpty(task.getTaskUserIds())){
			String[] userids = StringUtils.split(task.getTaskUserIds(),",");
			// StringUtils.split drops empty tokens, so "u1,,u2" yields two ids, and a string of
			// commas alone yields an empty array, which this check skips.
			if(userids.length > 0)
			{
				for(int i=0;i<userids.length;i++){
					idsMap.put(userids[i], userids[i]);
				}				
			}
		}
		if(StringUtils.isNotEmpty(task.getShowUserIds())){
			String[] userids = StringUtils.split(task.getShowUserIds(),",");
			if(userids.length > 0)
			{
				for(int i=0;i<userids.length;i++){
					idsMap.put(userids[i], userids[i]);
				}				
			}
		}
		if(StringUtils.isNotEmpty(task.getTaskUnitIds())){
			String[] unitids = StringUtils.split(task.getTaskUnitIds(),',');
			
			if(unitids.length > 0)
			{
				for(int i=0;i<unitids.length;i++){
					try{
						// Units are expanded to their member users through HrCache; any exception
						// while resolving one unit id is swallowed, and that unit simply adds no
						// users.
						List<HrUser> userList = HrCache.getInstance().getUnit(unitids[i]).getUsers();
						for(HrUser user: userList){
							idsMap.put(user.getFid(), user.getFid());
						}
					}catch(Exception e){
						
					}
				}				
			}
		}
		if(StringUtils.isNotEmpty(task.getShowUnitIds())){
			String[] unitids = StringUtils.split(task.getShowUnitIds(),',');
			
			if(unitids.length > 0)
			{
				for(int i=0;i<unitids.length;i++){
					try{
						// Copy units are expanded the same way; copy and direct recipients end up
						// in one map.
						List<HrUser> userList = HrCache.getInstance().getUnit(unitids[i]).getUsers();
						for(HrUser user: userList){
							idsMap.put(user.getFid(), user.getFid());
						}
					}catch(Exception e){
						
					}
				}				
			}
		}
		return idsMap;
	}
	/**
	 * 保存任务、任务接收、任务抄送
	 */
	private void saveTaskBase(TaskBase taskBase, int saveOrUpdate) throws Exception {
        // Builds one TaskReceive row per receiver id, each with a fresh UUID, then hands the task
        // and all rows to the proxy in one call. For example, unit ids "d1,d2" with copy user "u1"
        // give three rows: d1 with type 0, d2 with type 0, u1 with type 1.
        TaskProxy taskProxy = new TaskProxy();
        List<TaskReceive> taskReceiveList = new ArrayList<TaskReceive>();
       // 处理接收人
        if (StringUtils.isNotEmpty(taskBase.getTaskUnitIds())){
        	String[] unitids = StringUtils.split(taskBase.getTaskUnitIds(),",");
        	if (unitids.length > 0){
        		for (int i = 0; i< unitids.length; i++){
        			TaskReceive taskReceive = new TaskReceive();
        			taskReceive.setFid(UUID.randomUUID().toString());
        			taskReceive.setTaskId(taskBase.getFid());
        			taskReceive.setUnitId(unitids[i]);
        			taskReceive.setUserId(null);
        			// Type 0 marks a direct receiver; copy receivers below get type 1.
        			taskReceive.setReceiveType(0);
        			taskReceiveList.add(taskReceive);
        		}
        	}
        }else if (StringUtils.isNotEmpty(taskBase.getTaskUserIds())){
        	String[] userids = StringUtils.split(taskBase.getTaskUserIds(),",");
        	if (userids.length > 0){
        		for (int i = 0; i< userids.length; i++){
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

       //处理抄送人
        if (StringUtils.isNotEmpty(taskBase.getShowUnitIds())){
        	String[] showunitids = StringUtils.split(taskBase.getShowUnitIds(),",");
        	if (showunitids.length > 0){
        		for (int i = 0; i< showunitids.length; i++){
        			TaskReceive taskReceive = new TaskReceive();
        			taskReceive.setFid(UUID.randomUUID().toString());
        			taskReceive.setTaskId(taskBase.getFid());
        			taskReceive.setUnitId(showunitids[i]);
        			taskReceive.setUserId(null);
        			taskReceive.setReceiveType(1);
        			taskReceiveList.add(taskReceive);
        		}
        	}
        }else if (StringUtils.isNotEmpty(taskBase.getShowUserIds())){
        	String[] showuserids = StringUtils.split(taskBase.getShowUserIds(),",");
        	if (showuserids.length > 0){
        		for (int i = 0; i< showuserids.length; i++){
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
        // 0 inserts through saveTask; any other value goes to updateTask with the same row list.
        if (saveOrUpdate == 0){
        	taskProxy.saveTask(taskBase, taskReceiveList);
        }else{
        	taskProxy.updateTask(taskBase, taskReceiveList);
        }
	}
	
	/**
	 * 更新任务、任务接收、任务抄送
	 */
	public ActionForward updateTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 任务ID
		String fid = request.getParameter("fid");

		// 父任务编号
		String pid = (request.getParameter("pid") == null) ? request.getParameter("fid") : request
				.getParameter("pid");
		// 任务标题
		String taskTitle = request.getParameter("taskTitle");
		// 任务编号
		String taskNo = request.getParameter("taskNo");
		// 任务类型
		String taskType = request.getParameter("taskType");
		// 任务级别
		Integer taskLevel = Integer.parseInt((request.getParameter("taskLevel") == null) ? "0"
				: request.getParameter("taskLevel"));
		// 任务下发
		String sendUserId = RequestUtil.getUserId(request);
		// The sender name is looked up but not used; the stored task keeps its original sender
		// fields.
		HrCache.getInstance().getUser(sendUserId).getFname();
		
		// 机构ID
		String taskUnitIds = null;
		// 机构名称
		String taskUnitNames = null;
		// 个人ID
		String taskUserIds = null;
		// 个人名称
		String taskUserNames = null;
		// 接收人员/机构
		String taskRadio = request.getParameter("taskRadio");
		if (StringUtils.equals(taskRadio, "user")){
			taskUserIds = request.getParameter("recieverIds");
			taskUserNames = request.getParameter("recieverNames");
		}else{
			taskUnitIds = request.getParameter("recieverIds");
			taskUnitNames = request.getParameter("recieverNames");			
		}
		// 是否存在抄送接收人员
		Boolean isCopyReciever = new Boolean(request.getParameter("isCopyReciever"));

		// 抄送机构ID
		String showUnitIds = null;
		// 抄送机构名称
		String showUnitNames = null;
		// 抄送个人ID
		String showUserIds = null;
		// 抄送个人名称
		String showUserNames = null;
		if (isCopyReciever){
			// 抄送接收人员/机构
			String showRadio = request.getParameter("showRadio");
			if (StringUtils.equals(showRadio, "user")){
				showUserIds = request.getParameter("copyRecieverIds");
				showUserNames = request.getParameter("copyRecieverNames");
			}else{
				showUnitIds = request.getParameter("copyRecieverIds");
				showUnitNames = request.getParameter("copyRecieverNames");			
			}
		}
		
		// 任务开始日期
		String strstartdate = request.getParameter("startDate");

		// 任务结束日期
		String strenddate = request.getParameter("endDate");
		
		// 是否存在任务附件
		Boolean hasAsscessory = new Boolean(request.getParameter("hasAsscessory"));
		
		// 任务说明（内容）
		String taskContent = request.getParameter("taskContent");
		TaskProxy taskProxy = new TaskProxy();
		// Loads the stored task so fields that the form does not send, such as the sender, keep
		// their saved values; every form field then overwrites its counterpart, including setting
		// null on the receiver pair that taskRadio did not choose.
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
		// An edit puts the task back in state 1 whatever state it was in.
		task.setTaskState(1);
		task.setHasAsscessory(hasAsscessory);
		task.setTaskContent(taskContent);
		Date startDate = null;
		Date endDate = null;
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			startDate = StringUtils.isBlank(strstartdate) ? null : df.parse(strstartdate); 	
			endDate = StringUtils.isBlank(strenddate) ? null : df.parse(strenddate); 
		}catch(ParseException e){
			ResponseUtil.writeFailed(response);
			return null;
		}
	    task.setStartDate(startDate);
		task.setEndDate(endDate);
		// The create date is reset to now on each update, which changes the send date shown in
		// lists and the date sent to the search index.
		task.setCreateDate(new Date());
		task.setIsDel(false);
		
		try {
			// Mode 1 routes to the proxy's update path and to search operation 2; unlike saveTask,
			// a success is also written to the operation log and no notices are sent.
			saveTaskBase(task,1);
			taskToSearch(task,1);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "保存任务", true, 35);
			
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "保存任务", false, 35);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		} 
		return null;
	}

	/**
	 * 任务更新至搜索模块
	 * 
	 * @param taskBase
	 */
	private void taskToSearch(TaskBase taskBase, int saveOrUpdate) {
		try {
			// The document's user list is built from the sender, the direct receiver users and the
			// copy users; unit receivers are not expanded here, and the sender is added at the
			// start and again at the end.
			List<String> userList = new ArrayList<String>();
			userList.add(taskBase.getSendUserId());
			String[] userids = null;
			if (taskBase.getTaskUserIds()!=null){
				// String.split keeps empty middle tokens, so "u1,,u2" adds "u1", "", "u2", unlike
				// the StringUtils.split used elsewhere.
				userids = taskBase.getTaskUserIds().split(",");
				for (int i = 0; i < userids.length; i++) {
					userList.add(userids[i]);
				}
			}
			userids = null;
			if (taskBase.getShowUserIds()!=null){
				userids = taskBase.getShowUserIds().split(",");
				for (int i = 0; i < userids.length; i++) {
					userList.add(userids[i]);
				}
			}
			userList.add(taskBase.getSendUserId());
			// Mode 0 (save) maps to operation 1, mode 1 (update) to operation 2, and any other
			// mode leaves 0.
			int iOperate = 0;
			if (saveOrUpdate ==0){
				iOperate = 1;
			}else if(saveOrUpdate == 1){
				iOperate = 2;
			}
			SearchDocInfo docInfo = new SearchDocInfo("task", taskBase.getFid(),
					false, iOperate, taskBase.getTaskTitle(),
					taskBase.getSendUserName(), taskBase.getCreateDate(), taskBase
							.getTaskContent(), userList);
			// The task id is also given as the attachment key, matching how attachments are looked
			// up by task id in the detail handlers.
			docInfo.addAccessory(taskBase.getFid());
			docInfo.addField("userName", taskBase.getSendUserName());
			docInfo.addField("createDate", CommonUtils.format(taskBase.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			// Failures are only logged, so callers cannot tell whether indexing succeeded.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 增加任务汇报
	 */
	public ActionForward addTaskReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String taskId = request.getParameter("taskid");
		String reportContent = request.getParameter("reportContent");
		String userId = RequestUtil.getUserId(request);
		// The attachment flag parameter here is lower-case "hasasscessory", unlike the task forms.
		Boolean hasAsscessory = new Boolean(request.getParameter("hasasscessory"));

		TaskReport taskReport = new TaskReport();
		taskReport.setFid(fid);
		taskReport.setTaskId(taskId);
		taskReport.setReportContent(reportContent);
		taskReport.setUserId(userId);
		taskReport.setIsDel(false);
		taskReport.setCreateDate(new Date());
		taskReport.setHasAsscessory(hasAsscessory);
		TaskProxy taskProxy = new TaskProxy();
		TaskBase task = new TaskBase();
		// Loaded before the try block; the report's own id comes from the request, so it is
		// normally the reportid issued by the detail page.
		task = taskProxy.getTaskBase(taskId);
		// Adding a report sets state 2 whatever the current state, so an evaluated task (3) goes
		// back to 2.
		task.setTaskState(2);
		try {
			// The report is stored before the task update; a failure in either writes the failed
			// marker and skips the notice.
			taskProxy.saveTaskReport(taskReport);
			taskProxy.updateTask(task);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}
		//发送提醒		
		AttentionBase attention = new AttentionBase();
		// The notice goes to the task's sender with message type "36", and it points at the report
		// id rather than the task id.
		attention.setUserid(task.getSendUserId());
		attention.setContent(taskReport.getReportContent());
		attention.setFid(UUID.randomUUID().toString());
		attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(taskReport.getReportContent()), 0, 50));
		attention.setTitle(RequestUtil.getUser(request).getFname() + ":汇报任务"
				+ task.getTaskTitle());
		attention.setMessagetype("36");
		attention.setRelativeId(taskReport.getFid());
		attention.setSenddate(new Date());
		attention.setSenderid(RequestUtil.getUserId(request));
		attention.setUrl("");
		attention.setIsSendSms(true);
		
		AttentionProxy aProxy = new AttentionProxy();
		aProxy.sendAttention(attention);
		return null;
	}

	/**
	 * 任务评价汇报
	 */
	public ActionForward addTaskSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("taskId");
        String reportId = request.getParameter("reportId");
        String summaryContent = request.getParameter("summaryContent");
        String userId = RequestUtil.getUserId(request);
        
        TaskSummary taskSummary = new TaskSummary();
        taskSummary.setFid(UUID.randomUUID().toString());
        taskSummary.setTaskId(taskId);
        taskSummary.setReportId(reportId);
        taskSummary.setHasAsscessory(false);
        taskSummary.setSummaryContent(summaryContent);
        taskSummary.setCreateDate(new Date());
        taskSummary.setUserId(userId);
        taskSummary.setIsDel(false);
        TaskProxy taskProxy = new TaskProxy();
        TaskBase task = new TaskBase();
        task = taskProxy.getTaskBase(taskId);
        task.setTaskState(3);
        // The evaluator's own id is the fallback recipient; it is replaced only if one of the
        // task's reports has an id equal to reportId, so an unmatched reportId sends the notice to
        // the evaluator.
        String reporterId = taskSummary.getUserId();
        try {
        	for (TaskReport taskReport : taskProxy.getTaskReportList(taskId)) {
        		if (StringUtils.equals(taskReport.getFid(), reportId)) {
        			reporterId = taskReport.getUserId();
        		}
        	}
        	// State becomes 3, and the task update runs before the summary is saved.
        	taskProxy.updateTask(task);
        	taskProxy.saveTaskSummary(taskSummary);
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}
		//发送提醒		
		AttentionBase attention = new AttentionBase();
		attention.setUserid(reporterId);
		attention.setContent(taskSummary.getSummaryContent());
		attention.setFid(UUID.randomUUID().toString());
		attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(taskSummary.getSummaryContent()), 0, 50));
		attention.setTitle(RequestUtil.getUser(request).getFname() + "：评价汇报"
				+ task.getTaskTitle());
		// Message type "37" marks an evaluation notice; it points at the new summary's id.
		attention.setMessagetype("37");
		attention.setRelativeId(taskSummary.getFid());
		attention.setSenddate(new Date());
		attention.setSenderid(RequestUtil.getUserId(request));
		attention.setUrl("");
		attention.setIsSendSms(true);
		AttentionProxy aProxy = new AttentionProxy();
		aProxy.sendAttention(attention);	
		return null;
	}
	
	/**
	 * 加载评价汇报内容
	 */
	public ActionForward loadTaskSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Returns an HTML fragment, not JSON: one block per summary of the given task and report.
		String reportId = request.getParameter("reportid");
		String taskId = request.getParameter("taskid");
		// manage is true only for the string "true", ignoring case.
		Boolean isManage = new Boolean(request.getParameter("manage"));
		TaskProxy taskProxy = new TaskProxy();
		String userId = RequestUtil.getUserId(request);
		TaskBase task = taskProxy.getTaskBase(taskId);
		try {
			List<TaskSummary> taskSummaryList = new ArrayList<TaskSummary>();
			taskSummaryList = taskProxy.getTaskSummaryList(taskId,reportId);
			StringBuffer body = new StringBuffer("");
			Iterator iterator = taskSummaryList.iterator();
			while (iterator.hasNext()) {
				TaskSummary taskSummary = (TaskSummary) iterator.next();
				
				body.append("<div onmouseover='MM_over(this)' onmouseout='MM_out(this)' style=' position:relative; top:0px;'>")
					.append("<div class='taskreply_con'><font class='font7'>")
					.append(HrCache.getInstance().getUser(taskSummary.getUserId()).getFname()).append(":").append("</font>");
				// Summary content is passed through escapeMarkup before it is placed in the
				// markup, while the author name from HrCache is appended as is.
				body.append(CommonUtils.escapeMarkup(taskSummary.getSummaryContent())).append("</div>");
				body.append("<div class='gray' style='padding-left: 20px;'>")
					.append("评价时间：").append(StringUtils.substring(String.valueOf(taskSummary.getCreateDate()), 0, 16));
				// The delete button is emitted only in manage mode, only for summaries written by
				// the current user, and only while the task is not archived (state 4); it calls
				// the page's delTaskSummary with the summary id and task id.
				if (isManage&&(StringUtils.equals(taskSummary.getUserId(), userId))&&task.getTaskState()!=4){
		            body.append("<span style='display:none;position:absolute;left:180px;bottom:5px;z-index:5;'>")
			            .append("<button title='删除' class=\"btn_del\" onclick=\"delTaskSummary('")
			            .append(taskSummary.getFid()).append("','").append(taskId).append("'");
			            body.append(")\"></button></span>");
	    		}
				body.append("</div></div>");
				
			}
			ResponseUtil.write(response, body.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * 任务汇报删除
	 */
	public ActionForward delTaskReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Deletes a single report by id; the response is just the success or failed marker.
			taskProxy.delTaskReport(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * 删除评价汇报
	 */
	public ActionForward delTaskSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Deletes a single summary by id, as used by the button built in loadTaskSummary.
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
	 */
	public ActionForward delTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Deletes the task by id; this handler itself does not call the search index.
			taskProxy.delTaskBase(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * 结束任务
	 */
	public ActionForward endTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("fid");
        String userId = RequestUtil.getUserId(request);
        
        TaskProxy taskProxy = new TaskProxy();
        TaskBase task = new TaskBase();
        task = taskProxy.getTaskBase(taskId);
        // Ending sets state 4, which also hides the delete buttons in loadTaskSummary.
        task.setTaskState(4);
        
        // A summary with no report and no content records who ended the task and when; it is saved
        // after the task update.
        TaskSummary taskSummary = new TaskSummary();
        taskSummary.setFid(UUID.randomUUID().toString());
        taskSummary.setTaskId(taskId);
        taskSummary.setReportId(null);
        taskSummary.setHasAsscessory(false);
        taskSummary.setSummaryContent(null);
        taskSummary.setCreateDate(new Date());
        taskSummary.setUserId(userId);
        taskSummary.setIsDel(false);
        try{
            taskProxy.updateTask(task);
            taskProxy.saveTaskSummary(taskSummary);
            ResponseUtil.writeSuccess(response);
        } catch (Exception e){
        	ResponseUtil.writeFailed(response);
			e.printStackTrace();        	
        }
		return null;		
	}

	/**
	 * 评分
	 */
	public ActionForward scoreTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        String taskId = request.getParameter("fid");
        Boolean isScore = new Boolean(request.getParameter("isScore"));
        // The score parameter is parsed before the try block even when isScore is false, so a
        // missing or non-numeric score throws NumberFormatException.
        Integer score = new Integer(request.getParameter("score"));
        String userId = RequestUtil.getUserId(request);
        TaskProxy taskProxy = new TaskProxy();
        TaskBase task = new TaskBase();
        task = taskProxy.getTaskBase(taskId);
        
        TaskSummary taskSummary = new TaskSummary();
        taskSummary.setFid(UUID.randomUUID().toString());
        taskSummary.setTaskId(taskId);
        taskSummary.setReportId(null);
        taskSummary.setHasAsscessory(false);
        taskSummary.setSummaryContent(null);
        // The score is stored only when isScore is "true" (any case); otherwise the summary row
        // carries a null score.
        if (isScore){
            taskSummary.setScore(score);        	
        }else{
            taskSummary.setScore(null);        	
        }
        taskSummary.setCreateDate(new Date());
        taskSummary.setUserId(userId);
        taskSummary.setIsDel(false);
        try{
            // The loaded task is passed to updateTask without any field being changed in this
            // handler, and the score is recorded only through the new summary row.
            taskProxy.updateTask(task);
            taskProxy.saveTaskSummary(taskSummary);
            ResponseUtil.writeSuccess(response);
        } catch (Exception e){
        	ResponseUtil.writeFailed(response);
			e.printStackTrace();        	
        }
		return null;		
	}
	/**
	 * 获取任务类型
	 */
	public ActionForward getWorkTaskType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
        TaskProxy taskProxy = new TaskProxy();
        Map<String,String> taskTypeMap = new HashMap<String,String>();
        try{
        	taskTypeMap = taskProxy.getAllTaskTypeList();
        	// Writes the type map as "id,name;" pairs, so two types give "t1,A;t2,B;", and an
        	// empty map writes an empty string. The pair order is whatever order the returned map
        	// iterates in.
        	StringBuffer sb = new StringBuffer();
        	Set<Map.Entry<String, String>> set = taskTypeMap.entrySet();
        	for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
        		Map.Entry<String,String> entry = it.next();
        		sb.append(entry.getKey()).append(",").append(entry.getValue()).append(";");
        	}	
        	ResponseUtil.write(response,sb.toString());
        	
        	
        }catch(Exception e){
        	ResponseUtil.writeFailed(response);
			// Errors here go to the debug stream, not the error stream used by most other
			// handlers.
			e.printStackTrace(LogUtil.getDebugStream(log));       	
        }
		return null;		
	}	
	
	/**
	 * 任务列表跳转
	 */
	public ActionForward toTaskList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		TaskProxy taskProxy = new TaskProxy();
		try {
			// Same as toTaskManage but forwards to "taskList".
			List<TaskType> taskTypes = taskProxy.getTaskTypeList();
			request.setAttribute("taskTypes", taskTypes);
			returnUrl = "taskList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return mapping.findForward(returnUrl);

	}	
	
	/**
	 * 任务提醒明细跳转
	 */
	public ActionForward toTaskListDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		// Loaded outside the try block; this handler and toTaskDetail build the same attributes as
		// toTaskManageDetail and add taskReceiveType.
		task = taskProxy.getTaskBase(fid);
		Map<String, String> taskTypeMap = new HashMap<String, String>();

		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			if (task != null) {
				task.setTaskType(taskTypeMap.get(task.getTaskType()));
			}

			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (task.getHasAsscessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			List<TaskReport> reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
            String userId = RequestUtil.getUserId(request);
            String unitId = "";
            HrProxy hrProxy = new HrProxy();
            // The user's unit ids let the receive-type lookup count tasks sent to the user's unit
            // as well as those sent to the user by id.
            unitId = hrProxy.getUserUnitIds(userId);
            // The viewer's receive type for this task, from the same lookup used by toTaskDetail,
            // is handed to the page as taskReceiveType.
            int taskReceiveType = taskProxy.getTaskReceiveType(fid,unitId,userId);            
			String reportid = UUID.randomUUID().toString();
			request.setAttribute("taskReceiveType", taskReceiveType);
			request.setAttribute("reportid",reportid);
			request.setAttribute("attachList",attachList);
			request.setAttribute("reportList",reportList);
			request.setAttribute("taskScore",taskProxy.getTaskSummaryScore(fid));
			request.setAttribute("TaskBase", task);
			returnUrl = "tasklistdetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return mapping.findForward(returnUrl);

	}
	
	/**
	 * 任务明细跳转
	 */
	public ActionForward toTaskDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		TaskBase task = new TaskBase();
		TaskProxy taskProxy = new TaskProxy();
		// Same data loading as toTaskListDetail; the only difference is the "taskDetail" forward.
		task = taskProxy.getTaskBase(fid);
		Map<String, String> taskTypeMap = new HashMap<String, String>();

		try {
			taskTypeMap = taskProxy.getAllTaskTypeList();
			if (task != null) {
				task.setTaskType(taskTypeMap.get(task.getTaskType()));
			}

			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (task.getHasAsscessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			List<TaskReport> reportList = new ArrayList<TaskReport>();
			reportList = taskProxy.getTaskReportList(fid);
            String userId = RequestUtil.getUserId(request);
            String unitId = "";
            HrProxy hrProxy = new HrProxy();
            unitId = hrProxy.getUserUnitIds(userId);
            // Computed per viewer, so two users opening the same task can get different values.
            int taskReceiveType = taskProxy.getTaskReceiveType(fid,unitId,userId);            
			String reportid = UUID.randomUUID().toString();
			request.setAttribute("taskReceiveType", taskReceiveType);
			request.setAttribute("reportid",reportid);
			request.setAttribute("attachList",attachList);
			request.setAttribute("reportList",reportList);
			request.setAttribute("taskScore",taskProxy.getTaskSummaryScore(fid));
			request.setAttribute("TaskBase", task);
			returnUrl = "taskDetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getDebugStream(log));
		}
		return mapping.findForward(returnUrl);

	}
	
	/**
	 * 任务搜索跳转
	 */
	public ActionForward toTaskSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// No data is loaded, so this always forwards to "taskSearch".
		returnUrl = "taskSearch";
		return mapping.findForward(returnUrl);

	}	
	
	/**
	 * 增加任务类型
	 */
	public ActionForward addTaskType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = UUID.randomUUID().toString();
        String tname = request.getParameter("tname");
        String smemo = request.getParameter("smemo");
        TaskProxy taskProxy = new TaskProxy();
        try {
			// The name is trimmed only for the duplicate check; the untrimmed name is what gets
			// stored. A count above 0 means the name exists and the client gets "exists".
			int flag = taskProxy.getTaskTypeByName(StringUtils.trim(tname));
			if (flag > 0){
				ResponseUtil.write(response, "exists");
			}else{
				// New types go to the end of the order: if the current maximum is 7, the new type
				// gets 8.
				int max = taskProxy.getMaxOrderNub();
		        TaskType taskType = new TaskType();
		        taskType.setFid(fid);
		        taskType.setTname(tname);
		        taskType.setSmemo(smemo);
		        taskType.setIsDefault(false);
		        taskType.setIsDel(false);
		        taskType.setOrderNub(max+1);
		        taskProxy.saveTaskType(taskType);
		        // On success the new type's id is written back instead of a success marker, so the
		        // client receives the new id.
		        ResponseUtil.write(response, fid);				
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;		
	}	
	
	/**
	 * 删除任务类型
	 */
	public ActionForward delTaskType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
        TaskProxy taskProxy = new TaskProxy();
        try {
			// Deletes by id with no check here for tasks that still use the type.
			taskProxy.delTaskType(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;		
	}

	/**
	 * 获取模板
	 */
	public ActionForward getTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try {  
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);
			// Writes the template content as raw text; a lookup returning null ends in the caught
			// exception and the failed marker.
			ResponseUtil.write(response, sysTemplate.getTemplateContent());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;		
	}
}
