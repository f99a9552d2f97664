/*
 * Struts dispatch handlers answer a mobile client with week-plan data written straight to the
 * response as XML. Each handler reads request parameters and queries WeekPlanProxy, with HrCache
 * and HrProxy supplying people and units. List results become Beans with fixed property names,
 * which are serialised as "ebb" elements inside an "ebbs" wrapper and appended to a MobileResult.
 * Any exception is logged and answered with a "failed" result instead. No mutable state is shared:
 * each call builds its own proxies, wrapper and result.
 */
package com.e3.mobile.actions.plan;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.weekplan.WeekPlanProxy;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class WorkPlanAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(WorkPlanAction.class);
	private static final String[] WEEKPLAN_TYPE = new String[] { "计划被退回",
			"计划未提交", "计划未确认", "计划执行中", "汇报未批复", "计划已结束" };
	private static final String SENDTYPE_SAVE = "0";
	private static final String SENDTYPE_SEND = "1";

	/**
	 * Lists week plans that were reported to the given user within a date range, tagging each with
	 * its owner's and unit's names from HrCache.
	 */
	public ActionForward searchReportToMeAllUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String userId = request.getParameter("userId");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		MobileResult result = new MobileResult();
		// Only startDate is checked: when it is empty, both dates fall back to the current week,
		// discarding any endDate that was sent.
		if (StringUtils.isEmpty(startDate)) {
			startDate = CommonUtils.getFirstDayOfWeek();
			endDate = CommonUtils.getLastDayOfWeek();
		}

		WeekPlanProxy proxy = new WeekPlanProxy();
		HrProxy hrProxy = new HrProxy();
		String[] propertyNames = { "userId", "unitId", "userName", "fid",
				"ftype", "unitName" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		List<Bean> resultList = new ArrayList<Bean>();
		try {
			List<WeekPlanBase> weekPlanBases = proxy.searchReportToMeWeekPlan(
					null, userId, "2", startDate, endDate);
			for (WeekPlanBase weekPlanBase : weekPlanBases) {
				Bean weekPlanBaseBean = beanWrapper.getBean("weekPlanBase");
				HrUser user = HrCache.getInstance().getUser(
						weekPlanBase.getUserId());
				HrUnit unit = HrCache.getInstance().getUnit(
						weekPlanBase.getUnitId());
				// Plans whose user or unit is missing from the cache are dropped, so the reply can
				// hold fewer rows than the query returned.
				if (user == null || unit == null)
					continue;
				weekPlanBaseBean.setString("userId", user.getFid());
				weekPlanBaseBean.setString("unitId", unit.getFid());
				weekPlanBaseBean.setString("userName", user.getFname());
				weekPlanBaseBean.setString("unitName", unit.getFname());
				weekPlanBaseBean.setString("ftype",
						String.valueOf(weekPlanBase.getFtype()));
				weekPlanBaseBean.setString("fid", weekPlanBase.getFid());
				resultList.add(weekPlanBaseBean);
			}

			// The same list-to-XML step ends every list handler, so the client can parse all of
			// them with one shape.
			String xml = JsonUtil.listDynaBeanToXml(resultList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}

		// Returning null tells Struts the response is already written and no forward should
		// follow.
		return null;
	}

	/**
	 * Builds one row per person under the given unit, showing whether each has a plan in the date
	 * range. It runs two passes: first the masters of the child units, then the unit's direct
	 * members.
	 */
	public ActionForward searchReportToMeAllUser2(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String unitId = request.getParameter("unitId");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		MobileResult result = new MobileResult();
		int istart = 0;
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
		}

		WeekPlanProxy proxy = new WeekPlanProxy();
		HrProxy hrProxy = new HrProxy();
		String[] propertyNames = { "userId", "unitId", "userName", "fid",
				"ftype", "unitName" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		List<Bean> resultList = new ArrayList<Bean>();
		try {
			// A blank unitId skips both passes and still answers "success" with an empty list.
			if (StringUtils.isNotBlank(unitId)) {
				HrUnit currUnit = HrCache.getInstance().getUnit(unitId);
				List<HrUnit> childUnits = hrProxy.getChildUnitByParentId(unitId);
				if (childUnits != null) {
					for (HrUnit childUnit : childUnits) {
						// Child units without a master user add no row in this pass.
						if (StringUtils.isNotEmpty(childUnit.getMasterUserId())) {
							HrUser user = HrCache.getInstance().getUser(
									childUnit.getMasterUserId());
							if (user == null)
								continue;

							// Looks up the master's plans in the child unit. Only the first plan
							// returned is reported.
							List<WeekPlanBase> weekPlanBases = proxy
									.searchWeekPlanBase(childUnit.getFid(),
											user.getFid(), startDate, endDate);

							Bean weekPlanBaseBean = beanWrapper
									.getBean("weekPlanBase");

							weekPlanBaseBean.setString("userId", user.getFid());
							weekPlanBaseBean.setString("unitId",
									childUnit.getFid());
							weekPlanBaseBean.setString("userName",
									user.getFname());
							weekPlanBaseBean.setString("unitName",
									childUnit.getFname());
							// A person with no plan still gets a row, with empty ftype and fid, so
							// the client can show members who have not planned.
							if (weekPlanBases != null
									&& weekPlanBases.size() > 0) {
								WeekPlanBase weekPlanBase = weekPlanBases
										.get(0);
								weekPlanBaseBean.setString("ftype",
										String.valueOf(weekPlanBase.getFtype()));
								weekPlanBaseBean.setString("fid",
										weekPlanBase.getFid());
							} else {
								weekPlanBaseBean.setString("ftype", "");
								weekPlanBaseBean.setString("fid", "");
							}

							resultList.add(weekPlanBaseBean);
						}
					}
				}

				// The second pass covers users attached directly to the requested unit.
				List<HrUnitUser> childUnitUsers = hrProxy
						.getHrUnitUserByUnitId(unitId);
				if (childUnitUsers != null) {
					for (HrUnitUser childUnitUser : childUnitUsers) {
						HrUser user = HrCache.getInstance().getUser(
								childUnitUser.getUserId());
						// The requested unit's own master is skipped by a case-insensitive id
						// comparison. Every other cached member yields a row.
						if (user == null
								|| StringUtils.equalsIgnoreCase(user.getFid(),
										currUnit.getMasterUserId()))
							continue;
						List<WeekPlanBase> weekPlanBases = proxy
								.searchWeekPlanBase(childUnitUser.getUnitId(),
										user.getFid(), startDate, endDate);

						Bean weekPlanBaseBean = beanWrapper
								.getBean("weekPlanBase");

						weekPlanBaseBean.setString("userId", user.getFid());
						weekPlanBaseBean.setString("unitId",
								childUnitUser.getUnitId());
						weekPlanBaseBean.setString("userName", user.getFname());
						// Rows in this pass carry the requested unit's name, while unitId comes
						// from the membership record.
						weekPlanBaseBean.setString("unitName",
								currUnit.getFname());
						
						if (weekPlanBases != null && weekPlanBases.size() > 0) {
							WeekPlanBase weekPlanBase = weekPlanBases.get(0);
							weekPlanBaseBean.setString("ftype",
									String.valueOf(weekPlanBase.getFtype()));
							weekPlanBaseBean.setString("fid",
									weekPlanBase.getFid());
						} else {
							weekPlanBaseBean.setString("ftype", "");
							weekPlanBaseBean.setString("fid", "");
						}

						resultList.add(weekPlanBaseBean);
					}
				}
			}

			String xml = JsonUtil.listDynaBeanToXml(resultList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}

	/**
	 * Returns the items of one plan, identified by the fid parameter, with start and end dates
	 * formatted as yyyy-MM-dd.
	 */
	public ActionForward searchWeekPlanList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		MobileResult result = new MobileResult();

		String[] propertyNames = { "fid", "workContent", "workResult",
				"startDate", "endDate" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		List<Bean> resultList = new ArrayList<Bean>();
		String fid = request.getParameter("fid");
		WeekPlanProxy proxy = new WeekPlanProxy();
		try {

			List<WeekPlanList> rs = new ArrayList<WeekPlanList>();

			// The result of this call replaces the empty list created above.
			rs = proxy.searchMyReplyWeekPlanList(fid);

			for (WeekPlanList wp : rs) {
				Bean bean = beanWrapper.getBean("weekPlanBase");
				bean.setString("fid", wp.getFid());
				bean.setString("workContent", wp.getWorkContent());
				bean.setString("workResult", wp.getWorkResult());
				bean.setString("startDate",
						CommonUtils.format(wp.getStartDate(), "yyyy-MM-dd"));
				bean.setString("endDate",
						CommonUtils.format(wp.getEndDate(), "yyyy-MM-dd"));
				resultList.add(bean);
			}

			String xml = JsonUtil.listDynaBeanToXml(resultList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}

	/**
	 * Records a confirmation on a plan and then sends the reply notification.
	 */
	public ActionForward confirmWeekPlan(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		MobileResult result = new MobileResult();

		String userId = request.getParameter("userId");
		String item = request.getParameter("item");
		String confirmType = request.getParameter("confirmType");
		String planId = request.getParameter("planId");
		String content = request.getParameter("content");

		WeekPlanProxy proxy = new WeekPlanProxy();

		// For a multipart request the parsed map takes over all five values. A key missing from
		// the map becomes null even if the query string supplied it.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {

			if (mqs != null) {
				userId = mqs.get("userId");
				planId = mqs.get("planId");
				content = mqs.get("content");
				confirmType = mqs.get("confirmType");
				item = mqs.get("item");

			}

			// Confirmation runs before the notification. If confirmWeekPlan throws, no
			// notification is sent. If replySendAttention throws, the client gets "failed" even
			// though the confirmation call has already returned.
			proxy.confirmWeekPlan(planId, item, content, userId, confirmType);
			// 发送消息
			proxy.replySendAttention(planId, content, userId, confirmType);

			result.getResultBean().setResultType("success");

			// A successful confirmation replies with the result status only and no data rows.
			String x = result.toXml();
			
			 ResponseUtil.write(response,x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}

}
