/*
 * Serves the work-plan feature through a Struts DispatchAction whose public methods are request
 * handlers. Some fill request attributes and forward to a named page; the others return null after
 * writing XML, JSON, plain text or an Excel file to the response themselves. Plans move through
 * integer states 0 to 7, which the save, edit, report, return, summary, delete-report and archive
 * handlers change, mostly through updatePlanState, which only raises a state except when returning
 * (0) or summarizing (4). Mobile handlers take their fields from MobileUtils.parseMultiRequest
 * when it yields a map, fall back to plain request parameters otherwise, and wrap results in
 * MobileResult XML. Saving or editing a plan, or adding a summary, sends notices to the union of
 * receiver and viewer ids; reports and returns notify the plan's creator, and plan create, edit
 * and delete also submit a SearchDocInfo to the search index.
 */
package com.e3.mobile.actions.plan;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.plan.PlanProxy;
import com.e3.model.plan.PlanReceiveProxy;
import com.e3.model.plan.PlanReportProxy;
import com.e3.model.plan.PlanSummaryProxy;
import com.e3.model.plan.PlanTypeProxy;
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
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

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
 * Holds no per-request state in fields: each handler builds its own proxies, date formats and
 * result objects, and the logger is the only field.
 */
public class PlanAction extends DispatchAction {

	/**
	 * Handlers print exceptions into the stream LogUtil.getErrorStream builds from this logger
	 * instead of rethrowing them, so each handler still gets to write or forward a response.
	 */
	private static final Log log = LogFactory.getLog(PlanAction.class);

