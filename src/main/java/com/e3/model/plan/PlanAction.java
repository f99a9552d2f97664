/*
 * Serves the work-plan screens through one Struts dispatch action. Page methods load plan types,
 * units, templates, plans, reports and summaries into request attributes and return a named
 * forward; AJAX methods read form parameters, save through the plan proxies, answer with a
 * plain-text flag or JSON, and return null. A plan's integer state moves along 0 to 7, with its
 * labels given in createEnumPlans; every state change goes through updatePlanState except those
 * made directly in editPlan and delReport. Saving, editing, reporting and summarising also send
 * attention notices, and saving, editing and deleting keep a search document in step.
 */
package com.e3.model.plan;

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
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.PlanBase;
import com.e3.orm.e3.PlanReport;
import com.e3.orm.e3.PlanSummary;
import com.e3.orm.e3.PlanType;
import com.e3.orm.e3.SysTemplate;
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

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The dispatch method is chosen per request by DispatchAction from a request parameter named in
 * the action mapping, so each public method with the (mapping, form, request, response) signature
 * is an entry point. The class has no instance state besides the static log, so each request
 * builds its own proxies.
 */
public class PlanAction extends DispatchAction
{
	//记录日志
	private static final Log log = LogFactory.getLog(PlanAction.class);
	
	/**
	 * 计划管理主页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toPlanManage(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Page actions in this class still forward when loading fails; the view then renders
		// without the attributes that were not set.
		String returnUrl = "toPlanManage";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try 
		{
			//主计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			//分管计划类型
			List<PlanType> childrenTypes = planTypeProxy.getPlanTypeList(0);
			request.setAttribute("planTypes", planTypes);
			request.setAttribute("childrenTypes", childrenTypes);
		} catch (Exception e) {
			// The exception is only logged, so the manage page opens even when plan types cannot
			// be read.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 计划汇报主页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toPlanReport(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Same pattern as toPlanManage, but only the list for argument 1 is loaded.
		String returnUrl = "toPlanReport";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			//主计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			 e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 计划查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toPlanSearch(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Same loading as toPlanReport, forwarded to the search view.
		String returnUrl = "toPlanSearch";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try 
		{
			//主计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 设置开始结束时间
	 * @param creatPlanType
	 * @param request
	 * @return
	 */
	private String setBeginDateAndEndDate(String creatPlanType,HttpServletRequest request)
	{
		// Works out the period the new plan covers, relative to today, and returns the title
		// suffix. It writes beginDate and endDate as "yyyy-MM-dd" strings into the request; a
		// blank type, an unmatched type or a project plan leaves both as empty strings. The type
		// strings are compared exactly, so a caller must pass one of the literal names tested
		// below.
		String planTypeName = "";
		String beginDate = "";
		String endDate = "";
		if(StringUtils.isNotBlank(creatPlanType))
		{
			// The calendar starts at the current time; every branch moves it forward, so each plan
			// type targets the next day, week, month, quarter or year rather than the current one.
			Calendar calendar = Calendar.getInstance();//日历对象
			calendar.setTime(new Date());
			SimpleDateFormat ysfd = new SimpleDateFormat("yyyy");
			SimpleDateFormat msfd = new SimpleDateFormat("MM");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if("日计划".equals(creatPlanType))
			{
				// A day plan covers tomorrow only, so begin and end are the same date and the
				// suffix is that date followed by the day-plan label.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				beginDate = sdf.format(calendar.getTime());
				endDate = sdf.format(calendar.getTime());
				planTypeName = beginDate + "日计划";
			}
			if("周计划".equals(creatPlanType))
			{
				// After moving one week ahead, the begin and end come from CommonUtils' first and
				// last day of that week. The week number in the title is Calendar.WEEK_OF_MONTH of
				// the shifted date, which follows the default Calendar's week rules; the year and
				// month in the title are also those of the shifted date.
				calendar.add(Calendar.WEEK_OF_YEAR, 1);//得到下周
				beginDate = sdf.format(CommonUtils.getFirstDayOfWeek(calendar.getTime()));
				endDate = sdf.format(CommonUtils.getLastDayOfWeek(calendar.getTime()));
				planTypeName = ysfd.format(calendar.getTime()) + "年" + msfd.format(calendar.getTime()) + "月第" +calendar.get(Calendar.WEEK_OF_MONTH) + "周计划";
			}
			if("月计划".equals(creatPlanType))
			{
				// Moving one month ahead rolls the year over from December, so the title then
				// shows next year and month 01; begin and end are the first and last day of that
				// month from CommonUtils.
				calendar.add(Calendar.MONTH, 1);//获得下月
				beginDate = sdf.format(CommonUtils.getFirstDayOfMonth(calendar.getTime()));
				endDate = sdf.format(CommonUtils.getLastDayOfMonth(calendar.getTime()));
				planTypeName = ysfd.format(calendar.getTime()) + "年" + msfd.format(calendar.getTime()) + "月计划";
			}
			if("季计划".equals(creatPlanType))
			{
				//获得系统时间 
				int year = Integer.parseInt(ysfd.format(calendar.getTime()));  
				int month = Integer.parseInt(msfd.format(calendar.getTime()));  
				// Each branch picks the quarter after the current one. For example month 5 falls
				// in 4..6, so the range is year-07-01 to year-09-30 and the title becomes the year
				// followed by the third-quarter label.
				if(1 <= month && month < 4)
				{
					beginDate = year + "-04-01";
					endDate = year + "-06-30";
					planTypeName = calendar.get(Calendar.YEAR) + "年2季度";
				}
				if (4 <= month && month < 7)
				{
					beginDate = year + "-07-01";
					endDate = year + "-09-30";
					planTypeName = calendar.get(Calendar.YEAR) + "年3季度";
				}
				if (7 <= month && month < 10)
				{ 
					beginDate = year + "-10-01";
					endDate = year + "-12-31";
					planTypeName = calendar.get(Calendar.YEAR) + "年4季度";
				}
				// Months 10 to 12 wrap to the first quarter of next year, so both dates and the
				// title use year + 1, for example year-plus-one-01-01 to year-plus-one-03-31.
				if (10 <= month && month <= 12)
				{
					beginDate = (year + 1) + "-01-01";
					endDate = (year + 1) + "-03-31";
					planTypeName = (year + 1) + "年1季度";
				}
				// The plan suffix is appended once after whichever quarter branch ran.
				planTypeName = planTypeName + "计划";
			}
			if("年计划".equals(creatPlanType))
			{
				// A year plan always targets the whole next calendar year: current year Y gives
				// Y+1-01-01 to Y+1-12-31.
				String nextYear = new Integer(Integer.parseInt(ysfd.format(calendar.getTime())) + 1).toString();
				beginDate = nextYear + "-01-01";
				endDate = nextYear + "-12-31";
				planTypeName = nextYear + "年" + "计划";
			}
			if("项目计划".equals(creatPlanType))
			{
				// A project plan has no preset period; its dates stay empty for the user to fill
				// in.
				planTypeName = "项目计划";
			}
		}
		// The attributes are set even when no branch matched, so the view always gets strings
		// rather than null.
		request.setAttribute("beginDate", beginDate);
		request.setAttribute("endDate", endDate);
		return planTypeName;
	}
	
