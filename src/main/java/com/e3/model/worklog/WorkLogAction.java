/*
 * Serves the web requests for daily work logs: opening, listing, searching, creating, editing,
 * deleting and exporting logs, plus replies and sharing. Public handlers read request parameters
 * and the current user and call a fresh WorkLogProxy for storage. They then either forward to a
 * named view with request attributes, or write JSON, HTML fragments or an Excel file directly and
 * return null. Saving, updating and replying also send attention notifications through
 * AttentionProxy and submit documents to the full-text index through SearchDocInfo. A log's fid is
 * generated when its form is opened and read back from the fid parameter on save, and that id ties
 * together the log, its share rows, replies, attachments and index documents.
 */
package com.e3.model.worklog;

import com.e3.E3Server;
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
import com.e3.orm.e3.SysTemplate;
import com.e3.orm.e3.WorkLogBase;
import com.e3.orm.e3.WorkLogReply;
import com.e3.orm.e3.WorkLogShare;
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
import com.e3.utils.SysUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction: every public method with the (mapping, form, request, response) signature
 * is a dispatch target. The class keeps no per-request state, so handlers can be called in any
 * order.
 */
public class WorkLogAction extends DispatchAction {
	/**
	 * Shared static logger. Stack traces are routed into it through LogUtil.getErrorStream rather
	 * than printed to the console.
	 */
	private static final Log log = LogFactory.getLog(WorkLogAction.class);

