/*
 * Serves schedule entries to mobile clients through Struts dispatch. The handlers list a user's
 * entries for one day or one month, show a single entry with its attachments, create or update an
 * entry, and delete one. Each handler reads request parameters, calls ScheduleProxy (and
 * UploadProxy for attachments), and copies chosen fields into dynamic beans built by
 * BeanWrapperUtil. It then serializes those beans to XML under "ebb"/"ebbs" tags, wraps the XML in
 * a MobileResult and writes it straight to the response. An exception turns into a "failed" result
 * with an error message. No state is shared between calls: every handler creates its own proxies
 * and result object.
 */
package com.e3.mobile.actions.schedule;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.manager.UploadProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction picks the public method whose name matches the dispatch parameter configured for
 * the mapping, so each handler below is reached by name from the client.
 */
public class ScheduleAction extends DispatchAction
{

	/**
	 * Lists the user's entries for the single day given in "date" (yyyy-MM-dd), returning id,
	 * name, finished status, start/end times and type for each.
	 */
	public ActionForward scheduleList(ActionMapping mapping, ActionForm form, //
			HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String end = request.getParameter("date");

		ScheduleProxy scheduleProxy = new ScheduleProxy();
		MobileResult result = new MobileResult();
		try
		{
			// A missing or empty date falls back to today, so parse never sees null; a malformed
			// date makes parse throw and the request is answered as failed.
			if (StringUtils.isEmpty(end))
			{
				end = CommonUtils.format(new Date(), "yyyy-MM-dd");
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt = sdf.parse(end);
			sdf.format(CommonUtils.getFirstDayOfMonth(dt));
			sdf.format(CommonUtils.getLastDayOfMonth(dt));

			// schedules of the given day only
			List<ScheduleBase> scheduleList = scheduleProxy.getScheduleBaseList(userId, null, end, end,
					true);

			// These names must match the keys passed to setString below, since the wrapper builds
			// beans with exactly these properties.
			String[] propertyNames = { "fid", "fname", "status", "startDate", "endDate", "ftype" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (ScheduleBase scheduleBase : scheduleList)
			{
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", scheduleBase.getFid());
				bean.setString("fname", scheduleBase.getFname());
				// Status is sent as the strings "YES"/"NO" rather than a boolean.
				if (scheduleBase.getIsFinished())
				{
					bean.setString("status", "YES");
				}
				else
				{
					bean.setString("status", "NO");
				}
				bean.setString("startDate", CommonUtils.format(scheduleBase.getStartDate(),
						"yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(scheduleBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				// A null type would throw here, and the catch then reports the whole list as
				// failed rather than skipping the entry.
				bean.setString("ftype", scheduleBase.getFtype().toString());
				beans.add(bean);
			}
			// Each bean becomes an "ebb" element inside one "ebbs" wrapper; the detail handler
			// reuses this envelope.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);

		}
		catch (Exception e)
		{
			// The stack trace goes to the error stream of the inherited log, and a failed result
			// replaces any success output.
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
			ResponseUtil.write(response, result.toXml());
		}
		// Returning null tells Struts the response is already written and no forward is needed.
		return null;
	}

	/**
	 * Same output as scheduleList, but the range is the whole month containing "date"; for
	 * example, any day in February of a non-leap year queries days 1 through 28.
	 */
	public ActionForward scheduleList2(ActionMapping mapping, ActionForm form, //
			HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String end = request.getParameter("date");

		ScheduleProxy scheduleProxy = new ScheduleProxy();
		MobileResult result = new MobileResult();
		try
		{
			if (StringUtils.isEmpty(end))
			{
				end = CommonUtils.format(new Date(), "yyyy-MM-dd");
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt = sdf.parse(end);
			// whole month containing the given date
			String beginDate = sdf.format(CommonUtils.getFirstDayOfMonth(dt));
			String endDate = sdf.format(CommonUtils.getLastDayOfMonth(dt));

			// Both bounds are passed as yyyy-MM-dd strings.
			List<ScheduleBase> scheduleList = scheduleProxy.getScheduleBaseList(userId, null, beginDate,
					endDate, true);

			String[] propertyNames = { "fid", "fname", "status", "startDate", "endDate", "ftype" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			for (ScheduleBase scheduleBase : scheduleList)
			{
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", scheduleBase.getFid());
				bean.setString("fname", scheduleBase.getFname());
				if (scheduleBase.getIsFinished())
				{
					bean.setString("status", "YES");
				}
				else
				{
					bean.setString("status", "NO");
				}
				bean.setString("startDate", CommonUtils.format(scheduleBase.getStartDate(),
						"yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(scheduleBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("ftype", scheduleBase.getFtype().toString());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);

		}
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}

	/**
	 * Returns one entry by "fid" with its memo, sharing flag and attachment list, in the same
	 * "ebbs" envelope as the list handlers.
	 */
	public ActionForward scheduleDetail(ActionMapping mapping, ActionForm form, //
			HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");

		MobileResult result = new MobileResult();
		ScheduleProxy scheduleProxy = new ScheduleProxy();
		ScheduleBase scheduleBase = new ScheduleBase();
		try
		{
			// If the proxy yields null for an unknown fid, the getters below throw and the catch
			// reports failure.
			scheduleBase = scheduleProxy.getScheduleBaseById(fid);
			String strAttach = StringUtils.EMPTY;
			UploadProxy attachProxy = new UploadProxy();
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			// Attachment XML is built only when the list is non-null; otherwise "attach" stays an
			// empty string.
			if (accessorys != null)
			{
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}

			String[] propertyNames = { "fid", "fname", "fmemo", //
			"hasAttach", "public", "startDate", "endDate", "attach", "ftype" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", scheduleBase.getFid());
			bean.setString("fname", scheduleBase.getFname());
			bean.setString("fmemo", SysUtil.formatStringForApp(scheduleBase.getFmemo()));
			// "hasAttach" comes from the stored flag, not from the accessory list fetched above,
			// so the two can disagree.
			bean.setString("hasAttach", scheduleBase.getHasAccessory() ? "YES" : "NO");
			// Unlike the YES/NO fields, "public" is sent as "true" or "false".
			bean.setString("public", String.valueOf(scheduleBase.getIsShared()));
			bean.setString("startDate", CommonUtils.format(scheduleBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
			bean.setString("endDate", CommonUtils.format(scheduleBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
			bean.setString("attach", strAttach);
			bean.setString("ftype", scheduleBase.getFtype().toString());

			// The single bean is wrapped in a list so the client parses the same structure as the
			// list responses.
			List beans = new ArrayList();
			beans.add(bean);

			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);

		}
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问日程失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}

	/**
	 * Saves an entry: an empty "fid" creates a new one, otherwise the entry with that id is
	 * overwritten. Plain requests get defaults for name, public and flag.
	 */
	public ActionForward createSchedule(ActionMapping mapping, ActionForm form, //
			HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname") == null ? "无标题" : request.getParameter("fname");
		String fmemo = request.getParameter("fmemo");
		String ispublic = request.getParameter("public") == null ? "false" : request.getParameter("public");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String ftype = request.getParameter("ftype");
		String flag = request.getParameter("flag") == null ? "false" : request.getParameter("flag");

		// multipart requests carry the fields in the parsed body
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		// For multipart requests every field is taken from the parsed map, so the defaults above
		// are lost; a missing "flag" or "public" becomes null and then false, and a missing name
		// stays null.
		if (mqs != null)
		{
			userId = mqs.get("userId");
			fid = mqs.get("fid");
			fname = mqs.get("fname");
			fmemo = mqs.get("fmemo");
			startDate = mqs.get("startDate");
			endDate = mqs.get("endDate");
			ftype = mqs.get("ftype");
			flag = mqs.get("flag");
			ispublic = mqs.get("public");
		}

		MobileResult result = new MobileResult();
		try
		{
			// Input times use "yyyy-MM-dd HH:mm", without seconds, while the list and detail
			// responses send seconds.
			Date dateStart = CommonUtils.string2Date(startDate, "yyyy-MM-dd HH:mm");
			Date dateEnd = CommonUtils.string2Date(endDate, "yyyy-MM-dd HH:mm");
			// The Boolean string constructor yields true only for "true", ignoring case; null or
			// any other text gives false.
			boolean isShare = new Boolean(ispublic);
			boolean hasAttach = new Boolean(flag);

			ScheduleBase addScheduleBase = new ScheduleBase();
			addScheduleBase.setStartDate(dateStart);
			addScheduleBase.setEndDate(dateEnd);
			addScheduleBase.setBuildDate(new Date());
			addScheduleBase.setFname(fname);
			addScheduleBase.setFmemo(fmemo);
			// A missing or non-numeric type throws NumberFormatException before anything is saved,
			// producing a failed result.
			addScheduleBase.setFtype(Integer.parseInt(ftype));
			addScheduleBase.setHasAccessory(hasAttach);
			addScheduleBase.setIsDel(false);
			addScheduleBase.setIsShared(isShare);
			addScheduleBase.setUserId(userId);
			// Finished, deleted and build date are reset on every save, including updates of
			// existing entries.
			addScheduleBase.setIsFinished(false);

			ScheduleProxy scheduleProxy = new ScheduleProxy();
			// New entries get a random UUID as id, which the response returns to the client.
			if (StringUtils.isEmpty(fid))
			{
				fid = UUID.randomUUID().toString();
				addScheduleBase.setFid(fid);
				scheduleProxy.addScheduleBase(addScheduleBase);
			}
			else
			{
				ScheduleBase existing = scheduleProxy.getScheduleBaseById(fid);
				// Updates are refused only when an entry exists under another user; when none
				// exists, updateScheduleBase is still called with this fid.
				if (existing != null && !StringUtils.equals(existing.getUserId(), userId))
				{
					throw new Exception("schedule does not belong to user");
				}
				addScheduleBase.setFid(fid);
				scheduleProxy.updateScheduleBase(addScheduleBase);
			}

			// The response carries only the id, serialized as a single "ebb" element rather than a
			// list.
			String[] propertyNames = { "fid" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", fid);
			String xml = JsonUtil.dynaBeanToXml(bean, "ebb");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}

	/**
	 * Deletes the entry "fid" after the same ownership check as updates; a success response has no
	 * payload.
	 */
	public ActionForward removeSchedule(ActionMapping mapping, ActionForm form, //
			HttpServletRequest request, HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");

		MobileResult result = new MobileResult();
		try
		{
			ScheduleProxy scheduleProxy = new ScheduleProxy();
			ScheduleBase existing = scheduleProxy.getScheduleBaseById(fid);
			if (existing != null && !StringUtils.equals(existing.getUserId(), userId))
			{
				throw new Exception("schedule does not belong to user");
			}
			// Reached only when the entry belongs to userId or was not found by
			// getScheduleBaseById.
			scheduleProxy.deleteScheduleBase(fid);

			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}
		catch (Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
}