	/**
	 * Loads the plan type list twice, with arguments 1 and 0, into separate attributes for the
	 * manage page. On any exception the error is logged and the page is still forwarded to, just
	 * without those attributes.
	 */
	public ActionForward toPlanManage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "toPlanManage";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			List<PlanType> childrenTypes = planTypeProxy.getPlanTypeList(0);
			request.setAttribute("planTypes", planTypes);
			request.setAttribute("childrenTypes", childrenTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Same pattern as toPlanManage with only the argument-1 type list; a lookup failure is logged
	 * and the report page still opens.
	 */
	public ActionForward toPlanReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "toPlanReport";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Same pattern again for the search page; the forward happens whether or not the type list
	 * could be loaded.
	 */
	public ActionForward toPlanSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "toPlanSearch";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Suggests the period and title for the next plan of the chosen kind and returns them to the
	 * mobile client as a single XML bean. The bean reuses generic field names: fid carries the
	 * begin date, createUserName the end date and planTitle the suggested title, so the client
	 * must read them in that sense.
	 */
	public ActionForward getBeginDateAndEndDate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String creatPlanType = request.getParameter("creatPlanType");
		MobileResult result = new MobileResult();
		// When the body is multipart the parsed map wins; if it lacks creatPlanType the value
		// becomes null and the blank check below leaves all outputs empty.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				creatPlanType = mqs.get("creatPlanType");
			}
			String planTypeName = "";
			String beginDate = "";
			String endDate = "";
			// A blank or unrecognized kind leaves all three strings empty, and the response is
			// still success with a bean of empty fields. The kinds are tested by separate ifs, but
			// at most one matches because each compares against a different literal.
			if (StringUtils.isNotBlank(creatPlanType)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				SimpleDateFormat ysfd = new SimpleDateFormat("yyyy");
				SimpleDateFormat msfd = new SimpleDateFormat("MM");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				// Daily: moves to tomorrow, uses that one day as both begin and end, and the title
				// is the date followed by the daily-plan suffix.
				if ("日计划".equals(creatPlanType)) {
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					beginDate = sdf.format(calendar.getTime());
					endDate = sdf.format(calendar.getTime());
					planTypeName = beginDate + "日计划";
				}
				// Weekly: moves one week ahead and takes that week's bounds from CommonUtils. The
				// title uses the shifted date's year, month and WEEK_OF_MONTH, which Calendar
				// counts according to its locale's first day of the week.
				if ("周计划".equals(creatPlanType)) {
					calendar.add(Calendar.WEEK_OF_YEAR, 1);
					beginDate = sdf.format(CommonUtils.getFirstDayOfWeek(calendar
							.getTime()));
					endDate = sdf.format(CommonUtils.getLastDayOfWeek(calendar.getTime()));
					planTypeName = ysfd.format(calendar.getTime()) + "年"
							+ msfd.format(calendar.getTime()) + "月第"
							+ calendar.get(Calendar.WEEK_OF_MONTH) + "周计划";
				}
				// Monthly: Calendar.add clamps the day when the next month is shorter (day 31
				// becomes that month's last day), then CommonUtils gives the first and last day of
				// that month for the range.
				if ("月计划".equals(creatPlanType)) {
					calendar.add(Calendar.MONTH, 1);
					beginDate = sdf.format(CommonUtils.getFirstDayOfMonth(calendar
							.getTime()));
					endDate = sdf.format(CommonUtils.getLastDayOfMonth(calendar.getTime()));
					planTypeName = ysfd.format(calendar.getTime()) + "年"
							+ msfd.format(calendar.getTime()) + "月计划";
				}
				// Quarterly: the current month picks the following quarter. Example: month 5 falls
				// in 4..6, so the range is year-07-01 to year-09-30 and the title is the year plus
				// the third-quarter suffix; months 10..12 roll into the first quarter of year + 1.
				if ("季计划".equals(creatPlanType)) {
					int year = Integer.parseInt(ysfd.format(calendar.getTime()));
					int month = Integer.parseInt(msfd.format(calendar.getTime()));
					if (1 <= month && month < 4) {
						beginDate = year + "-04-01";
						endDate = year + "-06-30";
						planTypeName = calendar.get(Calendar.YEAR) + "年2季度";
					}
					if (4 <= month && month < 7) {
						beginDate = year + "-07-01";
						endDate = year + "-09-30";
						planTypeName = calendar.get(Calendar.YEAR) + "年3季度";
					}
					if (7 <= month && month < 10) {
						beginDate = year + "-10-01";
						endDate = year + "-12-31";
						planTypeName = calendar.get(Calendar.YEAR) + "年4季度";
					}
					if (10 <= month && month <= 12) {
						beginDate = (year + 1) + "-01-01";
						endDate = (year + 1) + "-03-31";
						planTypeName = (year + 1) + "年1季度";
					}
					// Appended after the four month checks, so every quarterly title ends with the
					// plan suffix whichever quarter was chosen.
					planTypeName = planTypeName + "计划";
				}
				// Yearly: the whole next calendar year; current year Y yields (Y+1)-01-01 to
				// (Y+1)-12-31 and a title built from Y+1.
				if ("年计划".equals(creatPlanType)) {
					String nextYear = (Integer.parseInt(ysfd.format(calendar.getTime())) + 1)
							+ "";
					beginDate = nextYear + "-01-01";
					endDate = nextYear + "-12-31";
					planTypeName = nextYear + "年" + "计划";
				}
				// Project plans get only a fixed title; begin and end stay empty strings for the
				// client to fill.
				if ("项目计划".equals(creatPlanType)) {
					planTypeName = "项目计划";
				}
			}
			List<Bean> enumPlans = new ArrayList<Bean>();
			// The wrapper fixes the property names this bean may carry; setting a name outside
			// this array is not part of the shown usage.
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid", "createUserName", "planTitle" });
			Bean bean = workflowBeanWrapper.getBean("plans");
			bean.setString("fid", beginDate);
			bean.setString("createUserName", endDate);
			bean.setString("planTitle", planTypeName);
			enumPlans.add(bean);
			// The same ebb and ebbs names are passed by every mobile list handler in this class,
			// so the client parses all of them the same way.
			String xml = JsonUtil.listDynaBeanToXml(enumPlans, "ebb", "ebbs");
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
	 * Performs the same period calculation as getBeginDateAndEndDate for page rendering: the dates
	 * go into the request attributes beginDate and endDate and only the title is returned. Keep
	 * the two methods in step when the period rules change, since the mobile and page paths each
	 * use their own copy.
	 */
	private String setBeginDateAndEndDate(String creatPlanType,
			HttpServletRequest request) {
		String planTypeName = "";
		String beginDate = "";
		String endDate = "";
		if (StringUtils.isNotBlank(creatPlanType)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			SimpleDateFormat ysfd = new SimpleDateFormat("yyyy");
			SimpleDateFormat msfd = new SimpleDateFormat("MM");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			if ("日计划".equals(creatPlanType)) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				beginDate = sdf.format(calendar.getTime());
				endDate = sdf.format(calendar.getTime());
				planTypeName = beginDate + "日计划";
			}
			if ("周计划".equals(creatPlanType)) {
				calendar.add(Calendar.WEEK_OF_YEAR, 1);
				beginDate = sdf.format(CommonUtils.getFirstDayOfWeek(calendar
						.getTime()));
				endDate = sdf.format(CommonUtils.getLastDayOfWeek(calendar.getTime()));
				planTypeName = ysfd.format(calendar.getTime()) + "年"
						+ msfd.format(calendar.getTime()) + "月第"
						+ calendar.get(Calendar.WEEK_OF_MONTH) + "周计划";
			}
			if ("月计划".equals(creatPlanType)) {
				calendar.add(Calendar.MONTH, 1);
				beginDate = sdf.format(CommonUtils.getFirstDayOfMonth(calendar
						.getTime()));
				endDate = sdf.format(CommonUtils.getLastDayOfMonth(calendar.getTime()));
				planTypeName = ysfd.format(calendar.getTime()) + "年"
						+ msfd.format(calendar.getTime()) + "月计划";
			}
			if ("季计划".equals(creatPlanType)) {
				int year = Integer.parseInt(ysfd.format(calendar.getTime()));
				int month = Integer.parseInt(msfd.format(calendar.getTime()));
				if (1 <= month && month < 4) {
					beginDate = year + "-04-01";
					endDate = year + "-06-30";
					planTypeName = calendar.get(Calendar.YEAR) + "年2季度";
				}
				if (4 <= month && month < 7) {
					beginDate = year + "-07-01";
					endDate = year + "-09-30";
					planTypeName = calendar.get(Calendar.YEAR) + "年3季度";
				}
				if (7 <= month && month < 10) {
					beginDate = year + "-10-01";
					endDate = year + "-12-31";
					planTypeName = calendar.get(Calendar.YEAR) + "年4季度";
				}
				if (10 <= month && month <= 12) {
					beginDate = (year + 1) + "-01-01";
					endDate = (year + 1) + "-03-31";
					planTypeName = calendar.get(Calendar.YEAR) + "年1季度";
				}
				planTypeName = planTypeName + "计划";
			}
			if ("年计划".equals(creatPlanType)) {
				String nextYear = (Integer.parseInt(ysfd.format(calendar.getTime())) + 1)
						+ "";
				beginDate = nextYear + "-01-01";
				endDate = nextYear + "-12-31";
				planTypeName = calendar.get(Calendar.YEAR) + "年" + "计划";
			}
			if ("项目计划".equals(creatPlanType)) {
				planTypeName = "项目计划";
			}
		}
		// Both attributes are set even when the kind is blank, so a page reading them always finds
		// them, possibly as empty strings.
		request.setAttribute("beginDate", beginDate);
		request.setAttribute("endDate", endDate);
		return planTypeName;
	}

	/**
	 * Despite its name it forwards nothing: it returns the argument-1 plan types to the mobile
	 * client as fid and fname beans, using tname as the display name. An empty type list still
	 * gives a success result with no beans.
	 */
	public ActionForward toNewPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		MobileResult result = new MobileResult();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			String[] propertyNames = { "fid", "fname" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (PlanType planType : planTypes) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", planType.getFid());
				bean.setString("fname", planType.getTname());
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
			result.getResultBean().setErrorMessage("获取数据失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Prepares the desktop edit page with plan types (argument 0), the templates whose type is the
	 * value of the plantemplate config entry, the units the current user leads or belongs to, the
	 * plan itself, its attachments and, for a returned plan, the return text. Any exception
	 * forwards to error instead of toEditPlan, so the page never opens with partial data.
	 */
	public ActionForward toEditPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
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
		// Units are collected in a HashSet, so a unit reached both as leader and as member is
		// listed once only when the two HrUnit instances compare equal.
		Set<HrUnit> units = new HashSet<HrUnit>();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(0);
			ConfigParam configParam = configParamProxy
					.getConfigParamByFtype("plantemplate");
			List<SysTemplate> sysTemplates = sysTemplateProxy
					.getUsingTemplateListByType(configParam.getfValue());
			List<HrUnit> masterUnits = hrProxy.getUnitByMasterUserId(userId);
			if (masterUnits != null && masterUnits.size() > 0) {
				for (HrUnit hrUnit : masterUnits) {
					units.add(hrUnit);
				}
			}
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			// Membership units come from HrCache by unit id rather than a database query; a cache
			// miss adds whatever getUnit returns for that id.
			for (HrUnitUser unitUser : unitUsers) {
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				units.add(unit);
			}
			request.setAttribute("units", units);
			request.setAttribute("planTypes", planTypes);
			request.setAttribute("sysTemplates", sysTemplates);
			PlanBase planBase = proxy.getPlanById(fid);
			// Only a plan at state 0 shows report text, taken from getAllPlanReport;
			// backPlanReport writes that report when it sends a plan back, so the creator sees why
			// it was returned.
			if (planBase.getPlanState().intValue() == 0) {
				PlanReport planReport = planReportProxy.getAllPlanReport(planBase
						.getFid());
				if (planReport != null) {
					backContent = planReport.getReportContent();
				}
			}
			request.setAttribute("backContent", backContent);
			Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();
			// The planType attribute holds the display name looked up by the stored type id, while
			// planBase keeps the id for the form's selection.
			String planType = planTypeMap.get(planBase.getPlanType());
			request.setAttribute("planBase", planBase);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are fetched only when the plan's flag says it has any; otherwise the
			// empty list keeps the page's attachment loop working without a lookup.
			if (planBase.getHasAsscessory()) {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("planType", planType);
			request.setAttribute("attachList", attachList);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		// Reached only when nothing above threw, so toEditPlan is forwarded to only with every
		// attribute set.
		returnUrl = "toEditPlan";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Overwrites the editable fields of an existing plan from plain request parameters, re-indexes
	 * it and notifies every receiver and viewer. Unlike savePlan it reads no multipart map and
	 * takes the notice sender and title name from the session user.
	 */
	public ActionForward editPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String planTitle = request.getParameter("planTitle");
		String planType = request.getParameter("planType");
		String project = request.getParameter("project");
		String toSchedule = request.getParameter("toSchedule");
		String createUnitId = request.getParameter("createUnitId");
		String createUnitName = request.getParameter("createUnitName");
		String receiveIds = request.getParameter("receiveIds");
		String receiveNames = request.getParameter("receiveNames");
		String showUserIds = request.getParameter("showUserIds");
		String showUserNames = request.getParameter("showUserNames");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String hasAsscessory = request.getParameter("hasAsscessory");
		String planContent = request.getParameter("planContent");
		PlanProxy planProxy = new PlanProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		AttentionProxy aProxy = new AttentionProxy();
		try {
			PlanBase planBase = planProxy.getPlanById(fid);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setProject(project);
			// new Boolean(String) is true only for a case-insensitive "true"; a missing or other
			// value gives false.
			planBase.setToSchedule(new Boolean(toSchedule));
			planBase.setCreateUnitId(createUnitId);
			planBase.setCreateUnitName(createUnitName);
			planBase.setReceiveIds(receiveIds);
			planBase.setReceiveNames(receiveNames);
			planBase.setShowUserIds(showUserIds);
			planBase.setShowUserNames(showUserNames);
			// The start is widened to 00:00:00 and the end to 23:59:59 so the range covers whole
			// days; a blank value keeps the date already stored on the plan.
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			planBase.setHasAsscessory(new Boolean(hasAsscessory));
			planBase.setPlanContent(planContent);
			// Editing a viewed (2) or returned (0) plan puts it back to unviewed (1) and removes
			// its plan report, so review starts over; plans in any other state keep their state.
			if (planBase.getPlanState().intValue() == 2
					|| planBase.getPlanState().intValue() == 0) {
				planBase.setPlanState(1);
				planReportProxy.delReportForPlan(planBase.getFid());
			}
			// The database update comes first, then indexing, then notices. updatePLanToSearch
			// catches its own errors, but a failure while building or sending notices still leaves
			// the update stored while the response says failed and the operation log records
			// false.
			planProxy.updatePlan(planBase);
			updatePLanToSearch(planBase);

			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			Map<String, String> userMap = getAllUserId(planBase);
			Set<String> keys = userMap.keySet();
			// One notice per distinct user id from getAllUserId. The memo is the first 50
			// characters of the content with HTML stripped, and relativeId links the notice to the
			// plan's fid.
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());
				attention.setContent(planContent);
				attention.setFid(UUID.randomUUID().toString());
				attention.setMemo(StringUtils.substring(CommonUtils
						.getHtmlToText(planContent), 0, 50));
				attention.setTitle(RequestUtil.getUser(request).getFname()
						+ " 制定计划：" + planTitle);
				attention.setMessagetype("38");
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());
				attention.setSenderid(RequestUtil.getUserId(request));
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			aProxy.sendAttention(attentionList);
			// Writes an operation-log entry with the success flag; the catch block writes the same
			// entry with false.
			OperateLogManager.addOperation(request, "修改计划：", true, 36);
			ResponseUtil.writeSuccess(response);
			return null;
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改计划：", false, 36);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Creates a plan from the mobile client. userId comes from the request, not the session, and
	 * serves as creator and notice sender; the fid is supplied by the client (getUUID can issue
	 * one) rather than generated here, so the client decides the plan's id.
	 */
	public ActionForward savePlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String planTitle = request.getParameter("planTitle");
		String planType = request.getParameter("planType");
		String project = request.getParameter("project");
		String toSchedule = request.getParameter("toSchedule");
		String receiveIds = request.getParameter("receiveIds");
		String receiveNames = request.getParameter("receiveNames");
		String showUserIds = request.getParameter("showUserIds");
		String showUserNames = request.getParameter("showUserNames");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String hasAsscessory = request.getParameter("hasAsscessory");
		String planContent = request.getParameter("planContent");
		HrProxy hrProxy = new HrProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		MobileResult result = new MobileResult();
		try {
			// Multipart values replace the parameters field by field; project and toSchedule are
			// not in this list and keep their plain-parameter values, and a key missing from the
			// map becomes null.
			if (mqs != null) {
				userId = mqs.get("userId");
				fid = mqs.get("fid");
				planTitle = mqs.get("planTitle");
				planType = mqs.get("planType");
				receiveIds = mqs.get("receiveIds");
				receiveNames = mqs.get("receiveNames");
				showUserIds = mqs.get("showUserIds");
				showUserNames = mqs.get("showUserNames");
				startDate = mqs.get("startDate");
				endDate = mqs.get("endDate");
				hasAsscessory = mqs.get("hasAsscessory");
				planContent = mqs.get("planContent");
			}
			// The creator's name is resolved before anything is saved, so a failed lookup aborts
			// with a failed response and no plan stored.
			String currUser = HrCache.getInstance().getUser(userId).getFname();
			PlanBase planBase = new PlanBase();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			planBase.setFid(fid);
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setProject(project);
			planBase.setToSchedule(new Boolean(toSchedule));
			planBase.setCreateUserId(userId);
			planBase.setCreateUserName(currUser);
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			// Only the first unit membership becomes the creating unit because the loop breaks
			// after one pass; a user with no membership leaves both unit fields unset.
			for (Iterator iterator = unitUsers.iterator(); iterator.hasNext();) {
				HrUnitUser unitUser = (HrUnitUser) iterator.next();
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				planBase.setCreateUnitId(unit.getFid());
				planBase.setCreateUnitName(unit.getFname());
				break;
			}
			planBase.setReceiveIds(receiveIds);
			planBase.setReceiveNames(receiveNames);
			planBase.setShowUserIds(showUserIds);
			planBase.setShowUserNames(showUserNames);
			// New plans always start at state 1, the unviewed label in createEnumPlans.
			planBase.setPlanState(1);
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			planBase.setCreateDate(new Date());
			planBase.setHasAsscessory(new Boolean(hasAsscessory));
			planBase.setPlanContent(planContent);
			planBase.setIsDel(false);
			// Save, then index, then notify. Indexing swallows its own errors, so a search failure
			// does not turn a stored plan into a failed response, while a notice failure does.
			planProxy.savePlan(planBase);
			addPlanToSearch(planBase);
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			// Notices go to each distinct receiver and viewer id once; the creator is not added
			// unless also listed.
			Map<String, String> userMap = getAllUserId(planBase);
			Set<String> keys = userMap.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());
				attention.setContent(planContent);
				attention.setFid(UUID.randomUUID().toString());
				attention.setMemo(StringUtils.substring(CommonUtils
						.getHtmlToText(planContent), 0, 50));
				attention.setTitle(currUser + " 制定计划：" + planTitle);
				attention.setMessagetype("38");
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());
				attention.setSenderid(userId);
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			aProxy.sendAttention(attentionList);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存计划失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Collects receiver and viewer ids from their comma lists into a map whose keys and values are
	 * the same id, dropping blanks and duplicates. Example: receiveIds "a,,b" and showUserIds
	 * "b,c" give the keys a, b and c. A null list makes split throw NullPointerException, which
	 * each caller's catch turns into a failed response.
	 */
	private Map<String, String> getAllUserId(PlanBase planBase) {
		Map<String, String> userMap = new HashMap<String, String>();
		String[] receiveId = planBase.getReceiveIds().split(",");
		for (int i = 0; i < receiveId.length; i++) {
			if (StringUtils.isNotBlank(receiveId[i])) {
				userMap.put(receiveId[i], receiveId[i]);
			}
		}
		String[] showUserId = planBase.getShowUserIds().split(",");
		for (int i = 0; i < showUserId.length; i++) {
			if (StringUtils.isNotBlank(showUserId[i])) {
				userMap.put(showUserId[i], showUserId[i]);
			}
		}
		return userMap;
	}

	/**
	 * Stores a review written on a plan or one of its summaries and advances the plan through
	 * updatePlanState, which never lowers a state here. The plan's creator receives a single
	 * notice naming the reviewer.
	 */
	public ActionForward addPlanReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String createUserId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String planId = request.getParameter("planId");
		String summaryId = request.getParameter("summaryId");
		@SuppressWarnings("unused")
		String hasAsscessory = request.getParameter("hasAsscessory");
		String reportContent = request.getParameter("reportContent");
		@SuppressWarnings("unused")
		String score = request.getParameter("score");
		@SuppressWarnings("unused")
		String isScore = request.getParameter("isScore");
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		MobileResult result = new MobileResult();
		try {
			if (mqs != null) {
				createUserId = mqs.get("userId");
				fid = mqs.get("fid");
				planId = mqs.get("planId");
				summaryId = mqs.get("summaryId");
				reportContent = mqs.get("reportContent");
			}
			PlanReport planReport = new PlanReport();
			planReport.setFid(fid);
			planReport.setPlanId(planId);
			// An absent summaryId is stored as an empty string rather than null; delReport and the
			// branch below treat an empty value as a plan-level report.
			planReport.setSummaryId(StringUtils.isEmpty(summaryId) ? "" : summaryId);
			planReport.setUserId(createUserId);
			planReport.setHasAsscessory(false);
			planReport.setCreateDate(new Date());
			planReport.setReportContent(reportContent);
			planReport.setScore(null);
			planReport.setIsDel(false);
			planReportProxy.savePlanReport(planReport);
			// A report on a summary targets 6, one on the plan targets 3. Example: a plan at 2
			// receiving a plan-level report becomes 3, while a plan already at 6 stays 6.
			if (StringUtils.isNotBlank(summaryId)) {
				updatePlanState(planId, 6);
			} else {
				updatePlanState(planId, 3);
			}
			// The plan is reloaded after updatePlanState so the notice uses the stored creator and
			// title.
			PlanBase planBase = planProxy.getPlanById(planId);
			AttentionBase attention = new AttentionBase();
			attention.setUserid(planBase.getCreateUserId());
			attention.setContent(reportContent);
			attention.setFid(UUID.randomUUID().toString());
			attention.setMemo(StringUtils.substring(CommonUtils
					.getHtmlToText(reportContent), 0, 50));
			attention.setTitle(HrCache.getInstance().getUser(createUserId).getFname()
					+ " 计划批阅：" + planBase.getPlanTitle());
			attention.setMessagetype("39");
			// relativeId is the report's fid here, whereas the plan notices in savePlan and
			// editPlan link to the plan's fid.
			attention.setRelativeId(fid);
			attention.setSenddate(new Date());
			attention.setSenderid(createUserId);
			attention.setUrl("");
			attention.setIsSendSms(true);
			aProxy.sendAttention(attention);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Same storage and notice as addPlanReport, but it sends the plan back: the report text
	 * becomes the return reason and updatePlanState(0) applies whatever the current state is.
	 * toEditPlan later shows this text while the plan stays at 0.
	 */
	public ActionForward backPlanReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String createUserId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String planId = request.getParameter("planId");
		String summaryId = request.getParameter("summaryId");
		@SuppressWarnings("unused")
		String hasAsscessory = request.getParameter("hasAsscessory");
		String reportContent = request.getParameter("reportContent");
		@SuppressWarnings("unused")
		String score = request.getParameter("score");
		@SuppressWarnings("unused")
		String isScore = request.getParameter("isScore");
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		MobileResult result = new MobileResult();
		try {
			if (mqs != null) {
				createUserId = mqs.get("userId");
				fid = mqs.get("fid");
				planId = mqs.get("planId");
				summaryId = mqs.get("summaryId");
				reportContent = mqs.get("reportContent");
			}
			PlanReport planReport = new PlanReport();
			planReport.setFid(fid);
			planReport.setPlanId(planId);
			planReport.setSummaryId(StringUtils.isEmpty(summaryId) ? "" : summaryId);
			planReport.setUserId(createUserId);
			planReport.setHasAsscessory(false);
			planReport.setCreateDate(new Date());
			planReport.setReportContent(reportContent);
			planReport.setScore(null);
			planReport.setIsDel(false);
			planReportProxy.savePlanReport(planReport);
			updatePlanState(planId, 0);
			PlanBase planBase = planProxy.getPlanById(planId);
			AttentionBase attention = new AttentionBase();
			attention.setUserid(planBase.getCreateUserId());
			attention.setContent(reportContent);
			attention.setFid(UUID.randomUUID().toString());
			attention.setMemo(StringUtils.substring(CommonUtils
					.getHtmlToText(reportContent), 0, 50));
			attention.setTitle(HrCache.getInstance().getUser(createUserId).getFname()
					+ " 计划退回：" + planBase.getPlanTitle());
			attention.setMessagetype("39");
			attention.setRelativeId(fid);
			attention.setSenddate(new Date());
			attention.setSenderid(createUserId);
			attention.setUrl("");
			attention.setIsSendSms(true);
			aProxy.sendAttention(attention);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Removes a report and rolls the plan back. A report tied to a summary sets the plan to 5
	 * unconditionally; a plan-level report drops the plan from 3 to 2 and leaves any other state
	 * as it is.
	 */
	public ActionForward delReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String planId = request.getParameter("planId");
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanProxy planProxy = new PlanProxy();
		MobileResult result = new MobileResult();
		try {
			planReportProxy.delReport(fid);
			PlanReport planReport = planReportProxy.getPlanReportById(fid);
			PlanBase planBase = planProxy.getPlanById(planId);
			if (planReport.getSummaryId() != null && !"".equals(planReport.getSummaryId())) {
				planBase.setPlanState(5);
				planProxy.updatePlan(planBase);
			} else {
				if (planBase.getPlanState().intValue() == 3) {
					planBase.setPlanState(2);
					planProxy.updatePlan(planBase);
				}
			}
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
	 * Stores the creator's summary, forces state 4 (updatePlanState applies 4 whatever the current
	 * state) and notifies every receiver and viewer of the plan.
	 */
	public ActionForward addPlanSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String createUserId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String planId = request.getParameter("planId");
		String hasAsscessory = request.getParameter("hasAsscessory");
		String summaryContent = request.getParameter("summaryContent");
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanProxy planProxy = new PlanProxy();
		AttentionProxy aProxy = new AttentionProxy();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		MobileResult result = new MobileResult();
		try {
			if (mqs != null) {
				createUserId = mqs.get("userId");
				fid = mqs.get("fid");
				planId = mqs.get("planId");
				summaryContent = mqs.get("summaryContent");
			}
			PlanSummary planSummary = new PlanSummary();
			planSummary.setFid(fid);
			planSummary.setPlanId(planId);
			planSummary.setUserId(createUserId);
			// hasAsscessory comes only from the plain parameter even for multipart requests, so
			// there it is false unless a "true" parameter is also present.
			planSummary.setHasAsscessory(new Boolean(hasAsscessory));
			planSummary.setCreateDate(new Date());
			planSummary.setSummaryContent(summaryContent);
			planSummary.setIsDel(false);
			planSummaryProxy.savePlanSummary(planSummary);
			updatePlanState(planId, 4);
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			PlanBase planBase = planProxy.getPlanById(planId);
			Map<String, String> userMap = getAllUserId(planBase);
			Set<String> keys = userMap.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				AttentionBase attention = new AttentionBase();
				attention.setUserid(iterator.next());
				attention.setContent(summaryContent);
				attention.setFid(UUID.randomUUID().toString());
				attention.setMemo(StringUtils.substring(CommonUtils
						.getHtmlToText(summaryContent), 0, 50));
				attention.setTitle(HrCache.getInstance().getUser(createUserId)
						.getFname()
						+ " 计划总结：" + planBase.getPlanTitle());
				attention.setMessagetype("40");
				attention.setRelativeId(fid);
				attention.setSenddate(new Date());
				attention.setSenderid(createUserId);
				attention.setUrl("");
				attention.setIsSendSms(true);
				attentionList.add(attention);
			}
			aProxy.sendAttention(attentionList);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("添加总结失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Deletes through PlanProxy, then removes the search document; the search removal catches its
	 * own errors, so only the delete itself can produce the failed result.
	 */
	public ActionForward delPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		PlanProxy planProxy = new PlanProxy();
		MobileResult result = new MobileResult();
		try {
			planProxy.delPlanById(fid);
			delPlanToSearch(fid);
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

	// get plan list to mobile
	public ActionForward getPlanList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Request parameters become a filter PlanBase for PlanProxy.getPlanList; the filter's
		// state is always 8 whatever planState is sent, and rowCount is not used for paging.
		String planTitle = request.getParameter("planTitle");
		String planType = request.getParameter("planType");
		String createUserId = request.getParameter("createUserId");
		String receiveIds = request.getParameter("receiveIds");
		String showUserIds = request.getParameter("showUserIds");
		@SuppressWarnings("unused")
		String planState = request.getParameter("planState");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		@SuppressWarnings("unused")
		String rowCount = request.getParameter("rowCount");
		String page = request.getParameter("page");
		String manager = request.getParameter("manager");
		String manage = request.getParameter("manage");

		PlanProxy planProxy = new PlanProxy();
		MobileResult result = new MobileResult();
		try {
			List<Bean> enumPlans = null;
			PlanBase planBase = new PlanBase();
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			planBase.setCreateUserId(createUserId);
			planBase.setReceiveIds(receiveIds);
			planBase.setShowUserIds(showUserIds);
			planBase.setPlanState(8);
			// Start bounds use 00:00:00 and the to-bounds 23:59:59, so each pair is an inclusive
			// day range; here endDate is a lower bound on the plan end, not the plan's own end as
			// in editPlan.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate)) {
				planBase.setToStartDate(df.parse(toStartDate + " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate)) {
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			// Pages are zero-based with a fixed size of 20: page 2 starts at row 40, and a missing
			// page starts at row 0. A non-numeric page throws inside the try and yields the failed
			// result.
			int startRow = 0;
			if (StringUtils.isNotBlank(page)) {
				startRow = Integer.parseInt(page) * 20;
			}
			// manager and manage are passed to PlanProxy unchanged, possibly null; their effect on
			// the query lies in that proxy.
			List<PlanBase> planList = planProxy.getPlanList(planBase, manager, manage,
					startRow, 20);
			enumPlans = createEnumPlans(planList);
			String xml = JsonUtil.listDynaBeanToXml(enumPlans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("无下发任务");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Adds a plan type unless one with the trimmed name already exists; the response is the
	 * literal exists or the new type's fid. The order number is one past the current maximum, so a
	 * maximum of 4 gives 5, and the new type is never the default.
	 */
	public ActionForward addPlanType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = UUID.randomUUID().toString();
		String tname = request.getParameter("tname");
		String smemo = request.getParameter("smemo");
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			int flag = planTypeProxy.getPlanTypeByName(StringUtils.trim(tname));
			if (flag > 0) {
				ResponseUtil.write(response, "exists");
			} else {
				int max = planTypeProxy.getMaxOrderNub();
				PlanType planType = new PlanType();
				planType.setFid(fid);
				planType.setTname(tname);
				planType.setSmemo(smemo);
				planType.setIsDefault(false);
				planType.setIsDel(false);
				planType.setOrderNub(max + 1);
				planTypeProxy.addPlanType(planType);
				ResponseUtil.write(response, fid);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Prepares the summary page: the plan with its type id replaced by the display name, the
	 * plan-level report, each summary with its own report, and a fresh UUID offered as the new
	 * summary's fid. The user ids on these entities are overwritten in memory with display names
	 * and the objects are then only placed in attributes. The forward to toNewSummary happens even
	 * after an exception.
	 */
	public ActionForward toNewSummary(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String planId = request.getParameter("fid");
		String searchUrl = request.getParameter("searchUrl");
		PlanProxy proxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		try {
			PlanBase planBase = proxy.getPlanById(planId);
			Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();
			planBase.setPlanType(planTypeMap.get(planBase.getPlanType()));
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			// The report's user lookup is skipped for a blank id, while summary users below are
			// looked up without that check.
			if (planReport != null && StringUtils.isNotBlank(planReport.getUserId())) {
				planReport.setUserId(HrCache.getInstance().getUser(
						planReport.getUserId()).getFname());
			}
			List<PlanSummary> planSummarys = planSummaryProxy
					.getPlanSummaryByPlanId(planId);
			for (int i = 0; i < planSummarys.size(); i++) {
				PlanSummary planSummary = planSummarys.get(i);
				planSummary.setUserId(HrCache.getInstance().getUser(
						planSummary.getUserId()).getFname());
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,
						planSummary.getFid());
				if (summaryReport != null
						&& StringUtils.isNotBlank(summaryReport.getUserId())) {
					summaryReport.setUserId(HrCache.getInstance().getUser(
							summaryReport.getUserId()).getFname());
				}
				planSummary.setPlanReport(summaryReport);
			}
			String fid = UUID.randomUUID().toString();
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
	 * Lists a plan's summaries as beans, with planTitle carrying the summary text. state is set to
	 * 1 only when the summary has a report with a user; otherwise the bean leaves it unset, which
	 * lets the client tell reviewed summaries apart.
	 */
	public ActionForward getPlanSummry(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planId = request.getParameter("fid");
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		MobileResult result = new MobileResult();
		try {
			List<PlanSummary> planSummarys = planSummaryProxy
					.getPlanSummaryByPlanId(planId);
			List<Bean> enumPlans = new ArrayList<Bean>();
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid", "createUserName", "createDate", "planTitle", "state" });
			for (PlanSummary planBase : planSummarys) {
				Bean bean = workflowBeanWrapper.getBean("plans");
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,
						planBase.getFid());
				if (summaryReport != null
						&& StringUtils.isNotBlank(summaryReport.getUserId())) {
					bean.setString("state", "1");
				}
				bean.setString("fid", planBase.getFid());
				bean.setString("createUserName", HrCache.getInstance().getUser(
						planBase.getUserId()).getFname());
				bean.setString("createDate", CommonUtils.format(planBase.getCreateDate(),
						"yyyy-MM-dd hh:mm"));
				bean.setString("planTitle", planBase.getSummaryContent());
				enumPlans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(enumPlans, "ebb", "ebbs");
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
	 * Returns the report on one summary, where fid names the plan and sid the summary, as zero or
	 * one bean; with no report the list is empty and the result is still success.
	 */
	public ActionForward getPlanReplySummry(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		@SuppressWarnings("unused")
		String userId = request.getParameter("userId");
		String planId = request.getParameter("fid");
		String sid = request.getParameter("sid");
		@SuppressWarnings("unused")
		PlanProxy proxy = new PlanProxy();
		@SuppressWarnings("unused")
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		MobileResult result = new MobileResult();
		try {
			PlanReport summaryReport = planReportProxy
					.getAllSummaryReport(planId, sid);
			List<Bean> enumPlans = new ArrayList<Bean>();
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid", "createUserName", "createDate", "planTitle" });
			if (summaryReport != null) {
				Bean bean = workflowBeanWrapper.getBean("plans");
				bean.setString("fid", summaryReport.getFid());
				bean.setString("createUserName", HrCache.getInstance().getUser(
						summaryReport.getUserId()).getFname());
				bean.setString("createDate", CommonUtils.format(summaryReport
						.getCreateDate(), "yyyy-MM-dd hh:mm"));
				bean.setString("planTitle", summaryReport.getReportContent());
				enumPlans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(enumPlans, "ebb", "ebbs");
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
	 * Builds the detail view of one plan for the mobile client: plan fields, attachment XML, the
	 * plan-level report if present, and the caller's permission from PlanReceiveProxy. The single
	 * plan is wrapped in a list so the same bean loop as the list builders can be used.
	 */
	public ActionForward toNewReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planId = request.getParameter("fid");
		String userId = request.getParameter("userId");
		PlanProxy proxy = new PlanProxy();
		PlanReceiveProxy planReceiveProxy = new PlanReceiveProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		MobileResult result = new MobileResult();
		try {
			PlanBase planBase2 = proxy.getPlanById(planId);
			String strAttach = "";
			UploadProxy attachProxy = new UploadProxy();
			// A null attachment list leaves attach as an empty string; otherwise buildAttachXML's
			// output is embedded whole as one string field.
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(planId);
			if (accessorys != null) {
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}
			List<PlanBase> planList = new ArrayList<PlanBase>();
			planList.add(planBase2);
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			if (planReport != null && StringUtils.isNotBlank(planReport.getUserId())) {
				planReport.setUserId(HrCache.getInstance().getUser(
						planReport.getUserId()).getFname());
			}
			// permission is whatever integer getUserPermission returns for this plan and the
			// userId parameter, sent to the client as text.
			int flag = planReceiveProxy.getUserPermission(planId, userId);
			List<Bean> enumPlans = new ArrayList<Bean>();
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid", "planType", "createUserName", "createDate", "planTitle", "time",
					"receiveNames", "planState", "content", "action", "permission",
					"reportid", "reportuser", "reportcontent", "reporttime", "hasAttach",
					"attach" });
			PlanTypeProxy planTypeProxy = new PlanTypeProxy();
			Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();

			for (PlanBase planBase : planList) {
				Bean bean = workflowBeanWrapper.getBean("plans");
				bean.setString("fid", planBase.getFid());
				bean.setString("createUserName", planBase.getCreateUserName());
				bean.setString("createDate", CommonUtils.format(planBase.getCreateDate(),
						"yyyy-MM-dd hh:mm"));
				bean.setString("planTitle", planBase.getPlanTitle());
				bean.setString("receiveNames", planBase.getReceiveNames());
				bean.setString("planType", planTypeMap.get(planBase.getPlanType()));
				bean.setString("permission", flag + "");
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Both dates must be present; a null start or end makes format throw and the
				// handler answers failed.
				bean.setString("time", df.format(planBase.getStartDate()) + "至"
						+ df.format(planBase.getEndDate()));
				bean.setString("content", planBase.getPlanContent());
				// The report fields are filled only for a report with a user; the user id was
				// already replaced by the display name above, so reportuser carries a name.
				if (planReport != null && StringUtils.isNotBlank(planReport.getUserId())) {
					bean.setString("reportid", planReport.getFid());
					bean.setString("reportuser", planReport.getUserId());
					bean.setString("reportcontent", planReport.getReportContent());
					bean.setString("reporttime", CommonUtils.format(planReport
							.getCreateDate(), "yyyy-MM-dd hh:mm"));
				}

				// action repeats the state number for states 0 to 7; any other state leaves both
				// planState and action unset. The switch unboxes getPlanState, so a null state
				// throws and the handler answers failed.
				switch (planBase.getPlanState()) {
				case 1:
					bean.setString("planState", "计划未查看");
					bean.setString("action", "1");
					break;
				case 0:
					bean.setString("planState", "计划已退回");
					bean.setString("action", "0");
					break;
				case 2:
					bean.setString("planState", "计划已查看");
					bean.setString("action", "2");
					break;
				case 3:
					bean.setString("planState", "计划已批阅");
					bean.setString("action", "3");
					break;
				case 4:
					bean.setString("planState", "总结未查看");
					bean.setString("action", "4");
					break;
				case 5:
					bean.setString("planState", "总结已查看");
					bean.setString("action", "5");
					break;
				case 6:
					bean.setString("planState", "总结已批阅");
					bean.setString("action", "6");
					break;
				case 7:
					bean.setString("planState", "计划已归档");
					bean.setString("action", "7");
					break;
				default:
					break;
				}
				bean.setString("hasAttach", planBase.getHasAsscessory() ? "YES" : "NO");
				bean.setString("attach", strAttach);
				enumPlans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(enumPlans, "ebb", "ebbs");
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
	 * Prepares the read-only plan page with the same data as toNewSummary except the new fid. The
	 * forward depends only on fromAddress: blank gives showPlan and any value gives workPlanShow,
	 * and it happens even after an exception.
	 */
	public ActionForward showPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String planId = request.getParameter("fid");
		String searchUrl = request.getParameter("searchUrl");
		String fromAddress = request.getParameter("fromAddress");
		PlanProxy proxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		PlanSummaryProxy planSummaryProxy = new PlanSummaryProxy();
		PlanReportProxy planReportProxy = new PlanReportProxy();
		try {
			PlanBase planBase = proxy.getPlanById(planId);
			Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();
			planBase.setPlanType(planTypeMap.get(planBase.getPlanType()));
			PlanReport planReport = planReportProxy.getAllPlanReport(planId);
			if (planReport != null && StringUtils.isNotBlank(planReport.getUserId())) {
				planReport.setUserId(HrCache.getInstance().getUser(
						planReport.getUserId()).getFname());
			}
			List<PlanSummary> planSummarys = planSummaryProxy
					.getPlanSummaryByPlanId(planId);
			for (int i = 0; i < planSummarys.size(); i++) {
				PlanSummary planSummary = planSummarys.get(i);
				planSummary.setUserId(HrCache.getInstance().getUser(
						planSummary.getUserId()).getFname());
				PlanReport summaryReport = planReportProxy.getAllSummaryReport(planId,
						planSummary.getFid());
				if (summaryReport != null
						&& StringUtils.isNotBlank(summaryReport.getUserId())) {
					summaryReport.setUserId(HrCache.getInstance().getUser(
							summaryReport.getUserId()).getFname());
				}
				planSummary.setPlanReport(summaryReport);
			}
			request.setAttribute("planBase", planBase);
			request.setAttribute("planSummarys", planSummarys);
			request.setAttribute("planReport", planReport);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		if (StringUtils.isBlank(fromAddress)) {
			returnUrl = "showPlan";
		} else {
			returnUrl = "workPlanShow";
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Archives a plan: its end date becomes now and is saved, then updatePlanState(7) reloads the
	 * plan and raises it to 7. A plan at 0 keeps state 0, because updatePlanState moves a returned
	 * plan only to 0 or 4, though its end date has already been changed.
	 */
	public ActionForward planOver(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		PlanProxy planProxy = new PlanProxy();
		MobileResult result = new MobileResult();
		try {
			PlanBase planBase = planProxy.getPlanById(fid);
			planBase.setEndDate(new Date());
			planProxy.updatePlan(planBase);
			updatePlanState(fid, 7);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("归档失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Builds the search document's access list from the creator, receivers and viewers. Unlike
	 * getAllUserId it keeps blanks and duplicates: receiveIds "a,,b" adds a, an empty id and b.
	 * Errors are logged here and never reach the caller.
	 */
	private void addPlanToSearch(PlanBase planBase) {
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(planBase.getCreateUserId());
			String[] receiveIds = planBase.getReceiveIds().split(",");
			for (int i = 0; i < receiveIds.length; i++) {
				userList.add(receiveIds[i]);
			}
			String[] showUserIds = planBase.getShowUserIds().split(",");
			for (int i = 0; i < showUserIds.length; i++) {
				userList.add(showUserIds[i]);
			}
			// Compared with updatePLanToSearch, the only difference is the fourth argument, 1 here
			// and 2 there; delPlanToSearch passes 3 with true as the third argument.
			SearchDocInfo docInfo = new SearchDocInfo("plan", planBase.getFid(), false,
					1, planBase.getPlanTitle(), planBase.getCreateUserName(), planBase
							.getCreateDate(), planBase.getPlanContent(), userList);
			// The plan's fid is also passed as the accessory key, the same key
			// UploadProxy.getAccessorys is called with for the plan's attachments.
			docInfo.addAccessory(planBase.getFid());
			docInfo.addField("createUserName", planBase.getCreateUserName());
			docInfo.addField("createDate", CommonUtils.format(planBase.getCreateDate(),
					"yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Builds the same document as addPlanToSearch except for the fourth constructor argument 2;
	 * keep the two in step when indexed fields change.
	 */
	private void updatePLanToSearch(PlanBase planBase) {
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(planBase.getCreateUserId());
			String[] receiveIds = planBase.getReceiveIds().split(",");
			for (int i = 0; i < receiveIds.length; i++) {
				userList.add(receiveIds[i]);
			}
			String[] showUserIds = planBase.getShowUserIds().split(",");
			for (int i = 0; i < showUserIds.length; i++) {
				userList.add(showUserIds[i]);
			}
			SearchDocInfo docInfo = new SearchDocInfo("plan", planBase.getFid(), false,
					2, planBase.getPlanTitle(), planBase.getCreateUserName(), planBase
							.getCreateDate(), planBase.getPlanContent(), userList);
			docInfo.addAccessory(planBase.getFid());
			docInfo.addField("createUserName", planBase.getCreateUserName());
			docInfo.addField("createDate", CommonUtils.format(planBase.getCreateDate(),
					"yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Submits a document that carries only the plan fid, with true as the third argument, 3 as the
	 * fourth, null title, author, date and content, and an empty user list.
	 */
	private void delPlanToSearch(String fid) {
		try {
			SearchDocInfo docInfo = new SearchDocInfo("plan", fid, true, 3, null, null,
					null, null, new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Turns plans into list beans with fid, creator name, creation time and the readable state
	 * label for states 0 to 7; any other state leaves planState unset. Used by getPlanList and
	 * getPlansForUser, so both show the same labels.
	 */
	private List<Bean> createEnumPlans(List<PlanBase> planList) throws Exception {
		List<Bean> enumPlans = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "createUserName", "planTitle", "createDate", "planState" });
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		@SuppressWarnings("unused")
		Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();

		for (PlanBase planBase : planList) {
			Bean bean = workflowBeanWrapper.getBean("plans");
			bean.setString("fid", planBase.getFid());
			bean.setString("createUserName", planBase.getCreateUserName());
			bean.setString("createDate", CommonUtils.format(planBase.getCreateDate(),
					"yyyy-MM-dd hh:mm"));
			bean.setString("planTitle", planBase.getPlanTitle());

			switch (planBase.getPlanState()) {
			case 1:
				bean.setString("planState", "计划未查看");
				break;
			case 0:
				bean.setString("planState", "计划已退回");
				break;
			case 2:
				bean.setString("planState", "计划已查看");
				break;
			case 3:
				bean.setString("planState", "计划已批阅");
				break;
			case 4:
				bean.setString("planState", "总结未查看");
				break;
			case 5:
				bean.setString("planState", "总结已查看");
				break;
			case 6:
				bean.setString("planState", "总结已批阅");
				break;
			case 7:
				bean.setString("planState", "计划已归档");
				break;
			default:
				break;
			}

			enumPlans.add(bean);
		}
		return enumPlans;
	}

	/**
	 * A fuller variant that adds the type name, date range, receivers, content cleaned by
	 * SysUtil.formatStringForApp, and an action code. Its codes are coarser than in toNewReport:
	 * states 1 and 0 keep their number, states 2 through 6 all give 3, and 7 gives 2.
	 */
	private List<Bean> createEnumPlans2(List<PlanBase> planList) throws Exception {
		List<Bean> enumPlans = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "planType", "createUserName", "createDate", "planTitle", "time",
				"receiveNames", "planState", "content", "action" });
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		Map<String, String> planTypeMap = planTypeProxy.getPlanTypeMap();

		for (PlanBase planBase : planList) {
			Bean bean = workflowBeanWrapper.getBean("plans");
			bean.setString("fid", planBase.getFid());
			bean.setString("createUserName", planBase.getCreateUserName());
			bean.setString("createDate", CommonUtils.format(planBase.getCreateDate(),
					"yyyy-MM-dd hh:mm"));
			bean.setString("planTitle", planBase.getPlanTitle());
			bean.setString("receiveNames", planBase.getReceiveNames());
			bean.setString("planType", planTypeMap.get(planBase.getPlanType()));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Like toNewReport, a plan without a start or end date makes format throw, which this
			// method passes on to its caller.
			bean.setString("time", df.format(planBase.getStartDate()) + "至"
					+ df.format(planBase.getEndDate()));
			bean.setString("content", SysUtil.formatStringForApp(planBase
					.getPlanContent()));

			switch (planBase.getPlanState()) {
			case 1:
				bean.setString("planState", "计划未查看");
				bean.setString("action", "1");
				break;
			case 0:
				bean.setString("planState", "计划已退回");
				bean.setString("action", "0");
				break;
			case 2:
				bean.setString("planState", "计划已查看");
				bean.setString("action", "3");
				break;
			case 3:
				bean.setString("planState", "计划已批阅");
				bean.setString("action", "3");
				break;
			case 4:
				bean.setString("planState", "总结未查看");
				bean.setString("action", "3");
				break;
			case 5:
				bean.setString("planState", "总结已查看");
				bean.setString("action", "3");
				break;
			case 6:
				bean.setString("planState", "总结已批阅");
				bean.setString("action", "3");
				break;
			case 7:
				bean.setString("planState", "计划已归档");
				bean.setString("action", "2");
				break;
			default:
				break;
			}

			enumPlans.add(bean);
		}
		return enumPlans;
	}

	/**
	 * Writes a template's content as the raw response text; if the lookup returns null the getter
	 * call throws and the failed marker is written instead.
	 */
	public ActionForward getTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try {
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);
			ResponseUtil.write(response, sysTemplate.getTemplateContent());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Issues a random UUID for the client to use as the fid of a record it is about to create,
	 * since savePlan, addPlanReport, backPlanReport and addPlanSummary all take the fid from the
	 * request.
	 */
	public ActionForward getUUID(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = UUID.randomUUID().toString();
		ResponseUtil.write(response, fid);
		return null;
	}

	/**
	 * Central state rule. Targets 0 and 4 are always applied. Any other target is applied only
	 * when the plan is not at 0 and the target is higher than the current state. Examples: current
	 * 2 with target 3 gives 3; current 6 with target 3 stays 6; current 0 with target 7 stays 0;
	 * current 3 with target 3 is not saved. The plan is reloaded by id, so changes to another
	 * loaded copy must be saved first, as planOver does.
	 */
	private void updatePlanState(String planId, Integer planState) throws Exception {
		PlanProxy planProxy = new PlanProxy();
		PlanBase planBase = planProxy.getPlanById(planId);
		if (planState.intValue() == 0) {
			planBase.setPlanState(planState);
			planProxy.updatePlan(planBase);
			return;
		} else if (planState.intValue() == 4) {
			planBase.setPlanState(planState);
			planProxy.updatePlan(planBase);
			return;
		}
		if (planBase.getPlanState().intValue() != 0
				&& planState.intValue() > planBase.getPlanState().intValue()) {
			planBase.setPlanState(planState);
			planProxy.updatePlan(planBase);
		}
	}

	/**
	 * Returns as JSON the user HrCache.getUserLeader gives for the session user within unitId,
	 * with false as the third argument. The units set is replaced with an empty one before
	 * serialization, so JSONObject.fromObject writes no unit data.
	 */
	public ActionForward getUnitUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		try {
			HrUser master = HrCache.getInstance().getUserLeader(
					RequestUtil.getUserId(request), unitId, false);
			master.setUnits(new HashSet<>());
			JSONObject jsonObject = JSONObject.fromObject(master);
			ResponseUtil.write(response, jsonObject.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Desktop list of plans created by the session user, filtered by title, returned as a
	 * JsonResult table named enumPlans plus paging values. Pages are one-based here: page 3 with
	 * rowCount 10 starts at row 20.
	 */
	public ActionForward getPlansForUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planTitle = request.getParameter("planTitle");
		String rowCount = request.getParameter("rowCount");
		String page = request.getParameter("page");
		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// This parse runs before the try block, so a non-numeric page or rowCount propagates
			// to Struts instead of reaching the catch; rowCount is parsed again below and must be
			// numeric even when no page is given.
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
		}
		PlanProxy planProxy = new PlanProxy();
		try {
			List<Bean> enumPlans = null;
			PlanBase planBase = new PlanBase();
			planBase.setPlanTitle(planTitle);
			String userId = RequestUtil.getUserId(request);
			planBase.setCreateUserId(userId);
			List<PlanBase> planList = planProxy.getPlanListForUser(planBase, startRow, Integer
					.parseInt(rowCount));
			enumPlans = createEnumPlans(planList);
			// The total is counted with the same filter in a separate query, which PaginationInfo
			// needs to compute the next and previous page indexes.
			count = planProxy.getPlanCountForUser(planBase);
			PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
					.parseInt(rowCount), page); // 创建分页
			TableValue table = new TableValue();
			Sort sort = new Sort(request); // 创建排序
			table.setDatasetName("enumPlans");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumPlans);
			FormValue formValue = new FormValue();
			formValue.addValue("page", pageInfo.getPageIndex());
			formValue.addValue("plansCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Writes the stored content of the plan named by fid as the raw response text, or the failed
	 * marker when the lookup fails.
	 */
	public ActionForward importPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		PlanProxy planProxy = new PlanProxy();
		try {
			PlanBase planBase = planProxy.getPlanById(fid);
			ResponseUtil.write(response, planBase.getPlanContent());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Loads the argument-0 type list for the statistics page; the forward to toPlanTotal happens
	 * even when the lookup fails.
	 */
	public ActionForward toPlanTotal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(0);
			request.setAttribute("planTypes", planTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toPlanTotal";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Builds a one-level tree as JSON text: a root node with id root, open set to true, and a
	 * nodes array holding each argument-1 plan type as serialized by JSONArray.fromObject, with id
	 * and name copied from fid and tname. Example shape:
	 * [{"id":"root","name":...,"open":true,"nodes":[{...,"id":fid,"name":tname}]}]. On an error
	 * nothing is written.
	 */
	public ActionForward getPlanTypeTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
			List<PlanType> planTypes = planTypeProxy.getPlanTypeList(1);
			StringBuffer strTree = new StringBuffer("[");
			strTree.append("{\"id\":\"root\",").append("\"name\":\"计划类型\", ").append(
					"\"open\":true,").append("\"nodes\":");
			JSONArray jsonArray = JSONArray.fromObject(planTypes);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				jsonObject.put("id", jsonObject.get("fid"));
				jsonObject.put("name", jsonObject.get("tname"));
			}
			strTree.append(jsonArray.toString());
			strTree.append("}]");
			ResponseUtil.write(response, strTree.toString());
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Paged statistics query over plans filtered by type, unit, date bounds and project. Selecting
	 * the tree's root node (planType root) or no type skips the query and returns an empty table
	 * with count 0, still with paging values.
	 */
	public ActionForward getPlanTotal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planType = request.getParameter("planType");
		String unitId = request.getParameter("unitId");
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		String rowCount = request.getParameter("rowCount");
		String page = request.getParameter("page");
		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// One-based paging as in getPlansForUser, and likewise parsed before the try block, so
			// rowCount must be numeric even without a page.
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
		}
		PlanProxy planProxy = new PlanProxy();
		try {
			List<Bean> enumTotals = new ArrayList<Bean>();
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate)) {
				planBase.setToStartDate(df.parse(toStartDate + " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate)) {
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			if (StringUtils.isNotBlank(planType) && !"root".equals(planType)) {
				// includeSon becomes true only for a case-insensitive "true"; PlanProxy decides
				// what including sub-units means for the count and rows.
				Map<String, Object> map = planProxy.getPlanTotal(planBase, new Boolean(
						includeSon), startRow, Integer.parseInt(rowCount));
				// The map is expected to hold the rows under planTotal and an Integer under count;
				// a missing count unboxes null and throws, which writes the failed marker.
				enumTotals = (List<Bean>) map.get("planTotal");
				count = (Integer) map.get("count");
			}
			PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
					.parseInt(rowCount), page); // 创建分页
			TableValue table = new TableValue();
			Sort sort = new Sort(request); // 创建排序
			table.setDatasetName("enumTotals");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumTotals);
			FormValue formValue = new FormValue();
			// page is echoed as the raw parameter here, whereas getPlansForUser sends
			// pageInfo.getPageIndex().
			formValue.addValue("page", page);
			formValue.addValue("totalsCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Runs the same unpaged query as exportPlanTotal and answers nodata or success, so a caller
	 * can check for rows before starting a download. Errors write the failed marker without being
	 * logged.
	 */
	public ActionForward canExportPlanTotal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planType = request.getParameter("planType");
		String unitId = request.getParameter("unitId");
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		PlanProxy planProxy = new PlanProxy();
		try {
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate)) {
				planBase.setToStartDate(df.parse(toStartDate + " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate)) {
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			List<Bean> planTotal = planProxy.getAllPlanTotal(planBase, new Boolean(
					includeSon));
			if (planTotal == null || planTotal.size() == 0) {
				ResponseUtil.write(response, "nodata");
				return null;
			} else {
				ResponseUtil.writeSuccess(response);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Rebuilds the statistics filter, loads every row unpaged and streams the workbook from
	 * PlanProxy.creatExcel as a download; with no rows it writes nodata instead of a file.
	 */
	public ActionForward exportPlanTotal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String planType = request.getParameter("planType");
		String unitId = request.getParameter("unitId");
		String includeSon = request.getParameter("includeSon");
		String startDate = request.getParameter("startDate");
		String toStartDate = request.getParameter("toStartDate");
		String endDate = request.getParameter("endDate");
		String toEndDate = request.getParameter("toEndDate");
		String project = request.getParameter("project");
		PlanProxy planProxy = new PlanProxy();
		OutputStream out = null;
		try {
			PlanBase planBase = new PlanBase();
			planBase.setPlanType(planType);
			planBase.setCreateUnitId(unitId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (StringUtils.isNotBlank(startDate)) {
				planBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toStartDate)) {
				planBase.setToStartDate(df.parse(toStartDate + " 23:59:59"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				planBase.setEndDate(df.parse(endDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(toEndDate)) {
				planBase.setToEndDate(df.parse(toEndDate + " 23:59:59"));
			}
			planBase.setProject(project);
			List<Bean> planTotal = planProxy.getAllPlanTotal(planBase, new Boolean(
					includeSon));
			if (planTotal == null || planTotal.size() == 0) {
				ResponseUtil.write(response, "nodata");
				return null;
			}
			Workbook workBook = planProxy.creatExcel(planTotal);
			response.setContentType("application/x-msdownload");
			// The file name's bytes in the platform default encoding are turned into an ISO-8859-1
			// string, so each byte goes into the header unchanged.
			response.setHeader("Content-Disposition", new StringBuilder(
					"attachment; filename=\"").append(
					new String("计划统计.xls".getBytes(), "ISO8859-1")).append("\"").toString());
			out = response.getOutputStream();
			workBook.write(out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		} finally {
			// The stream is closed in finally whenever it was obtained, on success or failure; a
			// close error is only logged.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		}
		return null;
	}

	/**
	 * Returns the argument-1 plan types as a JsonResult table named planTypes, or the failed
	 * marker when the lookup throws.
	 */
	public ActionForward getWorkPlanType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		try {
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