	/**
	 * 工作日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Opens the work-log home view for today. It formats today's date as yyyy-MM-dd, asks
		// WorkLogProxy whether the current user already has a log for that date, and passes both
		// values to the "toWorkLog" forward as request attributes.
		String returnUrl = "error";

		returnUrl = "toWorkLog";
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String logDate = df.format(new Date());
		WorkLogProxy workLogProxy = new WorkLogProxy();
		Boolean logExist = workLogProxy.workLogExist(userId, logDate);
		request.setAttribute("logDate", logDate);
		request.setAttribute("logExist", logExist);

		return mapping.findForward(returnUrl);
	}

	/**
	 * 日志查询
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Prepares the search view only; no query runs here. A missing wltype defaults to "1" and
		// missing startDate/endDate default to today, and the values are echoed back as request
		// attributes for the "toSearch" view.
		String returnUrl = "error";

		String wltype = request.getParameter("wltype") == null ? "1" : request
				.getParameter("wltype");
		request.setAttribute("wltype", wltype);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = request.getParameter("startDate") == null ? df
				.format(new Date()) : request.getParameter("startDate");
		String endDate = request.getParameter("endDate") == null ? df
				.format(new Date()) : request.getParameter("endDate");

		request.setAttribute("startDate", startDate);
		request.setAttribute("endDate", endDate);
		returnUrl = "toSearch";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 查询日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers a paged search as JSON, with wltype choosing the data set: "1" the user's own
		// logs, "2" logs shared with the user (optionally narrowed by the userIds parameter), "3"
		// replies fetched by getReplyWorkLog. Any other wltype writes nothing. Each branch counts
		// the matches, fetches one 20-row window, converts the rows to Beans and wraps them in a
		// TableValue with page indexes.
		PaginationInfo pageInfo = null;
		String userId = RequestUtil.getUserId(request);
		String wltype = request.getParameter("wltype") == null ? "1" : request
				.getParameter("wltype");

		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");

		// Pages are 1-based with a fixed size of 20, matching the limit passed to the proxy below;
		// page=3 gives startRow (3-1)*20 = 40. A blank page starts at row 0, and any other page
		// must be a decimal integer because parsing happens before any try block.
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		// The Sort is built from the request and only attached to the table for the client; the
		// proxy queries below do not receive it.
		Sort sort = new Sort(request);
		WorkLogProxy proxy = new WorkLogProxy();
		int iCount = 0;
		if (StringUtils.equals(wltype, "1")) {
			List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
			List<Bean> workLogBeanList = null;
			try {
				// The total is counted first so that PaginationInfo can compute next and previous
				// indexes for the whole result; then only the current window is fetched.
				iCount = proxy.getMyWorkLogCount(userId, startDate, endDate);
				myWorkLogBases = proxy.getMyWorkLog(userId, startDate, endDate,
						startRow, 20);
				workLogBeanList = createSetResult(myWorkLogBases, wltype);
			} catch (Exception e) {
				// On a failure in the own-log branch, the failure marker is written and null
				// returned, so no partial JSON reaches the client.
				e.printStackTrace(LogUtil.getErrorStream(log));
				ResponseUtil.writeFailed(response);
				return null;
			}

			// PaginationInfo combines the total count with the raw page parameter. Its next and
			// previous indexes are copied into the form values next to the page number.
			pageInfo = new PaginationInfo(request, iCount, page);
			TableValue table = new TableValue();
			// The dataset name tells the client which table the rows belong to; each wltype uses
			// its own name.
			table.setDatasetName("myWorkLogList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(workLogBeanList);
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
			// The JSON is already written at this point, so the null returned below tells Struts
			// not to forward.
			ResponseUtil.write(response, data);

		} else if (StringUtils.equals(wltype, "2")) {
			// userIds is passed straight to the proxy as an extra filter on whose shared logs are
			// returned, and it may be absent.
			String quserId = request.getParameter("userIds");

			List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
			List<Bean> workLogBeanList = null;
			try {
				iCount = proxy.getShareWorkLogCount(userId, quserId, startDate,
						endDate);
				shareWorkLogBases = proxy.getShareWorkLog(userId, quserId,
						startDate, endDate, startRow, 20);
				// wltype is forwarded so that createSetResult marks each shared row with action
				// "0".
				workLogBeanList = createSetResult(shareWorkLogBases, wltype);
			} catch (Exception e) {

			}
			pageInfo = new PaginationInfo(request, iCount, page);

			TableValue table = new TableValue();
			table.setDatasetName("shareWorkLogList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(workLogBeanList);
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

		} else if (StringUtils.equals(wltype, "3")) {
			List<WorkLogReply> replyWorkLogBases = new ArrayList<WorkLogReply>();
			List<Bean> workLogBeanList = null;
			try {
				iCount = proxy.getReplyWorkLogCount(userId, startDate, endDate);
				replyWorkLogBases = proxy.getReplyWorkLog(userId, startDate,
						endDate, startRow, 20);
				// Reply rows go through createReplySetResult, which loads each reply's parent log
				// for its title and date.
				workLogBeanList = createReplySetResult(replyWorkLogBases);
			} catch (Exception e) {
				e.printStackTrace();
			}

			pageInfo = new PaginationInfo(request, iCount, page);
			TableValue table = new TableValue();
			table.setDatasetName("replyWorkLogList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(workLogBeanList);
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
		}

		// Every recognised branch has already written its own response, so null is returned in all
		// cases.
		return null;
	}

	/**
	 * 查询创建返回值
	 * 
	 * @param replyWorkLogBases
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createReplySetResult(
			List<WorkLogReply> replyWorkLogBases) throws Exception {
		// Turns replies into table Beans, one per reply. Each Bean mixes reply fields (content,
		// author, time) with the parent log's title and date. The parent is fetched with
		// getWorkLog on every iteration, so a page of 20 replies costs 20 extra lookups. The fid
		// stored is the parent log's id, not the reply's.
		List<Bean> SetList = new ArrayList<Bean>();
		WorkLogProxy proxy = new WorkLogProxy();
		// The field names given to the wrapper must match the keys set on each Bean below.
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(
				new String[] { "fid", "title", "logDate", "content",
						"userName", "createDate" });
		for (WorkLogReply workLogReply : replyWorkLogBases) {
			WorkLogBase workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
			Bean bean = workflowBeanWrapper.getBean("replyworkLog");
			bean.setString("fid", workLogReply.getWlfid());
			// Content is normalised by SysUtil.formatString and cut to 50 characters plus "..."
			// when longer. A 60-character reply shows its first 50 characters followed by "...",
			// while a 50-character one is kept whole.
			bean.setString(
					"content",
					SysUtil.formatString(workLogReply.getContent()).length() > 50 ? SysUtil
							.formatString(workLogReply.getContent()).substring(
									0, 50)
							+ "..."
							: SysUtil.formatString(workLogReply.getContent()));
			bean.setString("userName", workLogReply.getUserName());
			bean.setString("createDate", CommonUtils.format(workLogReply
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			// Title and log date come from the parent log loaded at the top of the loop, not from
			// the reply.
			bean.setString("title", workLogBase.getTitle());
			bean.setString("logDate", CommonUtils.format(workLogBase
					.getLogDate(), "yyyy-MM-dd"));
			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * 查询创建返回值
	 * 
	 * @param WorkLogBases
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createSetResult(List<WorkLogBase> WorkLogBases,
			String wltype) throws Exception {
		// Turns WorkLogBase rows into table Beans for the own-log and shared-log lists; wltype
		// only affects the action flag.
		List<Bean> SetList = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(
				new String[] { "fid", "title", "logDate", "logContent",
						"shareNames", "action", "userName" });
		for (WorkLogBase workLogBase : WorkLogBases) {
			Bean bean = workflowBeanWrapper.getBean("workLog");
			bean.setString("fid", workLogBase.getFid());
			bean.setString("title", workLogBase.getTitle());
			bean.setString("userName", workLogBase.getUserName());
			bean.setString("logDate", CommonUtils.format(workLogBase
					.getLogDate(), "yyyy-MM-dd"));
			// Log content goes through getHtmlToText before the 50-character cut, so the preview
			// counts text characters rather than markup.
			String logContent = CommonUtils.getHtmlToText(workLogBase
					.getLogContent());
			bean.setString("logContent", SysUtil.formatString(logContent)
					.length() > 50 ? SysUtil.formatString(logContent)
					.substring(0, 50)
					+ "..." : SysUtil.formatString(logContent));
			// StringUtils.substring tolerates null and short input: null stays null, "ab" stays
			// "ab", and a longer share-name string keeps only its first 10 characters.
			bean.setString("shareNames", StringUtils.substring(workLogBase
					.getShareNames(), 0, 10));

			// action is "0" for rows from the shared list and "1" for everything else, including
			// own logs.
			if (StringUtils.equals(wltype, "2")) {
				bean.setString("action", "0");
			} else {
				bean.setString("action", "1");
			}

			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * 跳转到编辑日志界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toEditWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Loads an existing log by fid for the edit view, together with the diary templates and
		// the log's attachment list.
		String fid = request.getParameter("fid");

		String returnUrl = "editWorkLog";
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogBase workLogBase = proxy.getWorkLog(fid);
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		ConfigParamProxy configParamProxy = new ConfigParamProxy();
		// The config parameter of type "diarytemplate" supplies, through its fValue, the template
		// type whose templates are offered. A failure while loading templates only leaves
		// sysTemplates unset.
		ConfigParam configParam = configParamProxy
				.getConfigParamByFtype("diarytemplate");
		try {
			List<SysTemplate> sysTemplates = sysTemplateProxy
					.getUsingTemplateListByType(configParam.getfValue());
			request.setAttribute("sysTemplates", sysTemplates);
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setAttribute("WorkLogBase", workLogBase);
		// attachList is set to an empty list first, so the view gets a list even when the log has
		// no attachments. It is replaced with the uploads stored under the log's fid when the
		// attachment flag is set.
		List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
		request.setAttribute("attachList", attachList);
		if (workLogBase.getHasAsscessory()) {
			UploadProxy ulp = new UploadProxy();
			attachList = ulp.getAccessorys(fid);
			request.setAttribute("attachList", attachList);
		}

		return mapping.findForward(returnUrl);
	}

	/**
	 * 跳转到日志查看界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toListWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Day view for the date parameter (default today). It fetches the user's own logs and the
		// logs shared with the user for that date. If both lists are empty it prepares the new-log
		// form instead; otherwise it forwards to "listWorkLog" with both lists.
		String returnUrl = "error";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date") == null ? df
					.format(new Date()) : request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
			List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
			List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			// A failure in either call keeps the empty list that call would have filled, so a
			// failed lookup can lead to the new-log form.
			try {
				myWorkLogBases = proxy.myWorkLogBase(userId, logDate);
				shareWorkLogBases = proxy.shareWorkLogBase(userId, logDate);
			} catch (Exception e) {

			}
			if (myWorkLogBases.size() == 0 && shareWorkLogBases.size() == 0) {
				returnUrl = "newWorkLog";
				request.setAttribute("logDate", logDate);
				// A fresh UUID is offered as the new log's id through the fid attribute;
				// saveWorkLog takes the log's id from the fid request parameter.
				String fid = UUID.randomUUID().toString();
				userId = RequestUtil.getUserId(request);
				ConfigParamProxy configParamProxy = new ConfigParamProxy();
				SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
				ConfigParam configParam = configParamProxy
						.getConfigParamByFtype("diarytemplate");
				try {
					List<SysTemplate> sysTemplates = sysTemplateProxy
							.getUsingTemplateListByType(configParam.getfValue());
					request.setAttribute("sysTemplates", sysTemplates);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					request.setAttribute("fid", fid);
					request.setAttribute("user", RequestUtil.getUser(request)
							.getFname());
					HrProxy hrProxy = new HrProxy();
					// Collects the master user of every unit the user belongs to, as
					// comma-separated ids and names. For units with masters u1 and u2 the loop
					// builds "u1,u2," and the trim below leaves "u1,u2". This differs from
					// toNewWorkLog, which asks HrCache.getUserLeader instead of reading the unit's
					// master.
					String masterId = "";
					String masterName = "";
					try {
						List<HrUnitUser> unitUsers = hrProxy
								.getHrUnitUserByUserId(userId);
						for (HrUnitUser hrUnitUser : unitUsers) {
							HrUnit unit = HrCache.getInstance().getUnit(
									hrUnitUser.getUnitId());
							masterId += unit.getMasterUserId() + ",";
							masterName += HrCache.getInstance().getUser(
									unit.getMasterUserId()).getFname()
									+ ",";
						}
						// Strip the single trailing comma left by the loop; with no units both
						// strings stay empty.
						if (StringUtils.endsWith(masterId, ",")) {
							masterId = StringUtils.substring(masterId, 0,
									masterId.length() - 1);
						}
						if (StringUtils.endsWith(masterName, ",")) {
							masterName = StringUtils.substring(masterName, 0,
									masterName.length() - 1);
						}

					} catch (Exception e) {
						// On an HR lookup failure the new-log form is shown without the masterId
						// and masterName attributes.
						e.printStackTrace(LogUtil.getErrorStream(log));
						return mapping.findForward(returnUrl);
					}

					request.setAttribute("masterId", masterId);
					request.setAttribute("masterName", masterName);
				} catch (Exception e) {
					// Only the failure case records an operation entry here, under the same
					// category 32 the other handlers use.
					OperateLogManager.addOperation(request, "新建工作日志：",
							false, 32);
					e
							.printStackTrace(LogUtil
									.getErrorStream(log));
				}
			} else {
				returnUrl = "listWorkLog";
				request.setAttribute("myWorkLogBases", myWorkLogBases);
				request.setAttribute("shareWorkLogBases", shareWorkLogBases);
			}

		} catch (Exception e) {
			// Outer failures are only logged; the forward is whatever returnUrl held when the
			// exception occurred.
			log.error("查看日工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 跳转到日志共享界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toShareWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Forwards to the "listWorkLog" view with only the user's own logs for the date (default
		// today); shareWorkLogBases is not set. A proxy failure leaves an empty list.
		String returnUrl = "error";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date") == null ? df
					.format(new Date()) : request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
			List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			try {
				myWorkLogBases = proxy.myWorkLogBase(userId, logDate);
			} catch (Exception e) {

			}
			request.setAttribute("myWorkLogBases", myWorkLogBases);
			returnUrl = "listWorkLog";

		} catch (Exception e) {
			log.error("查看日工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 跳转到日志回复界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toReplyWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Uses the same view as toShareWorkLog, but fills it with only the logs shared with the
		// user for the date; myWorkLogBases is not set.
		String returnUrl = "error";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date") == null ? df
					.format(new Date()) : request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
			List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			try {
				shareWorkLogBases = proxy.shareWorkLogBase(userId, logDate);
			} catch (Exception e) {

			}
			request.setAttribute("shareWorkLogBases", shareWorkLogBases);
			returnUrl = "listWorkLog";

		} catch (Exception e) {
			log.error("查看日工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a log from the posted form; fid is taken from the request, not generated here.
		// Share rows and notifications are built first, then the log is saved with its share rows,
		// and finally the log is indexed. On success nothing is written to the response.
		List<WorkLogShare> logShares = new ArrayList<WorkLogShare>();
		WorkLogBase workLog = new WorkLogBase();
		WorkLogProxy proxy = new WorkLogProxy();
		String fid = request.getParameter("fid");
		String title = request.getParameter("logTitle");
		String logContent = request.getParameter("logContent");
		String hasAccessory = request.getParameter("attachflag");
		String shareIds = request.getParameter("shareIds");
		String shareNames = request.getParameter("shareNames");
		String strLogDate = request.getParameter("logDate");
		// If logDate does not parse as yyyy-MM-dd, the ParseException is swallowed and the current
		// time is kept as the log date.
		Date logDate = new Date();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			logDate = df.parse(strLogDate);
		} catch (ParseException e1) {
		}

		try {
			String userId = RequestUtil.getUserId(request);
			String userName = HrCache.getInstance().getUser(userId).getFname();
			// An empty shareIds means no shares. Otherwise it is a comma-separated list of user
			// ids, so "a,b" yields two share rows and two notifications.
			String[] shares = "".equals(shareIds) ? new String[0] : shareIds
					.split(",");
			if (shares.length > 0) { // 需要发送共享时,执行以下逻辑
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();
				AttentionProxy aProxy = new AttentionProxy();

				for (int i = 0; i < shares.length; i++) {
					// Each share row gets its own UUID and links back to the log through wlfid,
					// carrying the owner and the log date.
					WorkLogShare logShare = new WorkLogShare();
					logShare.setFid(UUID.randomUUID().toString());
					logShare.setWlfid(fid);
					logShare.setWlUserId(userId);
					logShare.setShareUserId(shares[i]);
					logShare.setLogDate(logDate);
					logShares.add(logShare);
					// Each recipient gets an attention of message type "31" whose relativeId is
					// the log's fid, with the SMS flag set. All attentions are sent in one batch
					// after the loop.
					AttentionBase attention = new AttentionBase();
					attention.setUserid(shares[i]);
					attention.setContent(logContent);
					attention.setFid(UUID.randomUUID().toString());
					attention.setMemo(userName + "向您提交了工作日志，请您查阅！"); // 标注
					attention.setTitle(title); // 标题
					attention.setMessagetype("31");
					attention.setRelativeId(fid);
					attention.setSenddate(new Date());
					attention.setSenderid(userId);
					attention.setUrl("");
					attention.setIsSendSms(true);
					attentions.add(attention);
				}
				// The batch is sent before the log is saved below, and a later failure in this
				// method does not recall it.
				aProxy.sendAttention(attentions);
			}

			workLog.setFid(fid);
			workLog.setTitle(title);
			workLog.setLogContent(logContent);
			// new Boolean(String) is true only for "true", ignoring case; a missing or any other
			// attachflag value gives false.
			workLog.setHasAsscessory(new Boolean(hasAccessory));
			workLog.setIsDel(false);
			workLog.setUserId(userId);
			workLog.setUserName(userName);
			workLog.setLogDate(logDate);
			workLog.setCreateDate(new Date());
			workLog.setShareIds(shareIds);
			workLog.setShareNames(shareNames);

			// The proxy persists the log together with the share rows built above.
			proxy.saveWorkLog(workLog, logShares);
			// Indexing errors are caught inside addWorkLogToSearch, so they never reach the
			// failure response below.
			addWorkLogToSearch(workLog);
		} catch (Exception e) {
			log.error("新建或更新工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
			// Any failure writes the failure marker; the success path writes nothing.
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 更新日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward updateWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Rewrites an existing log from the posted form. The user comes from the E3Server session
		// manager, and the update proceeds only when the log exists and belongs to that user;
		// otherwise the failure marker is written. Errors after that check are logged without any
		// response.
		List<WorkLogShare> logShares = new ArrayList<WorkLogShare>();
		WorkLogProxy proxy = new WorkLogProxy();
		String fid = request.getParameter("fid");
		String title = request.getParameter("logTitle");
		String logContent = request.getParameter("logContent");
		String hasAccessory = request.getParameter("attachflag");
		String shareIds = request.getParameter("shareIds");
		String shareNames = request.getParameter("shareNames");
		String strLogDate = request.getParameter("logDate");
		Date logDate = new Date();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			logDate = df.parse(strLogDate);
		} catch (ParseException e1) {
		}

		try {
			String userId = E3Server.getInstance().getSessionManager()
					.getSession(request.getSession()).getUserId();
			// Loading the stored log both enforces ownership and keeps the fields the form does
			// not send, such as createDate.
			WorkLogBase workLog = proxy.getWorkLog(fid);
			if (workLog == null
					|| !StringUtils.equals(userId, workLog.getUserId())) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			String userName = HrCache.getInstance().getUser(userId).getFname();
			// Each split element becomes a share row and an attention, as in saveWorkLog. The new
			// share rows are handed to proxy.updateWorkLog together with the log.
			String[] shares = shareIds.split(",");
			if (shares.length > 0) { // 需要发送共享时,执行以下逻辑
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();
				AttentionProxy aProxy = new AttentionProxy();

				for (int i = 0; i < shares.length; i++) {
					WorkLogShare logShare = new WorkLogShare();
					logShare.setFid(UUID.randomUUID().toString());
					logShare.setWlfid(fid);
					logShare.setWlUserId(userId);
					logShare.setShareUserId(shares[i]);
					logShare.setLogDate(logDate);
					logShares.add(logShare);
					AttentionBase attention = new AttentionBase();
					attention.setUserid(shares[i]);
					attention.setContent(logContent);
					attention.setFid(UUID.randomUUID().toString());
					attention.setMemo(userName + "向您提交了工作日志，请您查阅！"); // 标注
					attention.setTitle(title); // 标题
					attention.setMessagetype("31");
					attention.setRelativeId(fid);
					attention.setSenddate(new Date());
					attention.setSenderid(userId);
					attention.setUrl("");
					attention.setIsSendSms(true);
					attentions.add(attention);

				}
				aProxy.sendAttention(attentions);
			}
			workLog.setTitle(title);
			workLog.setLogContent(logContent);
			workLog.setHasAsscessory(new Boolean(hasAccessory));
			workLog.setIsDel(false);
			workLog.setUserId(userId);
			workLog.setUserName(userName);
			workLog.setLogDate(logDate);
			// The original createDate is kept; it is filled with the current time only when the
			// stored record had none.
			if (workLog.getCreateDate() == null) {
				workLog.setCreateDate(new Date());
			}
			workLog.setShareIds(shareIds);
			workLog.setShareNames(shareNames);

			proxy.updateWorkLog(workLog, logShares);
			// The index document is resubmitted under the same fid with the update code via
			// updateToSearch.
			updateToSearch(workLog);
		} catch (Exception e) {
			log.error("更新工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 保存回复
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveReplyInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse resposne) {
		// Stores a reply to the log named by fid and notifies that log's owner. The attention is
		// sent before the reply is saved. The save and index step then records a success or
		// failure operation entry.
		String fid = request.getParameter("fid");
		String replyContent = request.getParameter("replyContent");

		WorkLogProxy proxy = new WorkLogProxy();

		WorkLogReply workLogReply = new WorkLogReply();
		workLogReply.setCreateDate(new Date());
		workLogReply.setContent(replyContent);
		workLogReply.setFid(UUID.randomUUID().toString());
		workLogReply.setWlfid(fid);
		workLogReply.setUserId(RequestUtil.getUserId(request));
		workLogReply.setHasAsscessory(false);
		// The replier's display name is stored on the reply; createReplySetResult and getReplyList
		// read it from there.
		workLogReply.setUserName(RequestUtil.getUser(request).getFname());
		WorkLogBase workLogBase = proxy.getWorkLog(fid);

		// The notification goes to the log's owner, titled "<replier>回复<log title>", with
		// relativeId pointing at the log rather than at the reply.
		AttentionBase attention = new AttentionBase();
		attention.setUserid(workLogBase.getUserId());
		attention.setContent(replyContent);
		attention.setFid(UUID.randomUUID().toString());
		attention.setMemo(RequestUtil.getUser(request).getFname() + "回复"
				+ workLogBase.getTitle() + "，请查看！"); // 标注
		attention.setTitle(RequestUtil.getUser(request).getFname() + "回复"
				+ workLogBase.getTitle()); // 标题
		attention.setMessagetype("31");
		attention.setRelativeId(workLogBase.getFid());
		attention.setSenddate(new Date());
		attention.setSenderid(RequestUtil.getUserId(request));
		attention.setUrl("");
		attention.setIsSendSms(true);
		AttentionProxy aProxy = new AttentionProxy();
		aProxy.sendAttention(attention);

		try {
			proxy.saveReplyInfo(workLogReply);
			addReplyWorkLogToSearch(workLogReply);
			OperateLogManager.addOperation(request, "新建工作日志回复：",
					true, 32);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "新建工作日志回复：",
					false, 32);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 到新建工作日志界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toNewWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse resposne) {
		// Prepares the blank new-log form: a fresh UUID for the log's fid, the user's name, the
		// leader for each unit, and the diary templates. Opening the form records a success
		// operation entry, or a failure entry if an exception escapes.
		String fid = UUID.randomUUID().toString();
		String returnUrl = "newWorkLog";
		String userId = RequestUtil.getUserId(request);

		try {
			request.setAttribute("fid", fid);
			request.setAttribute("user", RequestUtil.getUser(request).getFname());
			HrProxy hrProxy = new HrProxy();
			String masterId = "";
			String masterName = "";
			try {
				List<HrUnitUser> unitUsers = hrProxy
						.getHrUnitUserByUserId(userId);
				for (HrUnitUser hrUnitUser : unitUsers) {
					HrUnit unit = HrCache.getInstance().getUnit(
							hrUnitUser.getUnitId());
					// For every unit the user belongs to, getUserLeader(userId, unitFid, false)
					// supplies the leader. It is called twice per unit, once for the id and once
					// for the name, so the two lists stay in the same order.
					masterId += HrCache.getInstance().getUserLeader(userId,
							unit.getFid(), false).getFid()
							+ ",";
					masterName += HrCache.getInstance().getUserLeader(userId,
							unit.getFid(), false).getFname()
							+ ",";
				}
				if (StringUtils.endsWith(masterId, ",")) {
					masterId = StringUtils.substring(masterId, 0, masterId
							.length() - 1);
				}
				if (StringUtils.endsWith(masterName, ",")) {
					masterName = StringUtils.substring(masterName, 0,
							masterName.length() - 1);
				}

			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				// On an HR failure the form is shown without leader data or templates, and no
				// operation entry is written.
				return mapping.findForward(returnUrl);
			}
			SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
			ConfigParamProxy configParamProxy = new ConfigParamProxy();
			ConfigParam configParam = configParamProxy
					.getConfigParamByFtype("diarytemplate");
			try {
				List<SysTemplate> sysTemplates = sysTemplateProxy
						.getUsingTemplateListByType(configParam.getfValue());
				request.setAttribute("sysTemplates", sysTemplates);
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.setAttribute("masterId", masterId);
			request.setAttribute("masterName", masterName);

			OperateLogManager.addOperation(request, "新建工作日志：",
					true, 32);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "新建工作日志：",
					false, 32);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}

	/**
	 * 获取回复列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getReplyList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Writes the replies of one log as an HTML fragment: the author in a coloured bold font,
		// the time in brackets, then the content. When there are no replies, the failure marker is
		// written and then the empty buffer.
		String fid = request.getParameter("fid");
		StringBuffer sb = new StringBuffer();
		WorkLogProxy proxy = new WorkLogProxy();
		List<WorkLogReply> workLogReplys = proxy.getWorkReplys(fid);
		if (workLogReplys.size() > 0) {
			for (WorkLogReply workLogReply : workLogReplys) {
				sb.append("<strong><font color=\"#660000\">").append(
						workLogReply.getUserName());
				sb.append("回复:</font></strong><span>（");
				sb.append(
						CommonUtils.format(workLogReply.getCreateDate(),
								"yyyy-MM-dd HH:mm:ss")).append("）</span><br>");
				// 回复内容为纯文本，先转义再换行显示
				sb.append(StringUtils.replace(StringUtils.replace(StringEscapeUtils
						.escapeHtml(workLogReply.getContent()), " ", "&nbsp;"),
						"\n", "<br>"));
				// Each entry ends with a line break, so content "a b\nc" is written as
				// "a&nbsp;b<br>c<br>".
				sb.append("<br>");
			}
		} else {
			ResponseUtil.writeFailed(response);
		}
		ResponseUtil.write(response, sb.toString());
		return null;
	}

	/**
	 * 删除日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Deletes a log after checking that it exists and belongs to the current user. The index
		// entries are removed only after proxy.delWorkLog succeeds.
		String fid = request.getParameter("fid");
		WorkLogProxy proxy = new WorkLogProxy();
		try {
			WorkLogBase workLogBase = proxy.getWorkLog(fid);
			if (workLogBase == null
					|| !StringUtils.equals(RequestUtil.getUserId(request),
							workLogBase.getUserId())) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			proxy.delWorkLog(fid);
			delWorkLogToSearch(fid);
			// addReplyWorkLogToSearch submits reply documents under the parent log's fid, so
			// deleting by that same fid covers them as well as the log document.
			delReplyToSearch(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载日程
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward loadSchedule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Writes the string that getScheduleDateStrByList builds from the user's logs in the
		// requested month.
		String userId = RequestUtil.getUserId(request);
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		// A one-digit month is zero-padded so the date parses as yyyy-MM-dd; month=3 gives
		// "<year>-03-01" as the first day. Both year and month must be present.
		if (month.length() == 1) {
			month = "0" + month;
		}
		try {
			String daysList = "";
			String firstDayOfMonth = year + "-" + month + "-01";
			CommonUtils.getLastDayOfMonth(CommonUtils.string2Date(
					firstDayOfMonth, "yyyy-MM-dd"));
			// The last day comes from CommonUtils.getLastDayOfMonth, so the query spans the whole
			// month, for example 03-01 to 03-31.
			String lastDayOfMonth = CommonUtils.format(CommonUtils
					.getLastDayOfMonth(CommonUtils.string2Date(firstDayOfMonth,
							"yyyy-MM-dd")), "yyyy-MM-dd");
			List<WorkLogBase> workLogBaseList = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			workLogBaseList = proxy.getMonthWorkLog(userId, firstDayOfMonth,
					lastDayOfMonth);
			String hilightDaysList = proxy
					.getScheduleDateStrByList(workLogBaseList);
			// When the proxy finds no days, an empty string is written, not the failure marker.
			if (StringUtils.isNotEmpty(hilightDaysList)) {
				daysList = hilightDaysList;
			}
			ResponseUtil.write(response, daysList);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 加载最新回复
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward loadNewReply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Builds the recent-replies list as HTML <li> items. Each item links to worklog.do with
		// op=showWorkLog and the reply's parent fid, targeting the diary_body frame. A lookup
		// failure leaves the list empty, which produces the placeholder item.
		String userId = RequestUtil.getUserId(request);
		WorkLogProxy proxy = new WorkLogProxy();
		List<WorkLogReply> workLogReplys = new ArrayList<WorkLogReply>();
		try {
			workLogReplys = proxy.getNewReplys(userId);
		} catch (Exception e1) {

			e1.printStackTrace(LogUtil.getErrorStream(log));
		}
		StringBuffer sb = new StringBuffer();
		WorkLogBase workLogBase = new WorkLogBase();
		try {
			if (workLogReplys.size() > 0) {
				for (WorkLogReply workLogReply : workLogReplys) {
					workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
					// The title attribute is single-quoted, so after HTML escaping every single
					// quote is also replaced with &#39; to keep the reply content inside the
					// attribute.
					sb
							.append(
									"<li>·<a target=\"diary_body\" href=\"/worklog.do?op=showWorkLog&fid=")
							.append(workLogReply.getWlfid()).append("\" title='")
							.append(StringUtils.replace(StringEscapeUtils
									.escapeHtml(workLogReply.getContent()), "'",
									"&#39;")).append("'>")
							.append(workLogReply.getUserName()).append("回复")
							.append(
									CommonUtils.format(
											workLogBase.getLogDate(),
											"yyyy-MM-dd")).append("工作日志</a></li>");
				}
			} else {
				// The same placeholder item is written when building the list throws, so the
				// client always receives a fragment.
				sb.append("<li>.暂无回复</li>");
			}
			ResponseUtil.write(response, sb.toString());
		} catch (Exception e) {
			ResponseUtil.write(response, "<li>.暂无回复</li>");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 加载最新共享
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward loadNewShare(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Builds the recent-shares list in the same <li> link format as loadNewReply, with one
		// item per shared log. Titles are cut to 25 characters before CommonUtils.operationChar is
		// applied.
		String userId = RequestUtil.getUserId(request);
		List<WorkLogBase> workLogBases = new ArrayList<WorkLogBase>();
		WorkLogProxy proxy = new WorkLogProxy();
		try {
			workLogBases = proxy.getNewShares(userId);
		} catch (Exception e1) {

			e1.printStackTrace(LogUtil.getErrorStream(log));
		}
		StringBuffer sb = new StringBuffer();
		try {
			if (workLogBases.size() > 0) {
				for (WorkLogBase workLogBase : workLogBases) {
					sb
							.append(
									"<li>·<a target=\"diary_body\" href=\"/worklog.do?op=showWorkLog&fid=")
							.append(workLogBase.getFid()).append("\">")
							.append(
									CommonUtils.operationChar(StringUtils
											.substring(workLogBase.getTitle(),
													0, 25))).append(
									"</a></li>");
				}
			} else {
				sb.append("<li>.暂无共享</li>");
			}
			ResponseUtil.write(response, sb.toString());
		} catch (Exception e) {
			ResponseUtil.write(response, "<li>.暂无共享</li>");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 查看日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Read-only view of a log by fid. attachList is always set, and stays empty when the log
		// is missing or has no attachments; a missing log reaches the view as a null WorkLogBase.
		String fid = request.getParameter("fid");

		String returnUrl = "showWorkLog";
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogBase workLogBase = proxy.getWorkLog(fid);
		request.setAttribute("WorkLogBase", workLogBase);
		List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
		request.setAttribute("attachList", attachList);
		if (workLogBase != null && workLogBase.getHasAsscessory()) {
			UploadProxy ulp = new UploadProxy();
			attachList = ulp.getAccessorys(fid);
			request.setAttribute("attachList", attachList);
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 查看他人日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showOtherWorkLog(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Same lookup as showWorkLog, for the "showOtherWorkLog" view. Here attachList is set to
		// null rather than an empty list when there are no attachments to show.
		String fid = request.getParameter("fid");
		String returnUrl = "showOtherWorkLog";
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogBase workLogBase = proxy.getWorkLog(fid);

		request.setAttribute("WorkLogBase", workLogBase);
		List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
		if (workLogBase != null && workLogBase.getHasAsscessory()) {
			UploadProxy ulp = new UploadProxy();
			attachList = ulp.getAccessorys(fid);
			request.setAttribute("attachList", attachList);
		} else {
			request.setAttribute("attachList", null);
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 添加工作日志全文检索
	 * 
	 * @param workLogBase
	 */
	private void addWorkLogToSearch(WorkLogBase workLogBase) {
		// Indexes a new log for full-text search. The user list holds the owner followed by every
		// element of shareIds split on commas; an empty shareIds adds one empty entry. Attachments
		// are registered under the log's fid, and userName and createDate go in as extra fields.
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(workLogBase.getUserId());
			String[] userids = workLogBase.getShareIds().split(",");
			for (int i = 0; i < userids.length; i++) {
				userList.add(userids[i]);
			}
			// When adding, the flag is false and the code is 1. updateToSearch passes code 2, and
			// the two deletions pass true with code 3, all in the "worklog" category.
			SearchDocInfo docInfo = new SearchDocInfo("worklog",
					workLogBase.getFid(), false,
					1, workLogBase.getTitle(),
					workLogBase.getUserName(), workLogBase.getLogDate(),
					workLogBase.getLogContent(), userList);
			docInfo.addAccessory(workLogBase.getFid());
			docInfo.addField("userName", workLogBase.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogBase
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 更新工作日志全文检索
	 * 
	 * @param workLogBase
	 */
	private void updateToSearch(WorkLogBase workLogBase) {
		// Builds the same document as addWorkLogToSearch and resubmits it with code 2 for an
		// existing fid after an update.
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(workLogBase.getUserId());
			String[] userids = workLogBase.getShareIds().split(",");
			for (int i = 0; i < userids.length; i++) {
				userList.add(userids[i]);
			}
			SearchDocInfo docInfo = new SearchDocInfo("worklog",
					workLogBase.getFid(), false,
					2, workLogBase.getTitle(),
					workLogBase.getUserName(), workLogBase.getLogDate(),
					workLogBase.getLogContent(), userList);
			docInfo.addAccessory(workLogBase.getFid());
			docInfo.addField("userName", workLogBase.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogBase
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 删除日志全文检索
	 * 
	 * @param fid
	 */
	private void delWorkLogToSearch(String fid) {
		// Submits a deletion for the "worklog" document keyed by fid: flag true, code 3, no
		// content and an empty user list.
		try {
			SearchDocInfo docInfo = new SearchDocInfo("worklog", fid, true,
					3, null, null, null, null,
					new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			log.error("删除日志索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 添加回复工作日志全文检索
	 * 
	 * @param workLogReply
	 */
	private void addReplyWorkLogToSearch(WorkLogReply workLogReply) {
		// Indexes a reply under its parent log's fid, titled "<name>回复", with the reply text as
		// content. The user list holds the replier and the log's owner. Attachments are registered
		// under the reply's own fid.
		try {
			List<String> userList = new ArrayList<String>();
			WorkLogProxy proxy = new WorkLogProxy();
			WorkLogBase workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
			userList.add(workLogReply.getUserId());
			userList.add(workLogBase.getUserId());
			SearchDocInfo docInfo = new SearchDocInfo("worklog", workLogReply
					.getWlfid(), false, 1,
					workLogReply.getUserName() + "回复", workLogReply.getUserName(),
					workLogReply.getCreateDate(), workLogReply.getContent(),
					userList);
			docInfo.addAccessory(workLogReply.getFid());
			docInfo.addField("userName", workLogReply.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogReply
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 删除回复日志全文检索
	 * 
	 * @param fid
	 */
	private void delReplyToSearch(String fid) {
		// Submits the same deletion as delWorkLogToSearch, keyed by the log fid; only the error
		// message differs.
		try {
			SearchDocInfo docInfo = new SearchDocInfo("worklog", fid, true,
					3, null, null, null, null,
					new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			log.error("删除日志回复索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 获取模板内容
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Writes the raw content of the template chosen by fid. A template that cannot be loaded
		// ends in the failure marker.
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
	 * 检查是否有可以导出的日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward exportCheck(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Tells the client whether an export with the same filters would find any rows: the
		// success marker if so, the failure marker otherwise. Dates come from beginDate and
		// endDate (not startDate as in the search), defaulting to today. At most 20 rows are
		// fetched, since one row is enough.
		String wltype = request.getParameter("wltype") == null ? "1" : request
				.getParameter("wltype");
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate") == null ? df
				.format(new Date()) : request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate") == null ? df
				.format(new Date()) : request.getParameter("endDate");
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		boolean haveExport = false;
		WorkLogProxy proxy = new WorkLogProxy();
		try {
			// When RequestUtil yields no user id, the session manager is asked directly, using the
			// HTTP session.
			if (StringUtils.isEmpty(userId)) {
				HttpSession session = request.getSession();
				userId = E3Server.getInstance().getSessionManager().getSession(
						session).getUserId();
			}
			if (StringUtils.equals(wltype, "1")) {
				List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();

				try {
					myWorkLogBases = proxy.getMyWorkLog(userId, firstDay,
							lastDay, null, 20);
					if (myWorkLogBases != null && myWorkLogBases.size() > 0) {
						haveExport = true;
					}
				} catch (Exception e) {

				}
			} else if (StringUtils.equals(wltype, "2")) {
				String quserId = request.getParameter("userIds");

				List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();

				try {
					shareWorkLogBases = proxy.getShareWorkLog(userId, quserId,
							firstDay, lastDay, null, 20);
					if (shareWorkLogBases != null
							&& shareWorkLogBases.size() > 0) {
						haveExport = true;
					}
				} catch (Exception e) {

				}

			} else if (StringUtils.equals(wltype, "3")) {
				List<WorkLogReply> replyWorkLogBases = new ArrayList<WorkLogReply>();

				try {

					replyWorkLogBases = proxy.getReplyWorkLog(userId, firstDay,
							lastDay, null, 20);
					if (replyWorkLogBases != null
							&& replyWorkLogBases.size() > 0) {
						haveExport = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);

		}
		if (haveExport) {
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}
		return mapping.findForward(null);
	}

	/**
	 * 导出工作日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward exportUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Streams the matching logs as an Excel download named 日志记录.xls. The queries mirror
		// exportCheck, with a null start row and a limit of 10 for own and shared logs and 20 for
		// replies.
		String wltype = request.getParameter("wltype") == null ? "1" : request
				.getParameter("wltype");
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate") == null ? df
				.format(new Date()) : request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate") == null ? df
				.format(new Date()) : request.getParameter("endDate");
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		WorkLogProxy proxy = new WorkLogProxy();

		List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
		try {
			if (StringUtils.isEmpty(userId)) {
				HttpSession session = request.getSession();
				userId = E3Server.getInstance().getSessionManager().getSession(
						session).getUserId();
			}
			if (StringUtils.equals(wltype, "1")) {

				try {
					myWorkLogBases = proxy.getMyWorkLog(userId, firstDay,
							lastDay, null, 10);
				} catch (Exception e) {

				}
			} else if (StringUtils.equals(wltype, "2")) {
				String quserId = request.getParameter("userIds");

				try {
					myWorkLogBases = proxy.getShareWorkLog(userId, quserId,
							firstDay, lastDay, null, 10);
				} catch (Exception e) {

				}

			} else if (StringUtils.equals(wltype, "3")) {
				List<WorkLogReply> replyWorkLogBases = new ArrayList<WorkLogReply>();

				try {

					// Replies are mapped to their parent logs so that toExcel receives WorkLogBase
					// rows; two replies to one log put that log in the sheet twice.
					replyWorkLogBases = proxy.getReplyWorkLog(userId, firstDay,
							lastDay, null, 20);
					for (WorkLogReply workLogReply : replyWorkLogBases) {
						myWorkLogBases.add(proxy.getWorkLog(workLogReply.getWlfid()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

		}

		OutputStream out = null;

		try {
			// A null workbook from toExcel means no download is sent.
			Workbook workBook = proxy.toExcel(myWorkLogBases);
			if (workBook == null) {
				return mapping.findForward(null);
			}
			response.setContentType("application/x-msdownload");
			// The file name is encoded with the platform default charset and the bytes are reread
			// as ISO-8859-1, so each byte becomes one header character.
			response.setHeader("Content-Disposition", "attachment; filename="
					+ "\""
					+ new String(("日志记录" + ".xls").getBytes(), "iso-8859-1")
					+ "\"");
			out = response.getOutputStream();
			workBook.write(out);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			return mapping.findForward(null);
		} finally {
			// The stream is closed in finally whether writing succeeded or not, and an IOException
			// from close is ignored.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}

		return mapping.findForward(null);
	}

}
