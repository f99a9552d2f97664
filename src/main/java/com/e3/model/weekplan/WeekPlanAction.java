/*
 * Struts dispatch handlers for weekly plans, each chosen by the request's dispatch parameter.
 * toWeekPlan builds the page model for the current user's plans of one week and forwards to the
 * "toWeekPlan" view. The other handlers take form posts: they save or send a plan, mark an entry
 * finished, report results or delete an entry, and return JSON lists of the plans reported to the
 * user and of a per-unit tally. Every handler creates its own WeekPlanProxy and leaves storage and
 * notice sending to it, so the action keeps no state between requests. Handlers that return null
 * have already written a success or failure reply through ResponseUtil, or a table through
 * writeTable.
 */
package com.e3.model.weekplan;

import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.orm.e3.WeekPlanOption;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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

public class WeekPlanAction extends DispatchAction
{
	//记录日志
	private static final Log log = LogFactory.getLog(WeekPlanAction.class);

	/**
	 * 周计划主页面：本人某周的周计划、其计划条目和反馈
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWeekPlan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// Parsed as yyyy-MM-dd when not blank; a blank or missing value makes the page show the
		// week that contains today.
		String date = request.getParameter("date");//所在周的某天
		String planId = request.getParameter("planId");//打开修改的周计划Id（未确认的）
		String userId = RequestUtil.getUserId(request);
		WeekPlanProxy proxy = new WeekPlanProxy();
		try
		{
			Date day = StringUtils.isNotBlank(date) ? CommonUtils.string2Date(date, "yyyy-MM-dd") : new Date();
			// Both bounds come from the same day, so any day of a week maps to the same
			// startDate/endDate pair, formatted back to yyyy-MM-dd for the query and the page.
			String startDate = CommonUtils.format(CommonUtils.getFirstDayOfWeek(day), "yyyy-MM-dd");
			String endDate = CommonUtils.format(CommonUtils.getLastDayOfWeek(day), "yyyy-MM-dd");
			List<WeekPlanBase> weekPlans = proxy.searchWeekPlanBase(userId, startDate, endDate);
			Map<String,List<WeekPlanList>> weekPlanLists = new HashMap<String,List<WeekPlanList>>();
			Map<String,List<WeekPlanOption>> feedBacks = new HashMap<String,List<WeekPlanOption>>();
			// Default id for the page is a fresh random UUID. It is replaced below only when
			// planId names one of this week's unconfirmed plans, so a stale or confirmed planId
			// leaves a new id and no "plan" attribute.
			String fid = UUID.randomUUID().toString();
			for(WeekPlanBase weekPlan : weekPlans)
			{
				// A null ftype counts as unconfirmed, so such a plan lists all of its entries.
				boolean confirmed = weekPlan.getFtype() != null && weekPlan.getFtype() >= 3;//确认后只列通过的条目
				// Both maps are keyed by plan fid, so the view can look up each plan's entries and
				// feedback.
				weekPlanLists.put(weekPlan.getFid(), confirmed ? proxy.searchMyWeekPlanList(weekPlan.getFid()) : proxy.searchMyWeekPlanAllList(weekPlan.getFid()));
				feedBacks.put(weekPlan.getFid(), proxy.searchWeekPlanFeedBack(weekPlan.getFid()));
				if(!confirmed && weekPlan.getFid().equals(planId))
				{
					request.setAttribute("plan", weekPlan);
					fid = planId;
				}
			}
			request.setAttribute("startDate", startDate);
			request.setAttribute("endDate", endDate);
			request.setAttribute("weekPlans", weekPlans);
			request.setAttribute("weekPlanLists", weekPlanLists);
			request.setAttribute("feedBacks", feedBacks);
			request.setAttribute("units", RequestUtil.getUser(request).getUnits());
			request.setAttribute("fid", fid);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward("toWeekPlan");
	}

	/**
	 * 保存或发送周计划（sendType：0保存，1发送）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveOrSendWeekPlan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String fid = request.getParameter("fid");//周计划Id
		String unitId = request.getParameter("unitId");//单位
		String reporteder = request.getParameter("reporteder");//汇报给
		String startDate = request.getParameter("startDate");//开始日期
		String endDate = request.getParameter("endDate");//结束日期
		String sendType = request.getParameter("sendType");
		String[] workContents = request.getParameterValues("workContent");//条目内容
		String[] listStartDates = request.getParameterValues("listStartDate");
		String[] listEndDates = request.getParameterValues("listEndDate");
		String[] ministrantIds = request.getParameterValues("ministrantIds");//协助人
		String userId = RequestUtil.getUserId(request);
		WeekPlanProxy proxy = new WeekPlanProxy();
		try
		{
			// Plan bounds are widened to whole days: startDate gets 00:00:00 and endDate 23:59:59,
			// so a plan from day d to day d covers that full day. A missing date is concatenated
			// as the text "null ..." and fails to parse, which lands in the catch below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			WeekPlanBase weekPlanBase = new WeekPlanBase();
			weekPlanBase.setFid(fid);
			weekPlanBase.setUserId(userId);
			weekPlanBase.setUnitId(unitId);
			weekPlanBase.setReporteder(reporteder);
			weekPlanBase.setStartDate(df.parse(startDate + " 00:00:00"));
			weekPlanBase.setEndDate(df.parse(endDate + " 23:59:59"));
			// Any sendType other than "1", including none, saves with ftype 1; "1" sends with
			// ftype 2.
			weekPlanBase.setFtype("1".equals(sendType) ? 2 : 1);
			weekPlanBase.setIsFinished(false);
			List<WeekPlanList> weekPlanList = new ArrayList<WeekPlanList>();
			// The parameter arrays are parallel by index. A blank content skips the row, but i
			// still advances, so row 3's dates and helpers stay paired with row 3's content.
			for(int i = 0; workContents != null && i < workContents.length; i++)
			{
				if(StringUtils.isBlank(workContents[i]))
				{
					continue;//空行
				}
				WeekPlanList weekPlan = new WeekPlanList();
				// Each entry gets a new random id on every save and is tied to the plan by setting
				// planId to the plan's fid.
				weekPlan.setFid(UUID.randomUUID().toString());
				weekPlan.setPlanId(fid);
				weekPlan.setUserId(userId);
				// A blank entry date falls back to the plan's own start or end date, then gets the
				// same whole-day widening.
				weekPlan.setStartDate(df.parse((StringUtils.isNotBlank(listStartDates[i]) ? listStartDates[i] : startDate) + " 00:00:00"));
				weekPlan.setEndDate(df.parse((StringUtils.isNotBlank(listEndDates[i]) ? listEndDates[i] : endDate) + " 23:59:59"));
				weekPlan.setWorkContent(workContents[i]);
				// New entries start with an empty result and false finished and pass flags;
				// reportWeekPlan fills in results later.
				weekPlan.setWorkResult("");
				weekPlan.setMinistrantIds(ministrantIds[i]);
				weekPlan.setHasFinish(false);
				weekPlan.setIsPass(false);
				weekPlanList.add(weekPlan);
			}
			proxy.saveOrSendWeekPlan(weekPlanBase, weekPlanList);
			// The notice goes out only after the save returns, so a failed save sends nothing.
			if("1".equals(sendType))
			{
				proxy.sendAttention(weekPlanBase);
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Returning null tells Struts that no forward is wanted; the reply has already been
		// written.
		return null;
	}

	/**
	 * 计划条目完成或未完成
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward updateProcess(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String planId = request.getParameter("planId");//周计划Id
		String fid = request.getParameter("fid");//条目Id
		String hasFinish = request.getParameter("hasFinish");//是否完成
		WeekPlanProxy proxy = new WeekPlanProxy();
		try
		{
			// Only entries returned by searchMyWeekPlanList for planId are candidates. If none has
			// the given fid, nothing is updated, but success is still written.
			for(WeekPlanList weekPlan : proxy.searchMyWeekPlanList(planId))
			{
				if(weekPlan.getFid().equals(fid))
				{
					// Boolean's string constructor yields true only for "true", ignoring case; any
					// other value, or none, stores false.
					weekPlan.setHasFinish(new Boolean(hasFinish));
					proxy.updateProcess(weekPlan);
				}
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 提交周计划的工作感想和各条目的结果，并发消息给汇报人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward reportWeekPlan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String planId = request.getParameter("planId");//周计划Id
		String summaryMemo = request.getParameter("summaryMemo");//工作感想及建议
		String[] listIds = request.getParameterValues("listId");//条目Id
		String[] workResults = request.getParameterValues("workResult");//条目结果
		WeekPlanProxy proxy = new WeekPlanProxy();
		try
		{
			// Submitted results are merged into the stored entries in memory. An entry whose id
			// appears in listId takes the workResult at the same index, and entries left out keep
			// their stored result.
			List<WeekPlanList> weekPlanList = proxy.searchMyWeekPlanList(planId);
			for(WeekPlanList weekPlan : weekPlanList)
			{
				for(int i = 0; listIds != null && i < listIds.length; i++)
				{
					if(listIds[i].equals(weekPlan.getFid()))
					{
						weekPlan.setWorkResult(workResults[i]);
					}
				}
			}
			// The plan is loaded after the entries so the summary can be set on it. Entries and
			// plan then go to reportWeekPlan together, before the notice is sent.
			WeekPlanBase weekPlanBase = proxy.getWeekPlanBaseById(planId);
			weekPlanBase.setSummaryMemo(summaryMemo);
			proxy.reportWeekPlan(weekPlanList, weekPlanBase);
			proxy.sendAttention(weekPlanBase);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除周计划条目
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteWeekPlanList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String listId = request.getParameter("listId");//条目Id
		try
		{
			new WeekPlanProxy().deleteWeekPlanList(listId);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 汇报给我的周计划（ftype：计划状态，空为全部；日期空为本周）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchReportToMeWeekPlan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String unitId = request.getParameter("unitId");
		String ftype = request.getParameter("ftype");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		// Only an empty startDate triggers the default, and then both bounds are replaced by the
		// current week, even if an endDate was sent.
		if (StringUtils.isEmpty(startDate))
		{
			startDate = CommonUtils.getFirstDayOfWeek();
			endDate = CommonUtils.getLastDayOfWeek();
		}
		try
		{
			// The current user's id is passed as the person the plans were reported to.
			List<WeekPlanBase> weekPlans = new WeekPlanProxy().searchReportToMeWeekPlan(unitId, RequestUtil.getUserId(request), ftype, startDate, endDate);
			writeTable(response, "weekPlans", weekPlans);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 按单位汇总本周周计划的人员（type：1已完成，2未完成，3未制定；unitIds逗号分隔）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward weekPlanCollectByUnit(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		String unitIds = request.getParameter("unitIds");
		String type = request.getParameter("type");
		// A missing unitIds becomes "" and splits to an empty list. split drops empty tokens, so
		// "a,,b" gives [a, b].
		List<String> units = Arrays.asList(StringUtils.split(StringUtils.defaultString(unitIds), ","));
		try
		{
			// A missing or non-numeric type makes parseInt throw; the catch turns that into a
			// failure reply.
			writeTable(response, "users", new WeekPlanProxy().weekPlanCollectByUnit(units, Integer.parseInt(type)));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 输出列表的JSON，userId另给出人员名称，日期为yyyy-MM-dd
	 */
	private void writeTable(HttpServletResponse response, String name, List<?> datas) throws Exception
	{
		// Exceptions here propagate to the calling handler, which writes the failure reply.
		TableValue table = new TableValue();
		table.setDatasetName(name);
		table.setTableDatas(datas);
		JsonResult jr = new JsonResult();
		jr.addFormatValue("userId", "username");
		jr.addFormatValue("startDate", "yyyy-MM-dd");
		jr.addFormatValue("endDate", "yyyy-MM-dd");
		jr.addTableValue(table);
		ResponseUtil.write(response, jr.toJsonString());
	}
}