	/**
	 * 新建计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toNewPlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The new plan's id is made here and handed to the page; savePlan later stores the plan
		// under the fid parameter it receives, and the same id is the key used for the plan's
		// attachments in toEditPlan and the search document.
		String fid = UUID.randomUUID().toString();
		String searchUrl = request.getParameter("searchUrl");
		String creatPlanType = request.getParameter("creatPlanType");
		String creatPlanTypeId = request.getParameter("creatPlanTypeId");
		String project = request.getParameter("project");
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		String userId = RequestUtil.getUserId(request);
		// The current user is read from HrCache before the try block, so a failure here is not
		// caught by this method.
		HrUser hrUser = HrCache.getInstance().getUser(userId);
		String userName = hrUser.getFname();
		HrProxy hrProxy = new HrProxy();
		// Collects the units the user can create a plan for: units the user heads plus units the
		// user belongs to. The set drops repeats only as far as HrUnit's equals and hashCode treat
		// two entries as equal.
		Set<HrUnit> units = new HashSet<HrUnit>();
		try 
		{
			//计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(0);
			//计划模板的uuId
			ConfigParam configParam = configParamProxy.getConfigParamByFtype("plantemplate");
			//计划模板
			List<SysTemplate> sysTemplates = sysTemplateProxy.getUsingTemplateListByType(configParam.getfValue());
			//主要获取所负责的单位
			List<HrUnit> masterUnits = hrProxy.getUnitByMasterUserId(userId);
			if(masterUnits != null && masterUnits.size() > 0)
			{
				for(HrUnit hrUnit : masterUnits)
				{
					units.add(hrUnit);
				}
			}
			// This list is iterated without a null check, so the method relies on
			// getHrUnitUserByUserId returning a list, possibly empty.
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for(HrUnitUser unitUser : unitUsers)
			{
				// The unit comes from HrCache by id; whatever the cache returns, including null,
				// is added to the set.
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				units.add(unit);
			}
			// Must run before planTitle is built, because it returns the suffix and also fills
			// beginDate and endDate in the request.
			String planTypeName = setBeginDateAndEndDate(creatPlanType, request);
			request.setAttribute("creatPlanType", creatPlanType);
			// The default title is the user's name in brackets followed by the suffix, for example
			// a month plan becomes the bracketed name then the year, month and month-plan label.
			request.setAttribute("planTitle", "【" + userName + "】" + planTypeName );
			request.setAttribute("creatPlanTypeId", creatPlanTypeId);
			request.setAttribute("project", project);
			request.setAttribute("units", units);
			request.setAttribute("planTypes", planTypes);
			request.setAttribute("sysTemplates", sysTemplates);
			request.setAttribute("fid", fid);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		String returnUrl = "toNewPlan";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 编辑计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toEditPlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The "error" value is always replaced before returning, so the edit view is shown even
		// when loading failed.
		String returnUrl = "error";
		//计划Id
		String fid = request.getParameter("fid"); 
		String searchUrl = request.getParameter("searchUrl");
		PlanProxy proxy = new PlanProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		String backContent = "";
		String userId = RequestUtil.getUserId(request);
		HrProxy hrProxy = new HrProxy();
		Set<HrUnit> units = new HashSet<HrUnit>();
		try 
		{
			//计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(0);
			//计划模板的uuId
			ConfigParam configParam = configParamProxy.getConfigParamByFtype("plantemplate");
			//计划模板
			List<SysTemplate> sysTemplates = sysTemplateProxy.getUsingTemplateListByType(configParam.getfValue());
			// Unit collection is the same as in toNewPlan: headed units plus member units, merged
			// in a set.
			List<HrUnit> masterUnits = hrProxy.getUnitByMasterUserId(userId);
			if(masterUnits != null && masterUnits.size() > 0)
			{
				for(HrUnit hrUnit : masterUnits)
				{
					units.add(hrUnit);
				}
			}
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for(HrUnitUser unitUser : unitUsers)
			{
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				units.add(unit);
			}
			request.setAttribute("units", units);
			request.setAttribute("planTypes", planTypes);
			request.setAttribute("sysTemplates", sysTemplates);
			// A missing plan id makes getPlanState throw, leaving the view with the lists set
			// above but without planBase.
			PlanBase planBase = proxy.getPlanById(fid);
			// State 0 is the returned state, so the report that returned the plan is loaded and
			// its content is shown to the author as backContent; other states show an empty
			// string.
			if(planBase.getPlanState() == 0)
			{
				PlanReport planReport = planReportProxy.getAllPlanReport(planBase.getFid());
				if(planReport!=null)
				{
					backContent = planReport.getReportContent();
				}
			}
			request.setAttribute("backContent", backContent);
			// The plan stores a type id; the map turns it into the display name, and an unknown id
			// gives null.
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			String planType = planTypeMap.get(planBase.getPlanType());
			request.setAttribute("planBase", planBase);
			//附件
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			//有附件取附件
			if(planBase.getHasAsscessory())
			{
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("planType", planType);
			request.setAttribute("attachList", attachList);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// The forward is fixed here, after the catch, so it is used on both success and failure.
		returnUrl = "toEditPlan";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 编辑计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editPlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Every field below is written back to the plan as received, so a missing parameter clears
		// that field; only the two dates are kept when blank.
		String fid  = request.getParameter("fid");//计划的ID
		String planTitle = request.getParameter("planTitle");//计划标题
		String planType = request.getParameter("planType");//计划类型
		String project = request.getParameter("project");//项目
		String toSchedule = request.getParameter("toSchedule");//申请排班
		String createUnitId = request.getParameter("createUnitId");//创建单位Id
		String createUnitName = request.getParameter("createUnitName");//创建单位Name
		String receiveIds = request.getParameter("receiveIds");//汇报给的Id
		String receiveNames = request.getParameter("receiveNames");
		String showUserIds = request.getParameter("showUserIds");//查看人的Id
		String showUserNames = request.getParameter("showUserNames");
		String startDate = request.getParameter("startDate");//开始日期
		String endDate = request.getParameter("endDate");//结束日期
		String hasAsscessory = request.getParameter("hasAsscessory");//是否有附件
		String planContent = request.getParameter("planContent");//内容
		PlanProxy planProxy = new PlanProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try 
		{
			// The stored plan is loaded first so fields not taken from the form, such as creator,
			// create date and state, stay as they were.
			PlanBase planBase = planProxy.getPlanById(fid);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setProject(project);
			// new Boolean(String) is true only for "true" in any case; null or any other text
			// gives false.
			planBase.setToSchedule(new Boolean(toSchedule));
			planBase.setCreateUnitId(createUnitId);
			planBase.setCreateUnitName(createUnitName);
			planBase.setReceiveIds(receiveIds);
			planBase.setReceiveNames(receiveNames);
			planBase.setShowUserIds(showUserIds);
			planBase.setShowUserNames(showUserNames);
			if (StringUtils.isNotBlank(startDate))
			{
				// The start is stored at the start of its day and the end at the last second of
				// its day, so the end date counts as a whole day.
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			planBase.setHasAsscessory(new Boolean(hasAsscessory));
			planBase.setPlanContent(planContent);
				//重新编辑,计划的状态
			if(planBase.getPlanState() == 2 || planBase.getPlanState() == 0)
			{
				planBase.setPlanState(1);
				planReportProxy.delReportForPlan(planBase.getFid());
			}
			// The database row is written before the search document; updatePLanToSearch catches
			// its own errors, so an index failure does not turn the reply into a failure.
			planProxy.updatePlan(planBase);
			updatePLanToSearch(planBase);//跟新计划到检索
				//取人
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			// Recipients are the union of receivers and viewers, without repeats; the author is
			// notified only if listed in one of them.
			Map<String,String> userMap = getAllUserId(planBase);
			Iterator<String> iterator = userMap.keySet().iterator();
			while(iterator.hasNext())
			{
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());//接收人
				attention.setContent(planContent);//内容
				attention.setFid(UUID.randomUUID().toString());//关注ID
				// The memo is the plan content with HTML turned to text, cut to its first 50
				// characters.
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(planContent), 0, 50));
				// The title uses the current user's name and the new plan title, not the stored
				// creator name.
				attention.setTitle(RequestUtil.getUser(request).getFname() + " 制定计划：" + planTitle);
				attention.setMessagetype("38");
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());//发送时间
				attention.setSenderid(RequestUtil.getUserId(request));//发送人
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			// All notices go out in one call after the loop.
			aProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(request,"修改计划：",true, 36);
			// Once the plan is saved, a later failure, for example while sending notices, still
			// answers with writeFailed and logs the operation as failed.
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			OperateLogManager.addOperation(request,"修改计划：",false, 36);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Returning null tells Struts not to forward, because the reply has already been written
		// to the response.
		return null;
	}
	
	/**
	 * 创建新的计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward savePlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The plan id comes from the client, as issued by toNewPlan or getUUID, so attachments
		// uploaded under that id before saving belong to the plan.
		String fid  = request.getParameter("fid");//计划的ID
		String planTitle = request.getParameter("planTitle");//计划标题
		String planType = request.getParameter("planType");//计划类型
		String project = request.getParameter("project");//项目
		String toSchedule = request.getParameter("toSchedule");//申请排班
		HrUser currentUser = RequestUtil.getUser(request);
		String createUserId = currentUser.getFid();//创建人Id
		String createUserName = currentUser.getFname();//创建人Name
		String createUnitId = request.getParameter("createUnitId");//单位Id
		String createUnitName = request.getParameter("createUnitName");//单位name
		String receiveIds = request.getParameter("receiveIds");//汇报给
		String receiveNames = request.getParameter("receiveNames");
		String showUserIds = request.getParameter("showUserIds");//查看人
		String showUserNames = request.getParameter("showUserNames");
		String startDate = request.getParameter("startDate");//开始日期
		String endDate = request.getParameter("endDate");//结束日期
		String hasAsscessory = request.getParameter("hasAsscessory");//是否有附件
		String planContent = request.getParameter("planContent");//内容
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try 
		{
			PlanBase planBase = new PlanBase();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			planBase.setFid(fid);
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setProject(project);
			planBase.setToSchedule(new Boolean(toSchedule));
			planBase.setCreateUserId(createUserId);
			planBase.setCreateUserName(createUserName);
			planBase.setCreateUnitId(createUnitId);
			planBase.setCreateUnitName(createUnitName);
			planBase.setReceiveIds(receiveIds);
			planBase.setReceiveNames(receiveNames);
			planBase.setShowUserIds(showUserIds);
			planBase.setShowUserNames(showUserNames);
			// New plans always start in state 1, shown as not yet viewed.
			planBase.setPlanState(1);//默认为1，表示计划生成
			if (StringUtils.isNotBlank(startDate))
			{
				// Same day-bound rule as editPlan: start at 00:00:00, end at 23:59:59.
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			planBase.setCreateDate(new Date());
			planBase.setHasAsscessory(new Boolean(hasAsscessory));
			planBase.setPlanContent(planContent);
			planBase.setIsDel(false);
			planProxy.savePlan(planBase);
			// Indexing runs after the save so the document carries the stored values; its failures
			// are only logged.
			addPlanToSearch(planBase);//加入计划到检索
				//取人
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			// Recipients are built exactly as in editPlan, with the same notice fields.
			Map<String,String> userMap = getAllUserId(planBase);
			Iterator<String> iterator = userMap.keySet().iterator();
			while(iterator.hasNext())
			{
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());//接收人
				attention.setContent(planContent);//内容
				attention.setFid(UUID.randomUUID().toString());//关注ID
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(planContent), 0, 50));
				attention.setTitle(RequestUtil.getUser(request).getFname() + " 制定计划：" + planTitle);
				attention.setMessagetype("38");
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());//发送时间
				attention.setSenderid(RequestUtil.getUserId(request));//发送人
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			aProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(request,"新增计划：",true, 36);
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			OperateLogManager.addOperation(request,"新增计划：",false, 36);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 把可以查看的人存入Map
	 * @param planBase
	 * @return
	 */
	private Map<String,String> getAllUserId(PlanBase planBase)
	{
		// The map is used as a set, with each id as both key and value, so an id listed as
		// receiver and viewer is returned once. For receiveIds "u1,u2" and showUserIds "u2,u3" the
		// keys are u1, u2 and u3. Both fields must be non-null, because split is called on them
		// directly.
		Map<String,String> userMap = new HashMap<String,String>();
		String[] receiveId = planBase.getReceiveIds().split(",");
		for (int i = 0;i<receiveId.length;i++)
		{
			// Blank pieces are skipped, so "u1,,u2" or a blank field adds no empty recipient.
			if(StringUtils.isNotBlank(receiveId[i]))
			{
				userMap.put(receiveId[i], receiveId[i]);
			}
		}
		String[] showUserId = planBase.getShowUserIds().split(",");
		for (int i = 0;i<showUserId.length;i++)
		{
			if(StringUtils.isNotBlank(showUserId[i]))
			{
				userMap.put(showUserId[i], showUserId[i]);
			}
		}
		return userMap;
	}
	
	/**
	 * 保存计划的汇报
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addPlanReport (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The report id comes from the client, and the report is saved before the plan's state is
		// touched.
		String fid  = request.getParameter("fid");//计划汇报Id
		String planId = request.getParameter("planId");//计划Id
		String summaryId = request.getParameter("summaryId");//总结的Id
		String hasAsscessory = request.getParameter("hasAsscessory");//是否有附件
		String reportContent = request.getParameter("reportContent");//汇报内容
		String score = request.getParameter("score");//分数
		String isScore = request.getParameter("isScore");//是否评分
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try 
		{
			PlanReport planReport = new PlanReport();
			planReport.setFid(fid);
			planReport.setPlanId(planId);
			planReport.setSummaryId(summaryId);
			String createUserId = RequestUtil.getUser(request).getFid();
			planReport.setUserId(createUserId);
			planReport.setHasAsscessory(new Boolean(hasAsscessory));
			planReport.setCreateDate(new Date());
			planReport.setReportContent(reportContent);
			// The score is stored only when isScore is "true"; a blank score stores null, and
			// non-numeric text throws before anything is saved, giving a failure reply.
			if(new Boolean(isScore))
			{
				planReport.setScore(StringUtils.isNotBlank(score)?Integer.parseInt(score):null);
			}
			planReport.setIsDel(false);
			planReportProxy.savePlanReport(planReport);
			//更新计划的状态
			if(StringUtils.isNotBlank(summaryId))
			{
				updatePlanState(planId,6);
			}
			else
			{
				updatePlanState(planId,3);
			}
			// The plan is read after the state change; only its creator and title are used, for
			// the notice.
			PlanBase planBase = planProxy.getPlanById(planId);
			AttentionBase attention = new AttentionBase();
			attention.setUserid(planBase.getCreateUserId());//接收人
			attention.setContent(reportContent);//内容
			attention.setFid(UUID.randomUUID().toString());//关注ID
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(reportContent), 0, 50));
			attention.setTitle(RequestUtil.getUser(request).getFname() + " 计划批阅：" + planBase.getPlanTitle());
			// The notice goes only to the plan's creator and points at the report through its id.
			attention.setMessagetype("39");
			attention.setRelativeId(fid);
			attention.setSenddate(new Date());//发送时间
			attention.setSenderid(RequestUtil.getUserId(request));//发送人
			attention.setUrl("");
			attention.setIsSendSms(true);
			aProxy.sendAttention(attention);
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 退回计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward backPlanReport (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Saves the returning report the same way as addPlanReport, then forces the plan to state
		// 0 whatever its current state.
		String fid  = request.getParameter("fid");//计划汇报Id
		String planId = request.getParameter("planId");//计划Id
		String summaryId = request.getParameter("summaryId");//总结的Id
		String hasAsscessory = request.getParameter("hasAsscessory");//是否有附件
		String reportContent = request.getParameter("reportContent");//汇报内容
		String score = request.getParameter("score");//分数
		String isScore = request.getParameter("isScore");//是否评分
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try 
		{
			PlanReport planReport = new PlanReport();
			planReport.setFid(fid);
			planReport.setPlanId(planId);
			planReport.setSummaryId(summaryId);
			String createUserId = RequestUtil.getUser(request).getFid();
			planReport.setUserId(createUserId);
			planReport.setHasAsscessory(new Boolean(hasAsscessory));
			planReport.setCreateDate(new Date());
			planReport.setReportContent(reportContent);
			if(new Boolean(isScore))
			{
				planReport.setScore(StringUtils.isNotBlank(score)?Integer.parseInt(score):null);
			}
			planReport.setIsDel(false);
			planReportProxy.savePlanReport(planReport);
			// updatePlanState writes 0 without comparing, so a plan in any state, archived ones
			// included, can be returned.
			updatePlanState(planId,0);
			PlanBase planBase = planProxy.getPlanById(planId);
			AttentionBase attention = new AttentionBase();
			attention.setUserid(planBase.getCreateUserId());//接收人
			attention.setContent(reportContent);//内容
			attention.setFid(UUID.randomUUID().toString());//关注ID
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(reportContent), 0, 50));
			// Uses the same message type as addPlanReport and differs only in the title text.
			attention.setTitle(RequestUtil.getUser(request).getFname() + " 计划退回：" + planBase.getPlanTitle());
			attention.setMessagetype("39");
			attention.setRelativeId(fid);
			attention.setSenddate(new Date());//发送时间
			attention.setSenderid(RequestUtil.getUserId(request));//发送人
			attention.setUrl("");
			attention.setIsSendSms(true);
			aProxy.sendAttention(attention);
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 删除汇报
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delReport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String fid = request.getParameter("fid");
		String planId = request.getParameter("planId");
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		try
		{
			// The report is read after delReport, so this branch needs getPlanReportById to still
			// return the record; a null would throw and give a failure reply after the delete has
			// run.
			planReportProxy.delReport(fid);
			PlanReport planReport = planReportProxy.getPlanReportById(fid);
			PlanBase planBase = planProxy.getPlanById(planId);
			// Deleting a summary report sets the plan straight to 5 without going through
			// updatePlanState, so it can lower the state, for example from 6.
			if(planReport.getSummaryId() != null && !"".equals(planReport.getSummaryId()))
			{
				planBase.setPlanState(5);
				planProxy.updatePlan(planBase);
			}
			else
			{
				// Deleting a plan report only steps a plan at 3 back to 2; any other state is left
				// as is.
				if(planBase.getPlanState() == 3)
				{
					planBase.setPlanState(2);
					planProxy.updatePlan(planBase);
				}
			}
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e)
		{
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 添加计划总结和更新总结 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addPlanSummary (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The summary id comes from the client, issued by toNewSummary.
		String fid  = request.getParameter("fid");//计划汇报Id
		String planId = request.getParameter("planId");//计划Id
		String hasAsscessory = request.getParameter("hasAsscessory");//是否有附件
		String summaryContent = request.getParameter("summaryContent");//总结的内容
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try 
		{
			PlanSummary planSummary = new PlanSummary();
			planSummary.setFid(fid);
			planSummary.setPlanId(planId);
			HrUser currentUser = RequestUtil.getUser(request);
			String createUserId = currentUser.getFid();
			planSummary.setUserId(createUserId);
			planSummary.setHasAsscessory(new Boolean(hasAsscessory));
			planSummary.setCreateDate(new Date());
			planSummary.setSummaryContent(summaryContent);
			planSummary.setIsDel(false);
			planSummaryProxy.savePlanSummary(planSummary);
			// State 4 is written without comparing, so a new summary resets a plan in any state,
			// including 6 or 7, to 4.
			updatePlanState(planId,4);//计划总结未查看
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			PlanBase planBase = planProxy.getPlanById(planId);
			// The plan is read again to get its receivers and viewers, who all get a notice; the
			// author is not added.
			Map<String,String> userMap = getAllUserId(planBase);
			Iterator<String> iterator = userMap.keySet().iterator();
			while(iterator.hasNext())
			{
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());//接收人
				attention.setContent(summaryContent);//内容
				attention.setFid(UUID.randomUUID().toString());//关注ID
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(summaryContent), 0, 50));
				attention.setTitle(RequestUtil.getUser(request).getFname() + " 计划总结：" + planBase.getPlanTitle());
				attention.setMessagetype("40");
				// The notices point at the new summary, not at the plan.
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());//发送时间
				attention.setSenderid(RequestUtil.getUserId(request));//发送人
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			aProxy.sendAttention(attentionList);
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 删除计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delPlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		String fid  = request.getParameter("fid");//计划Id
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			// The row is deleted before the search document; the search removal catches its own
			// errors, so the reply depends only on the database delete.
			planProxy.delPlanById(fid);
			delPlanToSearch(fid);
			OperateLogManager.addOperation(request,"删除计划：",true, 36);
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			OperateLogManager.addOperation(request,"删除计划：",false, 36);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 获得计划的列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPlanList (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// The filters are carried to the proxy inside a PlanBase used only as a query object,
		// never saved. Blank text filters are passed as received; planState is parsed only when
		// not blank, otherwise it is null.
		String planTitle = request.getParameter("planTitle");//计划标题
		String planType = request.getParameter("planType");//计划类型
		String createUserId = request.getParameter("createUserId");//创建人
		String receiveIds = request.getParameter("receiveIds");//接收人
		String showUserIds = request.getParameter("showUserIds");//查看人
		String planState = request.getParameter("planState");//计划状态
		String startDate = request.getParameter("startDate");//开始日期
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");//结束日期
		String toEndDate = request.getParameter("toEndDate");
		String rowCount = request.getParameter("rowCount"); // 获取每页记录数
        String page = request.getParameter("page");	//当前页码
		String manager = request.getParameter("manager");
		String manage = request.getParameter("manage");
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			List<Bean> enumPlans = null;//获得要的列表
			PlanBase planBase = new PlanBase();
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setCreateUserId(createUserId);
			planBase.setReceiveIds(receiveIds);
			planBase.setShowUserIds(showUserIds);
			// A non-numeric planState throws NumberFormatException and the client gets a failure
			// reply.
			planBase.setPlanState(StringUtils.isNotBlank(planState)?Integer.parseInt(planState):null);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// Each date filter is a range: a start-date lower bound at 00:00:00 and upper bound at
			// 23:59:59. The end-date filter here also uses 00:00:00 as its lower bound, unlike the
			// plan's own end date in editPlan.
			if (StringUtils.isNotBlank(startDate))
			{
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate))
			{
				planBase.setToStartDate(df.parse(toStartDate+ " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate))
			{
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			int count = 0;
			// The total is read first so PaginationInfo can work out the valid page; manager and
			// manage go to the proxy unchanged.
			count = planProxy.getPlansCount(planBase,manager,manage);
			PaginationInfo pageInfo = new PaginationInfo(request,count, Integer.parseInt(rowCount),page);
			// page is replaced by the index PaginationInfo settled on, so the rows fetched below
			// match the page reported back.
			page = pageInfo.getPageIndex() + "";
			int startRow = 0;
			if (StringUtils.isNotBlank(page))
			{
				// startRow is zero-based: with rowCount 10 and page 3 it is 20, so rows 21 to 30
				// are fetched. rowCount must be numeric; a missing value throws and gives a
				// failure reply.
				startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
			}
			List<PlanBase> planList = planProxy.getPlanList(planBase,manager,manage,startRow,Integer.parseInt(rowCount));
			enumPlans = createEnumPlans(planList);
			TableValue table = new TableValue();
			Sort enumPlanSort = new Sort(request);
			table.setDatasetName("enumPlans");
			table.setSort(enumPlanSort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumPlans);		
			FormValue formValue = new FormValue();
			// The reply carries the normalised page, the total and the next and previous page
			// indexes next to the table data.
			formValue.addValue("page", page);
			formValue.addValue("plansCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response,data);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 添加计划类型
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addPlanType (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String fid = UUID.randomUUID().toString();//计划类型Id
		String tname = request.getParameter("tname");//类型名称
		String smemo = request.getParameter("smemo");//说明
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try 
		{
			// The name is trimmed only for the duplicate check; the stored name keeps the text as
			// sent.
			int flag = planTypeProxy.getPlanTypeByName(StringUtils.trim(tname));
			if(flag > 0)
			{
				// A count above zero means a type with that name exists; the client gets "exists"
				// and nothing is saved.
				ResponseUtil.write(response, "exists");
			}
			else
			{
				// New types go to the end of the order: if the largest order number is 5, the new
				// type gets 6.
				int max = planTypeProxy.getMaxOrderNub();
				PlanType planType = new PlanType();
				planType.setFid(fid);
				planType.setTname(tname);
				planType.setSmemo(smemo);
				planType.setIsDefault(false);
				planType.setIsDel(false);
				planType.setOrderNub(max + 1);
				planTypeProxy.addPlanType(planType);
				// The reply body is the new type's id, so the client can select it at once.
				ResponseUtil.write(response, fid);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 进入新建计划总结页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toNewSummary (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// Like the other page methods, the "error" value is always replaced, so the summary page
		// opens even when loading failed.
		String returnUrl = "error";
		String planId = request.getParameter("fid");//计划的ID
		String searchUrl = request.getParameter("searchUrl");
		PlanProxy proxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		try 
		{
			PlanBase planBase = proxy.getPlanById(planId);
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			// The type id is swapped for its name on the loaded object for display only; nothing
			// here saves the plan.
			planBase.setPlanType(planTypeMap.get(planBase.getPlanType()));
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			// User ids on the report are replaced by names so the view can print them; a blank
			// user id is left as is.
			if(planReport != null && StringUtils.isNotBlank(planReport.getUserId()))
			{
				planReport.setUserId(HrCache.getInstance().getUser(planReport.getUserId()).getFname());
			}
			List<PlanSummary> planSummarys = planSummaryProxy.getPlanSummaryByPlanId(planId);
			for(int i = 0;i < planSummarys.size();i++)
			{
				PlanSummary planSummary = planSummarys.get(i);
				// Summary user ids are looked up without a blank check, so a user missing from
				// HrCache throws and the page opens without the attributes set below.
				planSummary.setUserId(HrCache.getInstance().getUser(planSummary.getUserId()).getFname());
				// Each summary gets the report written on it, found by plan id and summary id, and
				// may be null.
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,planSummary.getFid());
				if(summaryReport != null && StringUtils.isNotBlank(summaryReport.getUserId()))
				{
					summaryReport.setUserId(HrCache.getInstance().getUser(summaryReport.getUserId()).getFname());
				}
				planSummary.setPlanReport(summaryReport);
			}
			// A fresh id for the summary the user is about to write; addPlanSummary receives it
			// back as fid.
			String fid = UUID.randomUUID().toString();//计划总结的ID
			request.setAttribute("planBase", planBase);
			request.setAttribute("planSummarys", planSummarys);
			request.setAttribute("planReport", planReport);
			request.setAttribute("fid", fid);
			request.setAttribute("planId", planId);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toNewSummary";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 进入新建计划汇报页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toNewReport (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// Loads the same data as toNewSummary, and also records that the plan or its summary was
		// seen when the viewer is a receiver.
		String returnUrl = "error";
		String planId = request.getParameter("fid");//计划的ID
		String searchUrl = request.getParameter("searchUrl");
		PlanProxy proxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanReceiveProxy planReceiveProxy = new PlanReceiveProxy();
		try 
		{
			PlanBase planBase = proxy.getPlanById(planId);
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			planBase.setPlanType(planTypeMap.get(planBase.getPlanType()));
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			if(planReport != null && StringUtils.isNotBlank(planReport.getUserId()))
			{
				planReport.setUserId(HrCache.getInstance().getUser(planReport.getUserId()).getFname());
			}
			List<PlanSummary> planSummarys = planSummaryProxy.getPlanSummaryByPlanId(planId);
			for(int i = 0;i < planSummarys.size();i++)
			{
				PlanSummary planSummary = planSummarys.get(i);
				planSummary.setUserId(HrCache.getInstance().getUser(planSummary.getUserId()).getFname());
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,planSummary.getFid());
				if(summaryReport != null && StringUtils.isNotBlank(summaryReport.getUserId()))
				{
					summaryReport.setUserId(HrCache.getInstance().getUser(summaryReport.getUserId()).getFname());
				}
				planSummary.setPlanReport(summaryReport);
			}
			// getUserPermission is asked about the current user; its result goes to the view as
			// "permission", and only value 1 changes state here.
			int flag = planReceiveProxy.getUserPermission(planId,RequestUtil.getUser(request).getFid());
			if(flag == 1)//flag为1时表示是接收人
			{
				// A receiver opening the page moves the plan towards 5 when summaries exist,
				// otherwise towards 2. Because updatePlanState only raises, a plan at 1 with no
				// summaries becomes 2, one at 4 with summaries becomes 5, and one at 6 stays 6.
				if(planSummarys != null && planSummarys.size() > 0)
				{
					// The planBase already loaded above is not refreshed, so the view shows the
					// state from before this update.
					updatePlanState(planId,5);
				}
				else
				{
					updatePlanState(planId,2);//更新计划的状态
				}
			}
			request.setAttribute("permission", flag);
			request.setAttribute("planBase", planBase);
			request.setAttribute("planSummarys", planSummarys);
			request.setAttribute("planReport", planReport);
			request.setAttribute("planId", planId);
			request.setAttribute("searchUrl", searchUrl);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toNewReport";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 显示计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showPlan (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// Read-only view: loads the plan, its report and its summaries but never changes state,
		// even for receivers.
		String returnUrl = "error";
		String planId = request.getParameter("fid");//计划的ID
		String searchUrl = request.getParameter("searchUrl");
		String fromAddress = request.getParameter("fromAddress");//判断是否从工作桌面进入
		PlanProxy proxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		try 
		{
			PlanBase planBase = proxy.getPlanById(planId);
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			planBase.setPlanType(planTypeMap.get(planBase.getPlanType()));
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			if(planReport != null && StringUtils.isNotBlank(planReport.getUserId()))
			{
				planReport.setUserId(HrCache.getInstance().getUser(planReport.getUserId()).getFname());
			}
			List<PlanSummary> planSummarys = planSummaryProxy.getPlanSummaryByPlanId(planId);
			for(int i = 0;i < planSummarys.size();i++)
			{
				PlanSummary planSummary = planSummarys.get(i);
				planSummary.setUserId(HrCache.getInstance().getUser(planSummary.getUserId()).getFname());
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,planSummary.getFid());
				if(summaryReport != null && StringUtils.isNotBlank(summaryReport.getUserId()))
				{
					summaryReport.setUserId(HrCache.getInstance().getUser(summaryReport.getUserId()).getFname());
				}
				planSummary.setPlanReport(summaryReport);
			}
			request.setAttribute("planBase", planBase);
			request.setAttribute("planSummarys", planSummarys);
			request.setAttribute("planReport", planReport);
			request.setAttribute("searchUrl", searchUrl);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// A non-blank fromAddress picks the desktop view; the choice is made after the try, so it
		// applies on failure too.
		if(StringUtils.isBlank(fromAddress))
		{
			returnUrl = "showPlan";
		}
		else
		{
			returnUrl = "workPlanShow";
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 结束计划
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward planOver (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String fid  = request.getParameter("fid");//计划Id
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			// The plan's end date is overwritten with the moment it is closed.
			PlanBase planBase = planProxy.getPlanById(fid);
			planBase.setEndDate(new Date());
			planProxy.updatePlan(planBase);
			//取消结束计划就没有汇报和总结就不会更新，因为到时候状态更新的时候是要比较现在状态是大于结束状态的
			updatePlanState(fid,7);//计划归档
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e) 
		{
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 加入到检索
	 * @param planBase
	 */
	private void addPlanToSearch(PlanBase planBase)
	{
		try 
		{
			// The users who may find the document are the creator, receivers and viewers. Unlike
			// getAllUserId this list keeps repeats and any blank pieces from split.
			List<String> userList = new ArrayList<String>();
			userList.add(planBase.getCreateUserId());
			String[] receiveIds = planBase.getReceiveIds().split(",");
			for(int i = 0;i < receiveIds.length;i++)
			{
				userList.add(receiveIds[i]);
			}
			String[] showUserIds = planBase.getShowUserIds().split(",");
			for(int i = 0;i < showUserIds.length;i++)
			{
				userList.add(showUserIds[i]);
			}
			// The fourth argument is 1 here, 2 in updatePLanToSearch and 3 in delPlanToSearch, and
			// the boolean is true only in delPlanToSearch.
			SearchDocInfo docInfo = new SearchDocInfo("plan",planBase.getFid(),false,1
					,planBase.getPlanTitle(),planBase.getCreateUserName(),planBase.getCreateDate(),planBase.getPlanContent(),userList);
			// Attachments are linked through the plan's own id, the same key used for uploads.
			docInfo.addAccessory(planBase.getFid());
			docInfo.addField("createUserName", planBase.getCreateUserName());
			docInfo.addField("createDate", CommonUtils.format(planBase.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			// Errors are caught here so indexing never aborts the save that called it.
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 更新计划到检索
	 * @param planBase
	 */
	private void updatePLanToSearch(PlanBase planBase)
	{
		try 
		{
			// Builds the same document as addPlanToSearch, keyed by the same plan id, but with 2
			// as the fourth argument.
			List<String> userList = new ArrayList<String>();
			userList.add(planBase.getCreateUserId());
			String[] receiveIds = planBase.getReceiveIds().split(",");
			for(int i = 0;i < receiveIds.length;i++)
			{
				userList.add(receiveIds[i]);
			}
			String[] showUserIds = planBase.getShowUserIds().split(",");
			for(int i = 0;i < showUserIds.length;i++)
			{
				userList.add(showUserIds[i]);
			}
			SearchDocInfo docInfo = new SearchDocInfo("plan",planBase.getFid(),false,2
					,planBase.getPlanTitle(),planBase.getCreateUserName(),planBase.getCreateDate(),planBase.getPlanContent(),userList);
			docInfo.addAccessory(planBase.getFid());
			docInfo.addField("createUserName", planBase.getCreateUserName());
			docInfo.addField("createDate", CommonUtils.format(planBase.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 删除计划到检索
	 * @param fid
	 */
	private void delPlanToSearch(String fid)
	{
		try 
		{
			// Only the type and id are filled; all content fields are null and the user list is
			// empty.
			SearchDocInfo docInfo = new SearchDocInfo("plan",fid,true,3
					,null,null,null,null,new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 要显示的Plan
	 * @param planList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createEnumPlans(List<PlanBase> planList) throws Exception 
	{
		// Turns plans into row beans for the list table. The field names given to the wrapper must
		// include every field set below.
		List<Bean> enumPlans = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "planType","createUserName","planTitle", 
				"startDate", "endDate","receiveNames","planState","action"});
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		// The type map is read once for the whole page instead of once per row.
		Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
		for (PlanBase planBase : planList)
		{
			Bean bean = workflowBeanWrapper.getBean("plans");
			bean.setString("fid",planBase.getFid());
			bean.setString("createUserName", planBase.getCreateUserName());
			bean.setString("planTitle", planBase.getPlanTitle());
			bean.setString("receiveNames", planBase.getReceiveNames());
			bean.setString("planType", planTypeMap.get(planBase.getPlanType()));
			// Dates are shown without time, so the 23:59:59 end stored by savePlan prints as its
			// day.
			bean.setString("startDate", CommonUtils.format(planBase.getStartDate(), "yyyy-MM-dd"));
			bean.setString("endDate", CommonUtils.format(planBase.getEndDate(), "yyyy-MM-dd"));
			// Each state gets a display label and an action code for the list's buttons: 0 and 1
			// allow edit and delete, 2 to 6 share code 3 for reports and summaries, and 7 gets
			// code 2 for delete only. A state outside 0 to 7 leaves both fields unset.
			switch(planBase.getPlanState())
			{
				case 0 : 
					bean.setString("planState", "计划已退回");
					bean.setString("action", "0");//可以编辑，可以删除
					break;
				case 1 :
					bean.setString("planState", "计划未查看");
					bean.setString("action", "1");//可以编辑，可以删除
					break;
				case 2 :
					bean.setString("planState", "计划已查看");	
					bean.setString("action", "3");//可以添加汇报，可以添加总结
					break;
				case 3 :
					bean.setString("planState", "计划已批阅");
					bean.setString("action", "3");//可以添加汇报，可以添加总结
					break;
				case 4 :
					bean.setString("planState", "总结未查看");
					bean.setString("action", "3");//可以添加汇报，可以添加总结
					break;
				case 5 :
					bean.setString("planState", "总结已查看");
					bean.setString("action", "3");//可以添加汇报，可以添加总结
					break;
				case 6 :
					bean.setString("planState", "总结已批阅");
					bean.setString("action", "3");//可以添加汇报，可以添加总结
					break;
				case 7:
					bean.setString("planState", "计划已归档");
					bean.setString("action", "2");//可以删除，不能编辑
					break;
			}
			enumPlans.add(bean);
		}
		return enumPlans;
	}
	
	/**
	 * 获得模板内容
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// Writes the template body as stored; an unknown id makes getTemplateContent throw and the
		// client gets a failure reply.
		String fid = request.getParameter("fid");
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try
		{
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);
			ResponseUtil.write(response, sysTemplate.getTemplateContent());
		} 
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 获得UUID
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getUUID(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// Gives the client an id before a record exists, for actions such as savePlan and
		// addPlanReport that take their fid from the request. There is no try block here.
		String fid = UUID.randomUUID().toString();
		ResponseUtil.write(response, fid);
		return null;
	}
	
	/**
	 * 更新计划的状态
	 */
	private void updatePlanState(String planId,Integer planState) throws Exception
	{
		// The plan is read again on each call, so a copy the caller loaded earlier does not see
		// the change.
		PlanProxy planProxy = new PlanProxy();
		PlanBase planBase = planProxy.getPlanById(planId);
		// States 0 and 4 are always written. Any other state is written only when the plan is not
		// at 0 and the new value is higher: current 2 with new 3 gives 3, current 5 with new 3
		// stays 5, and current 0 with new 7 stays 0.
		if(planState == 0)//计划退回
		{
			planBase.setPlanState(planState);
			planProxy.updatePlan(planBase);
		}
		else if(planState == 4)//添加计划总结时
		{
			planBase.setPlanState(planState);
			planProxy.updatePlan(planBase);
		}
		else
		{
			//计划状态不等于退回状态和大于现有状态的时候
			if(planBase.getPlanState() != 0 && planState > planBase.getPlanState())
			{
				planBase.setPlanState(planState);
				planProxy.updatePlan(planBase);
			}
		}	
	}
	
	/**
	 * 获取单位负责人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getUnitUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String unitId = request.getParameter("unitId");
		try {
			// Asks HrCache for the leader of the current user in the given unit; a null result
			// makes setUnits throw and the client gets a failure reply.
			HrUser master = HrCache.getInstance().getUserLeader(RequestUtil.getUserId(request), unitId, false);
			// The leader's unit set is replaced with an empty one before serialising, so the unit
			// set is left out of the JSON and only the user's own properties are sent.
			master.setUnits(new HashSet<HrUnit>());
			// JSON-lib turns the bean's getters into JSON properties.
			JSONObject jsonObject = JSONObject.fromObject(master);
			ResponseUtil.write(response, jsonObject.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 获得计划的列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPlansForUser (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String planTitle = request.getParameter("planTitle");//计划标题
		String rowCount = request.getParameter("rowCount"); // 获取每页记录数
        String page = request.getParameter("page");	//当前页码
        int count = 0;
        int startRow = 0;
		// startRow is worked out from the page as sent, before any count; page 2 with rowCount 15
		// gives 15, and a blank page gives 0. This parsing sits outside the try, so a non-numeric
		// page or a missing rowCount throws out of the method.
		if (StringUtils.isNotBlank(page))
		{
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
		}
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			List<Bean> enumPlans = null;//获得要的列表
			PlanBase planBase = new PlanBase();
			planBase.setPlanTitle(planTitle);
			String userId = RequestUtil.getUserId(request);
			// The creator filter is always the current user, so only the user's own plans are
			// listed.
			planBase.setCreateUserId(userId);
			List<PlanBase> planList = planProxy.getPlanListForUser(planBase,startRow,Integer.parseInt(rowCount));
			enumPlans = createEnumPlans(planList);
			count = planProxy.getPlanCountForUser(planBase);
			PaginationInfo pageInfo = new PaginationInfo(request,count, Integer.parseInt(rowCount),page);
			TableValue table = new TableValue();
			Sort enumPlanSort = new Sort(request);
			table.setDatasetName("enumPlans");
			table.setSort(enumPlanSort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumPlans);		
			FormValue formValue = new FormValue();
			// The page sent back comes from PaginationInfo, while the rows were fetched with the
			// page as sent.
			formValue.addValue("page", pageInfo.getPageIndex());
			formValue.addValue("plansCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response,data);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 取得计划的内容
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward importPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// Writes the stored content of one plan as the reply body; an unknown id gives a failure
		// reply.
		String fid = request.getParameter("fid");
		PlanProxy planProxy = new PlanProxy();
		try
		{
			PlanBase planBase = planProxy.getPlanById(fid);
			ResponseUtil.write(response, planBase.getPlanContent());
		} 
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 进入计划统计页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toPlanTotal(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// The statistics page lists the types returned for argument 0, unlike the tree, which uses
		// argument 1.
		String returnUrl = "error";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try 
		{
			//主计划类型单位计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(0);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			 e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toPlanTotal";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 获取计划类型树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPlanTypeTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try 
		{
			//主计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			// Builds a single root node with id "root" whose nodes are the plan types.
			// getPlanTotal treats the "root" id as no type chosen.
			StringBuffer strTree=new StringBuffer().append("[{\"id\":\"root\",\"name\":\"计划类型\", \"open\":true,\"nodes\":");
			JSONArray jsonArray = JSONArray.fromObject(planTypes);
			for (int i = 0; i < jsonArray.size(); i++) 
			{
				// Each type keeps all its serialised properties and gets id and name copied from
				// fid and tname.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				jsonObject.put("id", jsonObject.get("fid"));
				jsonObject.put("name", jsonObject.get("tname"));
			}
			strTree.append(jsonArray.toString());
			strTree.append("}]");
			ResponseUtil.write(response,strTree.toString());
		} 
		catch (Exception e)
		{
			// On failure nothing is written, so the client receives an empty body rather than a
			// failure flag.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 获取计划类型统计
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getPlanTotal(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		String planType = request.getParameter("planType");//选中的计划类型的ID
		String unitId = request.getParameter("unitId");//选中的单位的ID
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		String rowCount = request.getParameter("rowCount"); // 获取每页记录数
        String page = request.getParameter("page");	//当前页码
        int count = 0;
        int startRow = 0;
		// As in getPlansForUser, startRow comes from the page as sent and parsing happens outside
		// the try.
		if (StringUtils.isNotBlank(page))
		{
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
		}
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			// Starts empty so a blank or root type still gives a valid empty table with count 0.
			List<Bean> enumTotals = new ArrayList<Bean>();
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			if (StringUtils.isNotBlank(startDate))
			{
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate))
			{
				planBase.setToStartDate(df.parse(toStartDate+ " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate))
			{
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			// Totals are queried only for a real type; blank and "root" skip the query.
			if(StringUtils.isNotBlank(planType) && !"root".equals(planType))
			{
				// The proxy returns a map whose "planTotal" entry holds the row beans and whose
				// "count" entry holds the total; both are cast without a check.
				Map<String,Object> map = planProxy.getPlanTotal(planBase,new Boolean(includeSon),startRow,Integer.parseInt(rowCount));
				enumTotals = (List<Bean>)map.get("planTotal");
				count = (Integer)map.get("count");
			}
			PaginationInfo pageInfo = new PaginationInfo(request,count, Integer.parseInt(rowCount),page);
			TableValue table = new TableValue();
			Sort enumPlanSort = new Sort(request);
			table.setDatasetName("enumTotals");
			table.setSort(enumPlanSort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumTotals);
			FormValue formValue = new FormValue();
			// The page is echoed as sent, not as normalised by PaginationInfo.
			formValue.addValue("page", page);
			formValue.addValue("totalsCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response,data);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 判断是否有统计内容,可以导出
	 */
	public ActionForward canExportPlanTotal(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Uses the same criteria as exportPlanTotal so the client can check for rows before
		// starting the download.
		String planType = request.getParameter("planType");//选中的计划类型的ID
		String unitId = request.getParameter("unitId");//选中的单位的ID
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		PlanProxy planProxy = new PlanProxy();
		try 
		{
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			if (StringUtils.isNotBlank(startDate))
			{
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate))
			{
				planBase.setToStartDate(df.parse(toStartDate+ " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate))
			{
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			List<Bean> planTotal = planProxy.getAllPlanTotal(planBase,new Boolean(includeSon));
			// Both a null and an empty result answer "nodata"; only a non-empty result answers
			// success.
			if(planTotal == null || planTotal.size() == 0)
			{
				ResponseUtil.write(response,"nodata");
				return null;
			}
			ResponseUtil.writeSuccess(response);
		} 
		catch (Exception e)
		{
			// This catch only writes the failure flag; the exception is not logged.
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 导出计划统计Excel
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward exportPlanTotal(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) 
	{
		// Builds the same criteria as canExportPlanTotal, with no paging, and streams every row as
		// an Excel workbook.
		String planType = request.getParameter("planType");//选中的计划类型的ID
		String unitId = request.getParameter("unitId");//选中的单位的ID
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		PlanProxy planProxy = new PlanProxy();
		OutputStream out = null;
		try 
		{
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			if (StringUtils.isNotBlank(startDate))
			{
				planBase.setStartDate(df.parse(startDate+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate))
			{
				planBase.setToStartDate(df.parse(toStartDate+ " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate))
			{
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate))
			{
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			List<Bean> planTotal = planProxy.getAllPlanTotal(planBase,new Boolean(includeSon));
			// The empty check comes before any header is set, so "nodata" is sent as a normal text
			// body.
			if(planTotal == null || planTotal.size() == 0)
			{
				ResponseUtil.write(response,"nodata");
				return null;
			}
			Workbook workBook = planProxy.creatExcel(planTotal);
			response.setContentType("application/x-msdownload");
			// The file name's bytes in the platform default charset are rebuilt as an ISO-8859-1
			// string so the raw bytes pass through the header; how a browser reads them depends on
			// that charset.
			response.setHeader("Content-Disposition",
					"attachment; filename=\""
							+ new String("计划统计.xls".getBytes(),
									"ISO8859-1") + "\"");
			// The output stream is kept in a field outside the try so the finally block can close
			// it.
			out = response.getOutputStream();
			workBook.write(out);
			out.flush();
		} 
		catch (Exception e) 
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		finally
		{
			// The stream is closed only if it was opened; a failed close is logged and does not
			// change the reply.
			if (out != null)
			{
				try
				{
					out.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取计划类型列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getWorkPlanType(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// Returns the types for argument 1 as a JSON table named "planTypes", the same list the
		// page methods put into the request.
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try
		{
			//主计划类型
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			TableValue formListValue = new TableValue();
			formListValue.setDatasetName("planTypes");
			formListValue.setTableDatas(planTypes);
			JsonResult jsResult = new JsonResult();
			jsResult.addTableValue(formListValue);
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
