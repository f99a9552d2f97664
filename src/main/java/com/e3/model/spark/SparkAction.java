/*
 * Serves the server side of a client's pages for internal mail, schedules, attachments and
 * workflow approval, as Struts dispatch methods that each read request parameters and call the
 * model proxies. Page-style methods put values on the request and return a named forward, falling
 * back to "error" when anything throws. Ajax-style methods write a plain "success"/"failed" style
 * body, JSON or XML through the response and return null. Mail paths share the private quoting and
 * search-index helpers. Workflow paths share engine selection (getEngineer), owner-to-log
 * conversion and log grouping, and tie together through the owner id, the instance id and a log id
 * generated on the approval page. The only shared state is the read-only static action-label map.
 */
package com.e3.model.spark;

import com.e3.Constants;
import com.e3.config.ServerConfig;
import com.e3.dynaform.DynaForm;
import com.e3.dynaform.mini.MiniDynaFormHandler;
import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manage.form.AdvanceFormParseUtil;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.model.t.T6FlowProxy;
import com.e3.model.t.T6VoucherProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.model.workflow.FlowFormProxy;
import com.e3.model.workflow.WorkflowActionUtil;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AdvanceFormField;
import com.e3.orm.e3.AdvanceFormRights;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserT6;
import com.e3.orm.e3.InMailAffixation;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.orm.e3.ScheduleBase;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.VoucherCallback;
import com.e3.orm.e3.WfAnswer;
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
import com.e3.pubsub.SearchDocInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.E3Engineer;
import com.e3.workflow.engineer.ExEngineer;
import com.e3.workflow.engineer.T6Engineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.OptionalNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import com.e3.workflow.node.WorkNodeParam;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * DispatchAction calls the public method whose name arrives in the mapping's dispatch parameter;
 * the notification URLs built below reach toWorkflowManager through op=toWorkflowManager. Every
 * method builds fresh proxies per call and keeps nothing in instance fields, so one instance can
 * serve concurrent requests.
 */
public class SparkAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(SparkAction.class);

	/**
	 * Maps the integer node-action codes stored on WfInstanceNodeLog to display labels and is
	 * handed to both approval pages as nodeActionMap. Keys are autoboxed Integers, so a lookup
	 * must use an Integer, not a String or Long. The map is filled once in the static block and
	 * only read afterwards.
	 */
	private static final Map nodeActionMap = new HashMap();

	static {
		// The codes match the ones this class writes: -1 by workflowNeedRestart, 0 and 5 (agree
		// and disagree) and 1 (assign) by the answer methods, 2 by returnWorkflowAnswer, 3 by the
		// forward methods and 4 by workflowDeliver.
		nodeActionMap.put(-1, "退回重发");
		nodeActionMap.put(0, "正常审批(同意)");
		nodeActionMap.put(1, "指定节点");
		nodeActionMap.put(2, "退回节点");
		nodeActionMap.put(3, "转发");
		nodeActionMap.put(4, "转交");
		nodeActionMap.put(5, "正常审批(不同意)");
	}

	/**
	 * 新建飞信
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward newSparkMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Stays "error" unless every step succeeds; a missing userIds parameter or an id unknown
		// to HrCache throws inside the try and ends on the error forward.
		String returnUrl = "error";

		String userIds = request.getParameter("userIds");
		String tid = request.getParameter("tid");

		log.debug("开始处理spark mail ");
		try {
			// A fresh id is created before any mail row exists; saveOrSendInMail uses the fid it
			// receives both as the mail's id and as the key for finding uploaded accessories.
			String fid = UUID.randomUUID().toString();
			request.setAttribute("fid", fid);
			String[] userIdArray = userIds.split(",");
			StringBuffer userNames = new StringBuffer();
			// Turns the comma-separated ids into display names in the same order, e.g. "u1,u2"
			// becomes "Ann,Bob," before the trailing comma is cut.
			for (String userId : userIdArray) {
				HrUser hrUser = HrCache.getInstance().getUser(userId);
				userNames.append(hrUser.getFname()).append(",");
			}
			// Drops the trailing separator left by the loop; the guard keeps setLength from going
			// negative when nothing was appended.
			if (userNames.length() > 0) {
				userNames.setLength(userNames.length() - 1);
			}
			request.setAttribute("userIds", userIds);
			request.setAttribute("userNames", userNames.toString());
			request.setAttribute("tid", tid);
			returnUrl = "newSparkMail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		log.debug("returnUrl : " + returnUrl);
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存或发送内部邮件
	 */
	public ActionForward saveOrSendInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String status = request.getParameter("status");// 0、1 保存草稿；2 发送并提醒；其他 发送

		String isAloneReceiever = request.getParameter("isAloneReceiever");
		String isSaveOutVolver = request.getParameter("isSaveOutVolver");
		String isImportant = request.getParameter("isImportant");
		String recieveFlag = request.getParameter("recieveFlag");
		String onTimeSend = request.getParameter("onTimeSend");
		String onTime = request.getParameter("onTime");
		String affixationIds = request.getParameter("affixationIds");
		String parentId = request.getParameter("parentId");// 上一封邮件ID 如果是发件，则代表NULL
		String sourceId = request.getParameter("sourceId");

		String recieverIds = request.getParameter("recieverIds");// 主送人
		String recieverNames = request.getParameter("recieverNames");

		String copyRecieverIds = request.getParameter("copyRecieverIds");
		String copyRecieverNames = request.getParameter("copyRecieverNames");

		String secretRecieverIds = request.getParameter("secretRecieverIds");
		String secretRecieverNames = request.getParameter("secretRecieverNames");

		// new Boolean(String) is true only for "true" in any case, so a missing or misspelled
		// parameter counts as false here and in the other flag conversions below.
		Boolean isSendSms = new Boolean(request.getParameter("isSendSms"));
		String ftitle = request.getParameter("ftitle");
		String content = request.getParameter("content");

		String userId = request.getParameter("tid");// 一般的发件人为LoginUser
		String requestIp = request.getRemoteAddr();
		Date dOnTime = new Date();
		// Scheduled sending applies only when onTimeSend parses as true; then onTime must match
		// "yyyy-MM-dd HH:mm", otherwise dOnTime stays null.
		if (!new Boolean(onTimeSend)) {
			dOnTime = null;
		} else {
			dOnTime = CommonUtils.string2Date(onTime, "yyyy-MM-dd HH:mm");
		}
		// The request's fid becomes the mail id, which is why accessories uploaded earlier under
		// that fid are found below; the constructor is positional, so argument order must match
		// InMailBase exactly.
		InMailBase inMailBase = new InMailBase(fid, ftitle, content, userId, recieverIds, recieverNames,
				copyRecieverIds, copyRecieverNames, secretRecieverIds, secretRecieverNames, null, null, false,
				new Boolean(isSaveOutVolver).booleanValue(), new Boolean(isImportant).booleanValue(),
				new Boolean(recieveFlag).booleanValue(), new Date(), new Boolean(onTimeSend).booleanValue(),
				dOnTime, false, content);
		// Single sending moves the main recipients into the acids/acnames pair and clears main,
		// copy and blind-copy lists; createSourceInVolverInMailHtml later tests acids to show only
		// the reader as recipient.
		if (new Boolean(isAloneReceiever)) {
			inMailBase.setRecieverIds(null);
			inMailBase.setRecieverNames(null);
			inMailBase.setBcids(null);
			inMailBase.setBcnames(null);
			inMailBase.setCcids(null);
			inMailBase.setCcnames(null);
			inMailBase.setAcids(recieverIds);
			inMailBase.setAcnames(recieverNames);
		}

		try {
			UploadProxy uploadProxy = new UploadProxy();
			InMailProxy inMailProxy = new InMailProxy();
			// hasAccessory is set only when rows exist for this fid, and searchHandler relies on
			// that flag to add the accessory to the search document.
			List<AccessoryBase> accessoryList = uploadProxy.getAccessorys(fid);
			if (accessoryList != null && accessoryList.size() > 0) {
				inMailBase.setHasAccessory(true);
			}
			// affixationIds is "id:type" pairs joined by ";", type 1 for an out-box row and 2 for
			// an in-box row; "a:1;b:2" adds two affixations titled after the referenced mails.
			// Other types are skipped, and a pair without ":" throws and the whole request fails.
			if (StringUtils.isNotEmpty(affixationIds)) {
				String[] affixArray = StringUtils.split(affixationIds, ";");
				for (int i = 0; i < affixArray.length; i++) {
					String[] affixParam = StringUtils.split(affixArray[i], ":");
					if (StringUtils.equalsIgnoreCase(affixParam[1], "1")) {// id:type
						// (1:outvolver
						// 2:involver)
						InMailOutVolver outVolver = inMailProxy.getInMailOutVolverById(affixParam[0]);
						InMailAffixation inMailAffix = new InMailAffixation(UUID.randomUUID().toString(), fid,
								outVolver.getInMailBase().getFtitle(), outVolver.getFid(), Integer.valueOf(1),
								false);
						inMailBase.addInMailAffixationSet(inMailAffix);
					} else if (StringUtils.equalsIgnoreCase(affixParam[1], "2")) {
						InMailInVolver inVolver = inMailProxy.getInMailInVolverById(affixParam[0]);
						InMailAffixation inMailAffix = new InMailAffixation(UUID.randomUUID().toString(), fid,
								inVolver.getInMailBase().getFtitle(), inVolver.getFid(), Integer.valueOf(2), false);
						inMailBase.addInMailAffixationSet(inMailAffix);
					}
				}
			}
			// Status "0" or "1" stores a draft only; any other value sends, indexes and logs, and
			// "2" additionally pushes an attention with the SMS choice.
			if (StringUtils.equalsIgnoreCase(status, "0") || StringUtils.equalsIgnoreCase(status, "1")) {
				inMailBase.setIsDraft(true);
				inMailProxy.saveInMail(inMailBase);
				OperateLogManager.addOperation(userId, requestIp, "保存邮件到草稿箱：" + ftitle, true, 7);
			} else {
				inMailBase.setIsDraft(false);
				inMailProxy.sendNewInMail(inMailBase, sourceId, parentId);
				OperateLogManager.addOperation(userId, requestIp, "发送邮件到收件箱：" + ftitle, true, 7);
				// Indexing runs in its own try so a search failure is logged but does not turn a
				// sent mail into a failed response.
				try {
					searchHandler(inMailBase, 1);// 建索引
				} catch (Exception e) {
					log.error("邮件建立索引失败!");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				if (StringUtils.equalsIgnoreCase(status, "2")) {
					inMailProxy.sendAttention(inMailBase, isSendSms);
				}
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// Any failure before the response is written ends with "failed" and a failed
			// operation-log entry under the send label, even for a draft save.
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(userId, requestIp, "发送邮件到收件箱：" + ftitle, false, 7);
		}
		return mapping.findForward(null);
	}
	
	/**
	 * 全文检索建索引处理
	 * 
	 * @param inMailBase
	 * @param operate
	 * @throws Exception
	 */
	private void searchHandler(InMailBase inMailBase, int operate) throws Exception {
		// Builds one search document of type "inmail" for the mail and submits it; operate is
		// chosen by the caller (1 after send or reply, 2 after soft delete). Readers come from
		// getMailUserIds. An unknown sender in HrCache throws here, and every failure is rethrown
		// for the caller's own try to log.
		log.debug("process userIds");
		List<String> userIds = getMailUserIds(inMailBase);
		SearchDocInfo docInfo = new SearchDocInfo("inmail", // type
				inMailBase.getFid(), // fid
				false, // ispublic
				operate, // operat
				inMailBase.getFtitle(), // title
				HrCache.getInstance().getUser(inMailBase.getSender()).getFname(), // author
				// nickname
				inMailBase.getSaveTime(), // create time
				inMailBase.getContent(), // content
				userIds); // userids
		// Only mails flagged hasAccessory get their files added, keyed by the mail fid under which
		// they were uploaded.
		if (inMailBase.getHasAccessory()) {
			try {
				docInfo.addAccessory(inMailBase.getFid()); // 如果有附件,处理附件
			} catch (Exception e) {
				log.error("邮件附件保存错误");
				throw e;
			}
		}
		try {
			docInfo.submit();
		} catch (Exception e) {
			log.error("邮件检索建立错误");
			throw e;
		}
	}

	/**
	 * Collects everyone who may see the mail: first the receiver id of each in-box row, then the
	 * user id of each out-box row. Duplicates are kept, so a sender who also receives appears
	 * twice. Both proxy lists must be non-null, or the loop throws to searchHandler.
	 */
	private List<String> getMailUserIds(InMailBase inMailBase) throws Exception {
		List<String> userIds = new ArrayList<String>();
		InMailProxy proxy = new InMailProxy();
		try {
			List<InMailInVolver> inMailInVolverList = proxy.getInMailInVolverByMailId(inMailBase.getFid());
			for (InMailInVolver inVolver : inMailInVolverList) {
				userIds.add(inVolver.getRecieverId());
			}
			List<InMailOutVolver> inMailOutVolverList = proxy.getInMailOutVolverByMailId(inMailBase.getFid());
			for (InMailOutVolver outVolver : inMailOutVolverList) {
				userIds.add(outVolver.getUserId());
			}
			return userIds;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 日程页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showSparkScheduler(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Only copies the owner and self flag to the schedule page; the data itself comes later
		// through actionSchedulerDispatcher.
		String returnUrl = "error";
		log.debug("开始处理spark Scheduler ");
		try {
			String userId = request.getParameter("userId");
			String selfFlag = request.getParameter("selfFlag");
			request.setAttribute("userId", userId);
			request.setAttribute("selfFlag", selfFlag);
			returnUrl = "showSparkScheduler";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		log.debug("returnUrl : " + returnUrl);
		return mapping.findForward(returnUrl);
	}

	/**
	 * 日程所有操作数据处理
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward actionSchedulerDispatcher(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers the schedule page's data request with an XML list of events for userId between
		// startTime and endTime.
		String userid = request.getParameter("userId");
		String ids = request.getParameter("ids");
		String strselfFlag = request.getParameter("selfFlag");
		String type = "";
		// Fallback XML, sent only when an exception escapes, tells the client nothing changed,
		// using ids as both the source and target id.
		String callBackData = "<data><action type='noModify' sid='" + ids + "' tid='" + ids
				+ "' ></action></data>";

		try {
			Boolean selfFlag = new Boolean(true);
			boolean editing = false;
			// selfFlag is true only for "true" in any case; a missing parameter throws here and
			// the catch sends the fallback XML.
			if (strselfFlag.equalsIgnoreCase("true")) {
				selfFlag = true;
			} else {
				selfFlag = false;
			}

			if (!editing) {
				// 执行事件数据请求到的操作
				showEventsCallBackData(userid, selfFlag, request, response);
			}
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "日程数据处理,操作类型【" + type + "】异常", false, 14);
			e.printStackTrace(LogUtil.getErrorStream(log));
			updateCallBack(callBackData, response);
		}
		return mapping.findForward(null);
	}

	/**
	 * Resets the response so no earlier output or headers survive, then writes an XML declaration
	 * and the given body as UTF-8. The refresh header of 5 asks the client to reload after five
	 * seconds. Write errors are only printed.
	 */
	protected void updateCallBack(String data, HttpServletResponse http_response) {
		String encoding = "utf-8";
		http_response.reset();
		http_response.addHeader("Content-type", "text/xml;charset='utf-8'");
		http_response.setCharacterEncoding(encoding);
		http_response.setHeader("refresh", "5");
		try {
			Writer out = http_response.getWriter();
			out.write("<?xml version='1.0' encoding='" + encoding + "' ?>");
			out.write(data);
			out.close();
			http_response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得日程信息
	 * 
	 * @param http_request
	 * @param http_response
	 */
	private void showEventsCallBackData(String userId, Boolean selfFlag, HttpServletRequest http_request,
			HttpServletResponse http_response) {
		// 查询条件
		String startTime = http_request.getParameter("startTime");// 查询的开始时间
		// All three values go to ScheduleProxy unparsed, so their format is whatever
		// getScheduleBaseList accepts.
		String endTime = http_request.getParameter("endTime");// 查询的结束时间
		String ftypes = http_request.getParameter("ftypes");// 查询的日程类型类型

		// 查询数据
		List<ScheduleBase> scheduleBaseList = new ArrayList<ScheduleBase>();
		ScheduleProxy scheduleProxy = new ScheduleProxy();
		try {
			List<ScheduleBase> scheduleBaseRecordList = scheduleProxy.getScheduleBaseList(userId, ftypes,
					startTime, endTime, selfFlag);
			// A failed or null query leaves the empty list, so the client still receives a valid
			// "<data></data>" document.
			if (scheduleBaseRecordList != null) {
				scheduleBaseList = scheduleBaseRecordList;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		String result;
		try {

			result = showScheduleDataToXml(scheduleBaseList);
			outputScheduleDataAsXml(result, http_response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * Same output path as updateCallBack without the refresh header; reset() must come first, or
	 * headers set earlier in the request would remain.
	 */
	protected void outputScheduleDataAsXml(String data, HttpServletResponse http_response) {
		String encoding = "utf-8";
		http_response.reset();
		http_response.addHeader("Content-type", "text/xml;charset='" + encoding + "'");
		http_response.setCharacterEncoding(encoding);
		try {
			Writer out = http_response.getWriter();

			out.write("<?xml version='1.0' encoding='" + encoding + "' ?>");
			out.write(data);
			out.close();
			http_response.flushBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将数据处理成日程数据xml
	 * 
	 * @param scheduleBaseList
	 * @return
	 */
	private String showScheduleDataToXml(List<ScheduleBase> scheduleBaseList) {
		// SimpleDateFormat is not thread-safe, so a local instance is made per call. The result is
		// "<data>" with one event element per schedule, e.g. "<data><event
		// id='f1'><start_date>…</start_date>…</event></data>", each text value wrapped in CDATA.
		StringBuffer resultData = new StringBuffer();
		SimpleDateFormat scheduleDateXmlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		resultData.append("<data>");

		if (scheduleBaseList != null && scheduleBaseList.size() > 0) {
			Iterator scheduleIter = scheduleBaseList.iterator();
			while (scheduleIter.hasNext()) {
				ScheduleBase scheduleBase = (ScheduleBase) scheduleIter.next();
				try {
					String startDateStr = "";
					String endDateStr = "";
					// A missing start or end date yields an empty CDATA value instead of failing
					// the event.
					try {
						Date startDate = scheduleBase.getStartDate();
						Date endDate = scheduleBase.getEndDate();
						if (startDate != null) {
							startDateStr = scheduleDateXmlFormat.format(startDate);
						}
						if (endDate != null) {
							endDateStr = scheduleDateXmlFormat.format(endDate);
						}
					} catch (Exception e) {

					}
					resultData.append("<event ");
					resultData.append(" id='" + scheduleBase.getFid() + "'>");
					resultData.append("<start_date><![CDATA[" + startDateStr + "]]></start_date>");
					resultData.append("<end_date><![CDATA[" + endDateStr + "]]></end_date>");
					// String concatenation turns a null name, memo or flag into the text "null"
					// inside the CDATA.
					resultData.append("<text><![CDATA[" + scheduleBase.getFname() + "]]></text>");
					resultData.append("<details><![CDATA[" + scheduleBase.getFmemo() + "]]></details>");
					resultData.append("<isShared><![CDATA[" + scheduleBase.getIsShared() + "]]></isShared>");
					resultData.append("<hasAccessory><![CDATA[" + scheduleBase.getHasAccessory()
							+ "]]></hasAccessory>");
					resultData.append("<userId><![CDATA[" + scheduleBase.getUserId() + "]]></userId>");
					resultData.append("<isFinished><![CDATA[" + scheduleBase.getIsFinished()
							+ "]]></isFinished>");
					resultData.append("<ftype><![CDATA[" + scheduleBase.getFtype() + "]]></ftype>");
					resultData.append("</event>");
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		}
		resultData.append("</data>");
		return resultData.toString();
	}

	/**
	 * 文件上传
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// 变量声明
		String relateId = request.getParameter("relateId");
		// 生成上传路径
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		// Files are grouped into one folder per day named "yyyy-MM-dd"; savePath is absolute on
		// disk while relativePath, without HOMEPATH, is what gets stored, and downloadFile adds
		// HOMEPATH back when needed.
		String today = dateFormate.format(new Date());
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR + today + File.separator;
		// 保存时的相对路径
		String relativePath = (ServerConfig.UPLOADDIR + today + File.separator);
		File f1 = new File(savePath);
		log.debug(savePath);
		log.debug(request.getParameter("relateId"));
		// mkdirs creates the daily folder and any missing parents on the first upload of the day.
		if (!f1.exists()) {
			f1.mkdirs();
		}
		// 新建上传工具
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		// Header encoding UTF-8 makes non-ASCII client file names arrive intact.
		upload.setHeaderEncoding("utf-8");
		List fileList = null;
		// 提取表单参数
		try {
			// Parsing consumes the multipart body; a parse error answers "failed" and stops before
			// any file is written.
			fileList = upload.parseRequest(request);
		} catch (FileUploadException ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// 参数声明
		// 由于是单文件上传，只会有一个FileItem,多文件上传时参数会发生迭加
		Iterator<FileItem> it = fileList.iterator();
		String name = "";
		String extName = "";
		// One accessory id is generated per request and returned in "success,<id>", so every file
		// item in the request is saved under it.
		String accessoryId = UUID.randomUUID().toString();
		// 开始上传
		while (it.hasNext()) {
			FileItem item = it.next();
			// When relateId was not in the query string it is taken from a multipart form field,
			// decoded as GBK; an unsupported encoding leaves it empty.
			if (StringUtils.isEmpty(relateId) && StringUtils.equalsIgnoreCase("relateId", item.getFieldName())) {
				try {
					relateId = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (!item.isFormField()) {
				// 提取文件名称
				name = item.getName();
				// 提取文件大小信息
				long size = item.getSize();
				// 提取文件类型
				String type = item.getContentType();

				log.debug(size + " " + type);
				// 确保文件有内容才进行保存等一系列操作
				if (name == null || name.trim().equals("")) {
					continue;
				}
				// 如果文件大小超出设定值则不允许上传
				if ((ServerConfig.UPLOADSIZELIMIT) > 0
						&& (size / 1024000) > (ServerConfig.UPLOADSIZELIMIT)) {
					ResponseUtil.write(response, "failed,上传文件大小超过" + ServerConfig.UPLOADSIZELIMIT + "M，无法上传");
					return null;
				}
				// 提取文件后缀
				if (name.lastIndexOf(".") >= 0) {
					extName = name.substring(name.lastIndexOf("."));
					// 检测限制上传类型
					if (ServerConfig.UPLOADSUFFIXLIMIT != null) {
						if (CommonUtils.containsIgnoreCase(ServerConfig.UPLOADSUFFIXLIMIT, extName)) {
							ResponseUtil
									.write(response, "failed,上传文件后缀为" + extName + "，属于受限文件，无法上传");
							return null;
						}
					}
				}
				// 生成文件保存容器
				File file = null;
				// The stored name is a random UUID plus the extension, regenerated until no file
				// with that path exists, so client names never choose paths on disk.
				do {
					// 随机生成文件名称
					name = UUID.randomUUID().toString();
					file = new File(savePath + name + extName);
				} while (file.exists());

				File saveFile = new File(savePath + name + extName);
				// 定义附件信息对象
				AccessoryBase accessory = new AccessoryBase();
				accessory.setFid(accessoryId);
				accessory.setFilePath((relativePath + name + extName));
				log.debug("accessory size : " + item.getSize());
				long byteSize = item.getSize();
				BigDecimal fileSize = null;
				String measuring = "";
				// Sizes of 1,048,576 bytes or more are shown in MB, smaller ones in KB, rounded
				// half-up to two decimals: 1,572,864 bytes gives "1.50MB", 1,536 bytes gives
				// "1.50KB".
				if (byteSize >= Integer.parseInt("1048576")) {
					double f = (byteSize * 1.0) / 1048576.0;
					fileSize = new BigDecimal(f);
					measuring = "MB";
				} else {
					double f = (byteSize * 1.0) / 1024.0;
					fileSize = new BigDecimal(f);
					measuring = "KB";
				}
				fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
				accessory.setFsize(fileSize + measuring);
				// logicName keeps the client's file name for the download dialog, while realName
				// is the generated name on disk.
				accessory.setLogicName(item.getName());
				accessory.setRealName(file.getName());
				accessory.setRelateId(relateId);
				accessory.setSuffix(extName);
				accessory.setIsDel(false);

				UploadProxy proxy = new UploadProxy();
				try {
					// The file is written before its metadata row is saved; if either step throws,
					// the request answers "failed".
					item.write(saveFile);
					log.debug("file realname : " + accessory.getRealName());
					log.debug("file logicname : " + accessory.getLogicName());
					proxy.saveAccessory(accessory);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					ResponseUtil.writeFailed(response);
					return null;
				}
			}
		}
		ResponseUtil.write(response, "success," + accessoryId);
		return null;
	}

	/**
	 * 删除附件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward removeFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Deletes the accessory row by id and then calls updateRelateTag with the same id; both
		// run in one try, so a failure in either answers "failed".
		String accessoryId = request.getParameter("accessoryId");
		UploadProxy uploadProxy = new UploadProxy();

		try {
			uploadProxy.delAccessoryById(accessoryId);
			uploadProxy.updateRelateTag(accessoryId);

			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 下载文件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String accessoryId = request.getParameter("accessoryId");
		try {
			// reset() clears anything buffered so the file bytes are the only body written.
			response.reset();
			UploadProxy uploadProxy = new UploadProxy();
			AccessoryBase accessory = uploadProxy.getAccessoryById(accessoryId);

			String destFileName = accessory.getLogicName();
			String sourceFilePathName = accessory.getFilePath();
			File file = new File(sourceFilePathName);
			// Stored paths may be absolute or relative; a path not found as given is retried under
			// HOMEPATH, and if that also fails nothing is written and null is returned.
			if (!file.exists()) {
				sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
				file = new File(sourceFilePathName);
				if (!file.exists()) {
					return null;
				}
			}
			ResponseUtil.downloadFile(response, file, destFileName);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	public ActionForward sparkupload(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		log.debug("开始处理sparkupload ");
		try {
			String fid = request.getParameter("fid");
			String selfFlag = request.getParameter("selfFlag");
			request.setAttribute("selfFlag", selfFlag);
			request.setAttribute("fid", fid);
			returnUrl = "sparkupload";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		log.debug("returnUrl : " + returnUrl);
		return mapping.findForward(returnUrl);
	}

	/**
	 * 检查用户是否有该工作审批权限
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkWorkflowPower(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers "hasAnswered" or "noPower"; the answered check runs first. When both checks pass
		// nothing is written, so the client gets an empty body. The user comparison ignores case.
		String userId = request.getParameter("tid");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 工作流审批页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkflowManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// returnUrl is set by one of the two branches near the end, or to "error" by the catch.
		returnUrl = null;
		String ownerId = request.getParameter("ownerId");

		String tid = request.getParameter("tid");
		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		String wfId = "";
		try {
			// A lookup failure leaves wfId empty, and the following lookups by that empty id are
			// expected to throw into the error forward.
			wfId = proxy.getWfInstanceOwnerById(ownerId).getWfId();
		} catch (Exception e1) {
		}
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);

			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			// The instance's own XML wins because it can carry per-instance changes; the module
			// template is only the fallback when the instance has none.
			if (StringUtils.isBlank(wfInstance.getWfxml())) {
				instance.parseXml(wfModule.getWfXml());
			} else {
				instance.parseXml(wfInstance.getWfxml());
			}
			instance.setWfInstance(wfInstance);

			// The current owner is loaded again by ownerId, and its node id drives every node
			// lookup below.
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerByUser(ownerId);
			WfInstanceOwnerAddition currOwnerAddition = proxy.getWfInstanceOwnerAddition(currOwner.getFid());

			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			/* 暂将以下关联信息直接展示 */
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			// wfNodeMap holds the stored runtime record for every node in the parsed XML; nodes
			// without a record are simply absent.
			for (String nodeId : instance.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			// The specific node types are tested before WorkNode so a node matching one of them
			// never reaches the general branch. Single and multi nodes expose actionFunction only
			// when an actionPage is configured; plain work nodes test actionFunction itself.
			WorkflowNode workNode = instance.getNode(currOwner.getNodeId());
			if (workNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug("当前页面有凭证动作：" + node.getActionFunction());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug("当前页面有凭证动作：" + node.getActionFunction());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof OptionalNode) {
				// 选项节点不处理
			} else if (workNode instanceof WorkNode) {
				WorkNode node = (WorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionFunction())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug("当前页面有凭证动作：" + node.getActionFunction());
				} else {
					log.debug("当前页面无凭证动作");
				}
			}
			// isNotify is true only when the owner's addition exists and its flag is Boolean.TRUE;
			// a null flag counts as false.
			if (currOwnerAddition != null && (currOwnerAddition.getIsNotify() != null
					&& currOwnerAddition.getIsNotify())) {
				request.setAttribute("isNotify", true);
			} else {
				request.setAttribute("isNotify", false);
			}
			// isWorkPassed is set to the string "true" only when the node allows it; otherwise the
			// attribute stays unset, and pages must treat absence as false.
			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			if (wNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) instance.getNode(currOwner.getNodeId());
				if (node.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) instance.getNode(currOwner.getNodeId());
				if (node.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof OptionalNode) {
				// 选项节点不处理
			} else if (wNode instanceof WorkNode) {
				WorkNode node = (WorkNode) instance.getNode(currOwner.getNodeId());
				if (node.getWorkPassed()) {// 单工作节点为true时显示完成按钮
					request.setAttribute("isWorkPassed", "true");
				}
			}

			// 获取该流程下所有节点日志
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId, null, "false",
					String.valueOf(1));
			// Owners are turned into synthetic logs when there are no logs at all, or when the
			// number of logs does not exceed the number of owners returned by this query; with 2
			// logs and 3 owners, 3 entries are appended, giving 5.
			if (nodeLogs == null || nodeLogs.size() == 0 //
					|| ownerApprs != null && (nodeLogs.size() <= ownerApprs.size())) {
				transformOwners(ownerApprs, nodeLogs);// 流程未开始
			}
			if (nodeLogs.size() >= 0) {
				// 按审批时间排序后按分组整理日志
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				// Logs are sorted by answer date and then grouped, and the LinkedHashMap keeps the
				// groups in the order their first log appears.
				Collections.sort(nodeLogs, WorkflowActionUtil.ANSWER_DATE_ORDER);
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}
			// Modules with fstatus 5 use the EX page, which also needs the audit settings for this
			// node, the instance and form ids, and the one-sign mode (true unless a multi node
			// says otherwise).
			if (wfModule.getFstatus().intValue() == Integer.parseInt("5")) {
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				Map<String, String> auditNodeMap = wfau.getNodeAudit(wfInstance, currOwner.getNodeId());
				String auditSettleId = auditNodeMap.get("auditSettleId");
				request.setAttribute("auditNodeMap", auditNodeMap);
				request.setAttribute("auditSettleId", auditSettleId);
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());

				WorkflowNode flowNode = instance.getNode(currOwner.getNodeId());
				if (flowNode instanceof MultiWorkNode) {
					MultiWorkNode mwn = (MultiWorkNode) flowNode;
					request.setAttribute("onSign", Boolean.valueOf(mwn.isOneSign()));
				} else {
					request.setAttribute("onSign", Boolean.valueOf(true));
				}
				returnUrl = "toSparkExWorkflowManager";
			} else {
				returnUrl = "toSparkWorkflowManager";
			}
			// Fills the feedback, accessory and relate-file maps keyed by each log's fid; the page
			// looks these up per log entry.
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy, onwerFeedbackMap, onwerRelateFileMap,
					onwerAccessoryMap, nodeLogs);
			// A new log id is handed to the page; workflowAnswer saves its approval log under this
			// id and uses it as the owner of related files.
			request.setAttribute("wfLogId", UUID.randomUUID().toString());
			request.setAttribute("requestWfId", wfId);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("instance", instance);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			// 检索所有答复类型
			request.setAttribute("wfAnswerList", wfAnswerList);
			request.setAttribute("currOwner", currOwner);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("tid", tid);

			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			returnUrl = "error";
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 工作流审批页面（旧版）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkflowManagerold(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Older approval page; unlike toWorkflowManager it checks the answered state and ownership
		// itself and shows an error message instead of the page.
		String returnUrl = "error";
		String ownerId = request.getParameter("ownerId");
		String tid = request.getParameter("tid");
		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		try {
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerById(ownerId);
			WfInstanceOwnerAddition currOwnerAddition = proxy.getWfInstanceOwnerAddition(currOwner.getFid());

			if (currOwner.getHasAnswered()) {
				request.setAttribute("errorMessage", "该流程已被审批。");
				return mapping.findForward(returnUrl);
			}
			if (!StringUtils.equalsIgnoreCase(currOwner.getUserId(), tid)) {
				request.setAttribute("errorMessage", "您不属于该流程审批人。");
				return mapping.findForward(returnUrl);
			}

			WfInstance wfInstance = proxy.getWfInstanceById(currOwner.getWfId());
			WfInstanceAddition wfInstanceAddition = proxy
					.getWfInstanceAdditionByWfId(currOwner.getWfId());
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(currOwner.getWfId());
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(currOwner.getWfId());
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			// Only the instance XML is parsed here; no module template fallback exists in this
			// path.
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			/* 暂将以下关联信息直接展示 */
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			for (String nodeId : instance.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			WorkflowNode workNode = instance.getNode(currOwner.getNodeId());
			if (workNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					// This path passes actionPage as the actionFunction attribute for single and
					// multi nodes.
					request.setAttribute("actionFunction", node.getActionPage());
					log.debug("当前页面有凭证动作：" + node.getActionPage());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionPage());
					log.debug("当前页面有凭证动作：" + node.getActionPage());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof OptionalNode) {
				// 选项节点不处理
			} else if (workNode instanceof WorkNode) {
				WorkNode node = (WorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionFunction())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug("当前页面有凭证动作：" + node.getActionFunction());
				} else {
					log.debug("当前页面无凭证动作");
				}
			}
			// 获取该流程下所有节点日志
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(currOwner.getWfId());
			// Synthetic logs are built only when the instance has no logs, and they are grouped
			// without the date sort used in the newer page.
			if (nodeLogs == null || nodeLogs.size() == 0) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
				List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(currOwner.getWfId(),
						null, "false", String.valueOf(1));
				transformOwners(ownerApprs, nodeLogs);// 流程未开始
			}
			if (nodeLogs.size() >= 0) {
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}

			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("instance", instance);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			// 检索所有答复类型
			request.setAttribute("wfAnswerList", wfAnswerList);
			request.setAttribute("currOwner", currOwner);
			request.setAttribute("wfInstance", wfInstance);

			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);

			request.setAttribute("tid", tid);
			if (currOwnerAddition != null && (currOwnerAddition.getIsNotify() != null
					&& currOwnerAddition.getIsNotify())) {
				request.setAttribute("isNotify", true);
			} else {
				request.setAttribute("isNotify", false);
			}
			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			if (wNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) instance.getNode(currOwner.getNodeId());
				if (node.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) instance.getNode(currOwner.getNodeId());
				if (node.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof OptionalNode) {
				// 选项节点不处理
			} else if (wNode instanceof WorkNode) {
				WorkNode node = (WorkNode) instance.getNode(currOwner.getNodeId());
				if (node.getWorkPassed()) {// 单工作节点为true时显示完成按钮
					request.setAttribute("isWorkPassed", "true");
				}
			}
			// For EX modules the audit setting comes from the module's initiator settings, and fid
			// is the module's fid rather than the instance's.
			if (wfModule.getFstatus().intValue() == Integer.parseInt("5")) {
				returnUrl = "toSparkExWorkflowManager";
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				request.setAttribute("fid", wfModule.getFid());
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("auditSettleId", auditSettleId);
			} else {
				returnUrl = "toSparkWorkflowManager";
			}
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy, onwerFeedbackMap, onwerRelateFileMap,
					onwerAccessoryMap, nodeLogs);
			request.setAttribute("wfLogId", UUID.randomUUID().toString());
			request.setAttribute("requestWfId", currOwner.getWfId());

		} catch (Exception e) {
			// returnUrl is still "error" unless the forward name was already assigned before the
			// exception.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 按节点日志检索反馈意见、附件、关联文档
	 * 
	 * @param proxy
	 * @param uploadProxy
	 * @param relateFileProxy
	 * @param onwerFeedbackMap
	 * @param onwerRelateFileMap
	 * @param onwerAccessoryMap
	 * @param nodeLogs
	 * @throws Exception
	 */
	private void orgAdvanceOtherContent(WorkflowProxy proxy, UploadProxy uploadProxy,
			RelateFileProxy relateFileProxy, Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap, Map<String, List<AccessoryBase>> onwerAccessoryMap,
			List<WfInstanceNodeLog> nodeLogs) throws Exception {
		// For each log, feedback is stored only when non-empty, while accessory and relate-file
		// lists are stored as returned, even null or empty. Any proxy exception propagates and
		// sends the caller to its error forward.
		for (WfInstanceNodeLog nodeLog : nodeLogs) {
			List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(nodeLog.getFid());
			if (feedbackList != null && feedbackList.size() > 0) {
				onwerFeedbackMap.put(nodeLog.getFid(), feedbackList);
			}
			List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(nodeLog.getFid());
			onwerAccessoryMap.put(nodeLog.getFid(), onwerAccessoryList);

			List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(nodeLog.getFid());
			onwerRelateFileMap.put(nodeLog.getFid(), onwerRelateFileList);
		}

	}

	/**
	 * 按审批人检索附加信息、反馈意见、附件、关联文档
	 * 
	 * @param proxy
	 * @param uploadProxy
	 * @param relateFileProxy
	 * @param currOwner
	 * @param currOwnerAddition
	 * @param onwerFeedbackMap
	 * @param onwerRelateFileMap
	 * @param onwerAccessoryMap
	 * @param ownerAdditionMap
	 * @param ownerList
	 * @throws Exception
	 */
	private void orgOtherContent(WorkflowProxy proxy, UploadProxy uploadProxy, RelateFileProxy relateFileProxy,
			WfInstanceOwner currOwner, WfInstanceOwnerAddition currOwnerAddition,
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap, Map<String, List<AccessoryBase>> onwerAccessoryMap,
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap, List<WfInstanceOwner> ownerList)
			throws Exception {
		// Builds the same per-item maps keyed by owner fid. Owners without an addition are skipped
		// completely; the current owner reuses the addition the caller already loaded and gets no
		// feedback, accessory or relate-file lookup.
		for (WfInstanceOwner wfOwner : ownerList) {
			WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(wfOwner.getFid());
			if (ownerAddition == null) {
				continue;
			}
			// 当前审批人使用已取得的附加信息
			if (currOwner != null && StringUtils.equalsIgnoreCase(currOwner.getFid(), ownerAddition.getOwnerId())) {
				ownerAdditionMap.put(wfOwner.getFid(), currOwnerAddition);
				continue;
			}
			ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
			List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(wfOwner.getFid());
			if (feedbackList != null && feedbackList.size() > 0) {
				onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
			}
			List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(wfOwner.getFid());
			onwerAccessoryMap.put(wfOwner.getFid(), onwerAccessoryList);

			List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(wfOwner.getFid());
			onwerRelateFileMap.put(wfOwner.getFid(), onwerRelateFileList);
		}
	}

	/**
	 * 组织该流程下所有节点日志包含分支情况
	 * 
	 * @param nodeLogs
	 * @param nodeLogMap
	 */
	private void orgaLogsInfo(List<WfInstanceNodeLog> nodeLogs,
			Map<String, List<WfInstanceNodeLog>> nodeLogMap) {
		// Groups logs by groupId, or by nodeId when groupId is blank, keeping input order inside
		// each group. For logs A(node n1), B(group g1), C(node n1) the result is {n1:[A, C],
		// g1:[B]}.
		for (WfInstanceNodeLog wfNodeLog : nodeLogs) {
			String key = "";
			if (StringUtils.isBlank(wfNodeLog.getGroupId())) {
				key = wfNodeLog.getNodeId();
			} else {
				key = wfNodeLog.getGroupId();
			}
			List<WfInstanceNodeLog> tempNodeLogs = null;
			if (nodeLogMap.isEmpty() || nodeLogMap.get(key) == null) {
				tempNodeLogs = new ArrayList<WfInstanceNodeLog>();
			} else {
				tempNodeLogs = nodeLogMap.get(key);
				tempNodeLogs.add(wfNodeLog);
				continue;
			}
			tempNodeLogs.add(wfNodeLog);
			nodeLogMap.put(key, tempNodeLogs);
		}

	}

	/**
	 * 根据分支节点列表遍历，将分支中所有Owner查询出来
	 * 
	 * @param node
	 * @param nodeMap
	 * @param ownerMap
	 * @throws Exception
	 */
	private void searchWfInstanceOwnerByNode(WorkflowNode node, Map<String, WorkflowNode> nodeMap,
			Map<String, List<WfInstanceOwner>> ownerMap) throws Exception {
		// Walks the instance's next-node ids depth-first, storing the owners of every reachable
		// node in ownerMap by node id; an id missing from nodeMap ends that branch.
		WorkflowProxy proxy = new WorkflowProxy();
		List<String> nextNodeIds = node.getInstanceNextNodeIds();
		try {
			for (String nextNodeId : nextNodeIds) {
				WorkflowNode nextNode = nodeMap.get(nextNodeId);
				if (nextNode != null) {

					List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByNodeId(nextNodeId);
					ownerMap.put(nextNodeId, ownerList);
					searchWfInstanceOwnerByNode(nextNode, nodeMap, ownerMap);
				}
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 流程答复（旧版）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowAnswerold(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = request.getParameter("tid");
		String answerChief = request.getParameter("answerChief");
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		boolean isAgree = Boolean.parseBoolean(request.getParameter("isAgree"));
		String ownerId = request.getParameter("ownerId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		// EX中新增内容text保存
		String content = request.getParameter("content");
		String assignType = request.getParameter("assignType");
		boolean isAttention = Boolean.parseBoolean(request.getParameter("isAttention"));
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner owner = null;
		try {
			// The owner record is the authority: a row already answered or belonging to another
			// user is refused before anything is changed.
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			// Marks the approval as followed when the page reports it was viewed; a missing
			// addition row throws and the request fails.
			if (isAttention) {// 流程已被查看，则自动关注
				ownerAddition.setIsAttention(isAttention);
				proxy.updateObject(ownerAddition);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		/** 处理节点操作 */
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(isAgree);
		param.setAnswerChief(answerChief);
		param.setAnswerContent(answerContent);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());
		// moduleType defaults to 1, is replaced by the module's fstatus, and decides which engine
		// getEngineer returns.
		int moduleType = 1;
		try {
			String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
			moduleType = proxy.getWfModuleById(moduleId).getFstatus();
		} catch (Exception e1) {
			e1.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}
		// 区别E3和T6的Engineer
		WorkflowEngineer engineer = null;
		engineer = getEngineer(moduleType);
		WfInstanceNode node = null;
		try {
			// The engine and the parsed instance are linked both ways because processNodeAction
			// works through engineer.getWorkflowInstance().
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfXmlDoc);
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(owner.getNodeId());
		NodeResult result = null;
		try {
			// EX中新增内容text保存
			if (moduleType == Integer.parseInt("5") && StringUtils.isNotBlank(content)) {
				wfInstance.setContent(content);
				proxy.updateObject(wfInstance);
			}

			// The node's stored status is passed so the engine can decide the transition; success
			// or failure is recorded in the operation log.
			result = engineer.processNodeAction(workflowNode, node.getNodeStatus(), param);
			OperateLogManager.addOperation(userId, userIp, "回复工作流", true, 19);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "回复工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// Each follow-up below runs in its own try, so a failed notification, attention or
		// relate-file save is only logged and the answer still reports success.
		if (result.getExecStatus()) {
			// 判断是否已完成，如果完成页通知起草人
			try {
				proxy.notifyUser(wfInstance, owner, userId);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// 如果关注则需要推送内部邮件告知答复
			try {
				owner.setAnswerContent(answerContent);
				proxy.answerAttention(wfInstance, owner, userId);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			try {
				if (isAgree) {
					node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
					// The node is read again after processing, and the next approvers are notified
					// only on agreement and only when the node's status is not 3.
					if (node.getNodeStatus().intValue() != 3) {
						proxy.sendAttention(wfInstance, userId, owner.getNodeId());
					}

				}
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// relateIds is "fileId_type" items joined by commas, with relateNames aligned by
			// index: "f1_2,f9_3" with "A,B" makes two FileBase rows (f1, type 2, "A") and (f9,
			// type 3, "B"), referenced here by ownerId.
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList<FileBase>();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];

					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(ownerId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				try {
					proxy.batchSaveObj(relateList);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			/* 添加父子关系的日志 */
			try {
				// With an earlier log by this user at this node: if it shares the group of the
				// node's latest log, a new group starts; otherwise the log joins that latest
				// group. Without one, groupId stays unset and orgaLogsInfo groups it by node id.
				WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(owner.getNodeId(), userId, null);
				WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
				if (apprLog != null) {// 上一次审批记录，会签中应为上一节点
					WfInstanceNodeLog LastNodeApprLog = proxy.getLastReplayRecord(owner.getNodeId(), null,
							null);
					if (StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog.getGroupId())) {
						wfApprovalLog.setGroupId(UUID.randomUUID().toString());
					} else {
						wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
					}
				}
				wfApprovalLog.setFid(wfLogId);
				wfApprovalLog.setAnswerContent(answerContent);
				wfApprovalLog.setAnswerDate(new Date());
				// Action 1 for an assignment, otherwise 0 for agree and 5 for disagree, matching
				// the labels in nodeActionMap.
				if (StringUtils.equals(assignType, "assign")) {
					wfApprovalLog.setNodeAction(1);
				} else {
					if (isAgree) {
						wfApprovalLog.setNodeAction(0);
					} else {
						wfApprovalLog.setNodeAction(5);
					}

				}
				wfApprovalLog.setNodeId(owner.getNodeId());
				wfApprovalLog.setUserId(userId);
				wfApprovalLog.setWfId(wfId);
				proxy.saveObject(wfApprovalLog);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 将审批人记录转换为节点日志
	 * 
	 * @param owner
	 */
	private WfInstanceNodeLog transformOwner(WfInstanceOwner owner) {
		// Creates a log with a new random fid from an owner's answer fields; the action is 0 only
		// when isAgree is Boolean.TRUE, so null or false give 5. Callers that record another
		// action overwrite it afterwards.
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		nodeLog.setFid(UUID.randomUUID().toString());
		nodeLog.setAnswerContent(owner.getAnswerContent());
		nodeLog.setAnswerDate(owner.getAnswerDate());
		if (Boolean.TRUE.equals(owner.getIsAgree())) {
			nodeLog.setNodeAction(0);
		} else {
			nodeLog.setNodeAction(5);
		}
		nodeLog.setNodeId(owner.getNodeId());
		nodeLog.setUserId(owner.getUserId());
		nodeLog.setWfId(owner.getWfId());
		return nodeLog;
	}

	/**
	 * 将审批人记录批量转换为节点日志
	 * 
	 * @param owners
	 * @param nodeOwners
	 */
	private void transformOwners(List<WfInstanceOwner> owners, List<WfInstanceNodeLog> nodeOwners) {
		// Appends one converted log per owner, in the owners' order; a null or empty list leaves
		// nodeOwners untouched.
		if (owners == null || owners.size() <= 0)
			return;
		for (WfInstanceOwner owner : owners) {
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeOwners.add(nodeLog);
		}
	}

	/**
	 * 流程转发
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowForward(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = request.getParameter("tid");
		String nodeId = request.getParameter("nodeId");
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		WfInstance wfInstance = null;
		WorkflowNode node = null;

		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			// The forward itself is logged as action 3 with the forward text and the current time,
			// and saved before the new owners are created, so it remains even if forwarding fails
			// later.
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerContent(forwardContext);
			nodeLog.setAnswerDate(new Date());
			proxy.saveObject(nodeLog);

			wfInstance = proxy.getWfInstanceById(wfId);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		// toUserId is comma-separated, and the sender is left out: "u1,u2,me" with tid "me"
		// creates two owners. Each new owner starts unanswered at the same node with a deadline
		// counted in work days from now.
		String[] toUserIds = StringUtils.split(toUserId, ",");
		for (String toUserIdStr : toUserIds) {
			if (!StringUtils.equals(toUserIdStr, userId)) {
				WfInstanceOwner forwardOwner = new WfInstanceOwner();
				forwardOwner.setFid(UUID.randomUUID().toString());
				forwardOwner.setWfId(wfId);
				forwardOwner.setUserId(toUserIdStr);
				forwardOwner.setRecieveDate(new Date());
				forwardOwner.setNodeStatus(0);
				forwardOwner.setNodeId(nodeId);
				// The cast requires the node to be a WorkNode; its answer date gives the number of
				// work days for the deadline.
				forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(new Date(), ((WorkNode) node)
						.getAnswerDate()));
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);

				WfInstanceOwnerAddition forwardOwnerAddition = new WfInstanceOwnerAddition();
				forwardOwnerAddition.setFid(UUID.randomUUID().toString());
				forwardOwnerAddition.setOwnerId(forwardOwner.getFid());
				forwardOwnerAddition.setTransmitDate(new Date());
				forwardOwnerAddition.setTransmitMemo(forwardContext);
				forwardOwnerAddition.setTransmitUserId(userId);
				forwardOwnerAddition.setIsTransmit(true);
				forwardOwnerAddition.setIsAttention(false);
				forwardOwnerAddition.setIsPassed(false);
				forwardOwnerAddition.setIsRestart(false);
				forwardOwnerAddition.setIsAuthorize(false);

				ownerList.add(forwardOwner);
				ownerAdditionList.add(forwardOwnerAddition);
			}
		}

		try {
			// Owners and additions are passed as parallel lists, paired by index through each
			// addition's ownerId.
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			String createUserName = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();

			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			// One attention per new owner, linking to toWorkflowManager with that owner's id and
			// user so the recipient lands on their own approval entry.
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					// The forward text is reduced to plain text for the memo, while the full text
					// goes into the attention content.
					memo = userName + "给您转发了一个流程，转发意见为：" + CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				String url = "op=toWorkflowManager&ownerId=" + forwardOwner.getFid() + "&tid="
						+ forwardOwner.getUserId();
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(forwardContext);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(userId, userIp, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * exWorkflowForward
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward exWorkflowForward(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Same flow as workflowForward, except the deadline is taken from the timelimit of single
		// or multi nodes; other node types leave the deadline unset.
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = request.getParameter("tid");
		String nodeId = request.getParameter("nodeId");
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		WfInstance wfInstance = null;
		WorkflowNode node = null;

		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerContent(forwardContext);
			nodeLog.setAnswerDate(new Date());
			proxy.saveObject(nodeLog);

			wfInstance = proxy.getWfInstanceById(wfId);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		String[] toUserIds = StringUtils.split(toUserId, ",");
		for (String toUserIdStr : toUserIds) {
			if (!StringUtils.equals(toUserIdStr, userId)) {
				WfInstanceOwner forwardOwner = new WfInstanceOwner();
				forwardOwner.setFid(UUID.randomUUID().toString());
				forwardOwner.setWfId(wfId);
				forwardOwner.setUserId(toUserIdStr);
				forwardOwner.setRecieveDate(new Date());
				forwardOwner.setNodeStatus(0);
				forwardOwner.setNodeId(nodeId);
				if (node instanceof SingleWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(new Date(),
							((SingleWorkNode) node).getTimelimit()));
				} else if (node instanceof MultiWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(new Date(),
							((MultiWorkNode) node).getTimelimit()));
				}
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);

				WfInstanceOwnerAddition forwardOwnerAddition = new WfInstanceOwnerAddition();
				forwardOwnerAddition.setFid(UUID.randomUUID().toString());
				forwardOwnerAddition.setOwnerId(forwardOwner.getFid());
				forwardOwnerAddition.setTransmitDate(new Date());
				forwardOwnerAddition.setTransmitMemo(forwardContext);
				forwardOwnerAddition.setTransmitUserId(userId);
				forwardOwnerAddition.setIsTransmit(true);
				forwardOwnerAddition.setIsAttention(false);
				forwardOwnerAddition.setIsPassed(false);
				forwardOwnerAddition.setIsRestart(false);
				forwardOwnerAddition.setIsAuthorize(false);

				ownerList.add(forwardOwner);
				ownerAdditionList.add(forwardOwnerAddition);
			}
		}
		try {
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			String createUserName = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();

			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					memo = userName + "给您转发了一个流程，转发意见为：" + CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				String url = "op=toWorkflowManager&ownerId=" + forwardOwner.getFid() + "&tid="
						+ forwardOwner.getUserId();
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(forwardContext);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(userId, userIp, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 邮件转发
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowMailForward(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// After the usual owner checks, the instance is mailed through mailForwardWorkflow to the
		// comma-separated recipients; no owner rows or node log are created here.
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		String mailForwardContent = request.getParameter("mailForwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = request.getParameter("tid");
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner owner = null;

		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			wfInstance = proxy.getWfInstanceById(wfId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		String[] toUserIds = StringUtils.split(toUserId, ",");

		try {
			proxy.mailForwardWorkflow(wfInstance, mailForwardContent, userId, toUserIds);
			OperateLogManager.addOperation(userId, userIp, "邮件转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "邮件转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 工作流转交
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowDeliver(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Hands the current approval to one other user by reusing the same owner row: it keeps its
		// fid and gets the new user id and a reset status.
		String wfId = request.getParameter("wfId");
		String deliverContent = request.getParameter("deliverContent");
		String userId = request.getParameter("tid");
		String toUserId = request.getParameter("toUserId");
		String ownerId = request.getParameter("ownerId");
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner deliverOwner = null;
		try {
			deliverOwner = proxy.getWfInstanceOwnerById(ownerId);
			if (deliverOwner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(deliverOwner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			// 添加转交过程的日志记录
			WfInstanceNodeLog nodeLog = transformOwner(deliverOwner);
			nodeLog.setNodeAction(4);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setAnswerContent(deliverContent);
			proxy.saveObject(nodeLog);

			wfInstance = proxy.getWfInstanceById(wfId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		deliverOwner.setWfId(wfId);
		deliverOwner.setUserId(toUserId);
		deliverOwner.setRecieveDate(new Date());
		deliverOwner.setNodeStatus(0);
		deliverOwner.setIsfinished(false);
		deliverOwner.setAnswerType(1);

		try {
			WfInstanceOwnerAddition deliverOwnerAddition = proxy.getWfInstanceOwnerAddition(deliverOwner
					.getFid());
			// The existing addition is updated with the pass details and isPassed true, with the
			// other flags cleared; it must already exist, or the request fails.
			deliverOwnerAddition.setPassDate(new Date());
			deliverOwnerAddition.setPassMemo(deliverContent);
			deliverOwnerAddition.setPassUserId(userId);
			deliverOwnerAddition.setIsAttention(false);
			deliverOwnerAddition.setIsTransmit(false);
			deliverOwnerAddition.setIsPassed(true);
			deliverOwnerAddition.setIsRestart(false);
			deliverOwnerAddition.setIsAuthorize(false);
			proxy.deliverWorkflow(deliverOwner, deliverOwnerAddition);

			AttentionProxy attentionProxy = new AttentionProxy();
			String createUserName = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();

			String title = "流程：" + wfInstance.getFname();
			String memo = "";
			if (StringUtils.isBlank(deliverContent)) {
				memo = userName + "给您转交了一个流程，无转交意见";
			} else {
				memo = userName + "给您转交了一个流程，转交意见为：" + CommonUtils.getHtmlToText(deliverContent);
			}
			String content = wfInstance.getContent();
			// The link uses the unchanged owner fid with the new user, and the attention content
			// is the instance content, unlike forwarding, which sends the forward text.
			String url = "op=toWorkflowManager&ownerId=" + deliverOwner.getFid() + "&tid=" + toUserId;
			AttentionBase attentionBase = new AttentionBase();
			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			attentionBase.setUserid(deliverOwner.getUserId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setMemo(memo);
			attentionBase.setContent(content);
			attentionBase.setUrl(url);
			attentionBase.setMessagetype("1");
			attentionBase.setRelativeId(wfInstance.getFid());
			attentionProxy.sendAttention(attentionBase);
			OperateLogManager.addOperation(userId, userIp, "转交工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "转交工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 工作流退回重发
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowNeedRestart(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Sends the instance back to its starter: logs action -1, runs the node as a disagreement
		// titled with the resend label, then marks instance and addition as restarted.
		String userId = request.getParameter("tid");
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		String userIp = request.getRemoteAddr();

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}
			// transformOwner copies the owner's stored answer date, and no new date is set for
			// this log.
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(-1);
			nodeLog.setAnswerContent(content);
			proxy.saveObject(nodeLog);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// 处理节点操作
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(false);
		param.setAnswerChief("退回重发");
		param.setAnswerContent(content);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());

		WorkflowEngineer engineer = null;

		WfInstanceNode node = null;
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(owner.getWfId());
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());

			// 区别E3和T6的Engineer
			engineer = getEngineer(wfModule.getFstatus());

			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());

			WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(owner.getNodeId());
			// Engine choice follows the module's fstatus exactly as in the answer methods.
			NodeResult result = engineer.processNodeAction(workflowNode, node.getNodeStatus(), param);

			// Only a successful engine run sets instance status 6 and the restart flag and memo on
			// the addition; the T6 order update and answer attention are wrapped so their failures
			// do not change the response.
			if (result.getExecStatus()) {
				wfInstance.setFstatus(6);
				proxy.updateObject(wfInstance);

				WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
				ownerAddition.setIsRestart(true);
				ownerAddition.setRestartMemo(content);
				proxy.updateObject(ownerAddition);
				// 判断是否已完成，如果完成页通知起草人
				proxy.notifyUser(wfInstance, owner, userId);
				try {
					owner.setAnswerContent(content);
					proxy.answerAttention(wfInstance, owner, userId);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				try {
					T6FlowProxy t6proxy = new T6FlowProxy();
					t6proxy.updateT6Order(wfInstance);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.writeFailed(response);
			}
			// The success log entry is written whenever no exception escaped, including when the
			// engine reported failure.
			OperateLogManager.addOperation(userId, userIp, "退回工作流", true, 19);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "退回工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * 根据ownerAddition获取关联信息json
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchWfInstanceOwnerAddition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Returns one JSON dataset "ownerAddition" with a single row of nine fields. User ids are
		// turned into display names through HrCache, each only when its flag is true or its id is
		// non-blank, and the other name fields stay unset.
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwnerAddition ownerAddition = null;
		try {
			ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		// The bean wrapper declares the field names the row may hold; a field set on the bean must
		// appear in this list.
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "isTransmit", "isPassed",
				"isAuthorize", "transmitUser", "passUser", "authorizeUser", "authorize", "transmitMemo",
				"passMemo" });
		Bean bean = null;
		try {
			bean = beanWrapper.getBean("ownerAddition");
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		bean.setString("isTransmit", String.valueOf(ownerAddition.getIsTransmit()));
		if (ownerAddition.getIsTransmit()) {
			bean.setString("transmitUser", HrCache.getInstance()
					.getUser(ownerAddition.getTransmitUserId()).getFname());
		}
		bean.setString("isPassed", String.valueOf(ownerAddition.getIsPassed()));
		if (ownerAddition.getIsPassed()) {
			bean.setString("passUser", HrCache.getInstance().getUser(ownerAddition.getPassUserId())
					.getFname());
		}
		bean.setString("isAuthorize", String.valueOf(ownerAddition.getIsAuthorize()));
		if (StringUtils.isNotBlank(ownerAddition.getAuthorizeUserId())) {
			bean.setString("authorizeUser", HrCache.getInstance().getUser(
					ownerAddition.getAuthorizeUserId()).getFname());
		}
		if (StringUtils.isNotBlank(ownerAddition.getAuthorize())) {
			bean.setString("authorize", HrCache.getInstance().getUser(ownerAddition.getAuthorize())
					.getFname());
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

	/**
	 * 检索OwnerFeedback
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return json
	 */
	public ActionForward searchOwnerFeedback(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Returns the owner's feedback rows as dataset "feedbackList", with createDate formatted
		// by the shared date pattern and userId given the "username" format hint.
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

	/**
	 * 工作流审批意见反馈
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowOwnerFeedback(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Stores one feedback row under ownerId with the current time; searchOwnerFeedback returns
		// rows by this same ownerId.
		String userId = request.getParameter("tid");
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		String userIp = request.getRemoteAddr();

		WfInstanceOwnerFeedback feedback = new WfInstanceOwnerFeedback();
		feedback.setFid(UUID.randomUUID().toString());
		feedback.setCreateDate(new Date());
		feedback.setFeedbackContent(content);
		feedback.setUserId(userId);
		feedback.setOwnerId(ownerId);

		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.saveObject(feedback);
			OperateLogManager.addOperation(userId, userIp, "反馈工作流审批结果意见", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(userId, userIp, "反馈工作流审批结果意见", false, 19);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 检查凭证
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkVoucher(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The id is read from parameter "wfid" in lower case. With no callback row the body is
		// "success"; otherwise it names the voucher's maker and the voucher code.
		String wfId = request.getParameter("wfid");
		T6VoucherProxy t6Proxy = new T6VoucherProxy();
		try {
			VoucherCallback voucher = t6Proxy.getVoucherCallbackByWfId(wfId);
			if (voucher == null) {
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.write(response, new StringBuilder().append("凭证已被")
						.append(HrCache.getInstance().getUser(voucher.getUserId()).getFname())
						.append("制作，凭证号为:").append(voucher.getVoucherCode()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 检查凭证是否已启用
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkT6(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Writes "failed" when no T6 parameters are configured or the user has no T6 mapping; when
		// both exist nothing is written and the body stays empty.
		String userid = request.getParameter("tid");
		HrProxy hrproxy = new HrProxy();
		UserSetProxy userSetProxy = new UserSetProxy();
		List<T6Param> t6Param = userSetProxy.getT6Param();
		try {
			if (t6Param != null && t6Param.size() > 0) {
				HrUserT6 hrUserT6 = hrproxy.getHrUserT6ById(userid);
				if (hrUserT6 == null) {
					ResponseUtil.writeFailed(response);
				}
			} else {
				ResponseUtil.writeFailed(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 收件人查看邮件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward seeSparkMailInVolver(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The reader comes from parameter "userId" and is stored as tid. A missing or soft-deleted
		// in-box row shows the error page with a message.
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		String tid = request.getParameter("userId");
		try {
			InMailProxy inMailProxy = new InMailProxy();
			AttentionProxy attentionProxy = new AttentionProxy();
			InMailInVolver inVolver = inMailProxy.getInMailInVolverByMUId(fid, tid);
			if (inVolver == null || inVolver.getIsDel()) {
				request.setAttribute("errorMessage", "该邮件已被删除。");
				return mapping.findForward(returnUrl);
			}
			// Only the first view marks the row read and sends the sender an attention of message
			// type "5"; later views skip both.
			if (!inVolver.getHasRead()) {
				List inVolverList = new ArrayList();
				inVolverList.add(inVolver);
				inMailProxy.setHasRead(inVolverList, true, tid);

				String sender = HrCache.getInstance().getUser(tid).getFname();
				String title = "邮件已读：" + inVolver.getInMailBase().getFtitle();
				String memo = sender + "查看了您发送的邮件";
				String content = "";
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(inVolver.getInMailBase().getSender());
				attentionBase.setSenderid(tid);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(content);
				attentionBase.setUrl("");
				attentionBase.setMessagetype("5");
				attentionBase.setRelativeId(inVolver.getInMailBase().getFid());
				attentionProxy.sendAttention(attentionBase);
			}
			request.setAttribute("inMailInVolver", inVolver);
			request.setAttribute("tid", tid);
			returnUrl = "toSeeSparkMailInVolver";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 检查内部邮件收件箱是否被删除请求
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The real-delete flag is tested before the soft-delete flag because realDelInMail sets
		// both; testing isDel first would never report "isRealDel".
		String fid = request.getParameter("fid");
		String tid = request.getParameter("tid");
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailInVolver inVolver = inMailProxy.getInMailInVolverByMUId(fid, tid);
			if (inVolver == null) {
				ResponseUtil.write(response, "notFind");
			} else {
				if (inVolver.getIsRealDel()) {
					ResponseUtil.write(response, "isRealDel");
				} else if (inVolver.getIsDel()) {
					ResponseUtil.write(response, "isDel");
				} else {
					ResponseUtil.writeSuccess(response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Quick reply to an in-box row: the answer text is put before the quoted original, sent as a
	 * new mail with a random id and a prefixed title to the row's userId, then indexed and
	 * announced with SMS always on.
	 */
	public ActionForward speedAnswerInMail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String answerContent = request.getParameter("answerContent");
		String userId = request.getParameter("tid");
		InMailProxy inMailProxy = new InMailProxy();
		String requestIp = request.getRemoteAddr();

		InMailInVolver inVolver = null;

		try {
			answerContent = CommonUtils.operationChar(answerContent);
			inVolver = inMailProxy.getInMailInVolverById(fid);
			inVolver.setHasAnswer(true);

			HrUser recieverUser = HrCache.getInstance().getUser(inVolver.getUserId());
			// A user missing from HrCache gives an empty receiver name instead of failing the
			// reply.
			String recieverName = recieverUser == null ? "" : recieverUser.getFname();
			String content = createSourceInVolverInMailHtml(inVolver, userId, answerContent);
			inVolver.getInMailBase().setContent(content);
			String inMailInVolverId = UUID.randomUUID().toString();
			InMailBase inMailBase = new InMailBase(inMailInVolverId, "快速回复："
					+ inVolver.getInMailBase().getFtitle(), content, userId,
					inVolver.getUserId(), recieverName, null, null, null, null,
					null, null, false, true, false, false, new Date(), false,
					null, false, answerContent);
			inMailProxy.answerInMailByInVolver(inVolver, inMailBase, inVolver
					.getSourceId(), inVolver.getFid());
			try {
				searchHandler(inMailBase, 1);// 建索引
			} catch (Exception e) {
				log.error("邮件建立索引失败!");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			inMailProxy.sendAttention(inMailBase, true);

			OperateLogManager.addOperation(userId, requestIp, "快速回复邮件："
					+ inVolver.getInMailBase().getFtitle(), true, 7);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// The failure log needs the mail title, so it is written only when the in-box row was
			// loaded before the exception.
			if (inVolver != null) {
				OperateLogManager.addOperation(userId, requestIp, "快速回复邮件："
						+ inVolver.getInMailBase().getFtitle(), false, 7);
			}
			ResponseUtil.writeFailed(response);
		}
		return mapping.findForward(null);
	}

	/**
	 * Sends a reply composed on the answer page; inMailType says what parentId refers to: "2" is
	 * an in-box row and "1" an out-box row, and only these two types send anything.
	 */
	public ActionForward answerInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String inMailType = request.getParameter("inMailType");// 邮件的类型
		String isAloneReceiever = request.getParameter("isAloneReceiever");
		String isSaveOutVolver = request.getParameter("isSaveOutVolver");
		String isImportant = request.getParameter("isImportant");
		String recieveFlag = request.getParameter("recieveFlag");
		String onTimeSend = request.getParameter("onTimeSend");
		String onTime = request.getParameter("onTime");// 定时发送，预定发送时间
		String parentId = request.getParameter("parentId");// 上一封邮件的ID,根据邮件类型确定

		String recieverIds = request.getParameter("recieverIds");// 主送人
		String recieverNames = request.getParameter("recieverNames");

		String copyRecieverIds = request.getParameter("copyRecieverIds");
		String copyRecieverNames = request.getParameter("copyRecieverNames");

		String secretRecieverIds = request.getParameter("secretRecieverIds");
		String secretRecieverNames = request.getParameter("secretRecieverNames");

		// 是否短信提醒
		Boolean isSendSms = new Boolean(request.getParameter("isSendSms"));

		String ftitle = request.getParameter("ftitle");
		String content = request.getParameter("content");
		// 取原始邮件引用之前的内容
		String sourceContent = StringUtils.substringBefore(content, "<star>");
		String userId = request.getParameter("tid");// 一般的发件人为LoginUser
		String requestIp = request.getRemoteAddr();

		Date onDateTime = new Date();
		try {
			// A blank or unparsable onTime falls back to the current time instead of failing the
			// reply.
			if (StringUtils.isBlank(onTime)) {
				onDateTime = new Date();
			} else {
				onDateTime = CommonUtils.string2Date(onTime, "yyyy-MM-dd HH:mm");
			}
		} catch (Exception e) {
			onDateTime = new Date();
		}
		InMailBase inMailBase = new InMailBase(fid, ftitle, content, userId, recieverIds, recieverNames,
				copyRecieverIds, copyRecieverNames, secretRecieverIds, secretRecieverNames, null, null, false,
				new Boolean(isSaveOutVolver).booleanValue(), new Boolean(isImportant).booleanValue(),
				new Boolean(recieveFlag).booleanValue(), new Date(), new Boolean(onTimeSend).booleanValue(),
				onDateTime, false, sourceContent);
		if (new Boolean(isAloneReceiever)) {
			inMailBase.setRecieverIds(null);
			inMailBase.setRecieverNames(null);
			inMailBase.setBcids(null);
			inMailBase.setBcnames(null);
			inMailBase.setCcids(null);
			inMailBase.setCcnames(null);
			inMailBase.setAcids(recieverIds);
			inMailBase.setAcnames(recieverNames);
		}

		try {
			UploadProxy uploadProxy = new UploadProxy();
			InMailProxy inMailProxy = new InMailProxy();
			List<AccessoryBase> accessoryList = uploadProxy.getAccessorys(fid);
			if (accessoryList != null && accessoryList.size() > 0) {
				inMailBase.setHasAccessory(true);
			}

			// In-box replies go through answerInMailByInVolver with the row's source and fid;
			// out-box resends use the out-box row's source and parent ids.
			if (StringUtils.equalsIgnoreCase(inMailType, "2")) {
				InMailInVolver inVolver = inMailProxy.getInMailInVolverById(parentId);
				inMailProxy.answerInMailByInVolver(inVolver, inMailBase, inVolver.getSourceId(), inVolver
						.getFid());
			} else if (StringUtils.equalsIgnoreCase(inMailType, "1")) {
				InMailOutVolver outVolver = inMailProxy.getInMailOutVolverById(parentId);
				inMailProxy.sendNewInMail(inMailBase, outVolver.getSourceId(), outVolver.getParentId());
			}
			try {
				searchHandler(inMailBase, 1);// 建索引
			} catch (Exception e) {
				log.error("邮件建立索引失败!");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			inMailProxy.sendAttention(inMailBase, isSendSms);

			OperateLogManager.addOperation(userId, requestIp, "回复邮件：" + ftitle, true, 7);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(userId, requestIp, "回复邮件：" + ftitle, false, 7);
		}
		return mapping.findForward(null);
	}

	/**
	 * 删除邮件（标记为已删除），fid 由 id:type 以分号拼接
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 */
	public ActionForward deleteInMailBase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// fid lists "id:type" items joined by ";" (type 1 out-box, 2 in-box); each row is marked
		// deleted, and then all of them are saved in one deleteInMailBase call.
		String fid = request.getParameter("fid");
		String userId = request.getParameter("tid");
		String requestIp = request.getRemoteAddr();
		StringBuffer buffer = new StringBuffer();

		String[] fids = StringUtils.split(fid, ";");
		InMailProxy inMailProxy = new InMailProxy();
		List inMailList = new ArrayList();

		List<InMailBase> inMailBaseList = new ArrayList<InMailBase>();// 处理全文索引
		for (int i = 0; i < fids.length; i++) {
			String param[] = StringUtils.split(fids[i], ":");
			if (StringUtils.equalsIgnoreCase(param[1], "1")) {// 1 发件箱，2 收件箱
				InMailOutVolver outVolver = null;
				try {
					outVolver = inMailProxy.getInMailOutVolverById(param[0]);
					// The first missing row answers "failed" and returns before the batch call, so
					// no item in the request is deleted.
					if (outVolver == null) {
						throw new Exception("邮件不存在");
					}
				} catch (Exception e) {
					ResponseUtil.writeFailed(response);
					OperateLogManager.addOperation(userId, requestIp, "删除邮件失败", false, 7);
					e.printStackTrace(LogUtil.getErrorStream(log));
					return mapping.findForward(null);
				}

				outVolver.setIsDel(true);// 进行假删
				inMailList.add(outVolver);
				inMailBaseList.add(outVolver.getInMailBase());// 只处理全文索引
			} else if (StringUtils.equalsIgnoreCase(param[1], "2")) {
				InMailInVolver inVolver = null;
				try {
					inVolver = inMailProxy.getInMailInVolverById(param[0]);
					if (inVolver == null) {
						throw new Exception("邮件不存在");
					}
				} catch (Exception e) {
					ResponseUtil.writeFailed(response);
					OperateLogManager.addOperation(userId, requestIp, "删除邮件失败", false, 7);
					e.printStackTrace(LogUtil.getErrorStream(log));
					return mapping.findForward(null);
				}
				inVolver.setIsDel(true);
				inMailList.add(inVolver);
				inMailBaseList.add(inVolver.getInMailBase());// 只处理全文索引
			}
		}
		try {
			inMailProxy.deleteInMailBase(inMailList);
			try {
				// Each affected mail is reindexed with operate 2; the loop shares one try, so the
				// first index error stops the rest while the response stays "success".
				for (InMailBase inMailBase : inMailBaseList) {
					searchHandler(inMailBase, 2);// 更新索引
				}
			} catch (Exception e) {
				log.error("邮件建立索引失败!");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			OperateLogManager.addOperation(userId, requestIp, "删除邮件", true, 7);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(userId, requestIp, "删除邮件", false, 7);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(null);
	}

	/**
	 * 彻底删除内部邮件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null
	 */

	public ActionForward realDelInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Sets both delete flags on each listed row and saves them in one batch; a bad item or
		// lookup throws before the batch and nothing is saved.
		String fidParam = request.getParameter("fid");
		String userId = request.getParameter("tid");
		String requestIp = request.getRemoteAddr();
		String fids[] = StringUtils.split(fidParam, ";");
		InMailProxy inMailProxy = new InMailProxy();

		StringBuffer titles = new StringBuffer();
		List inMailLitter = new ArrayList();
		List<InMailBase> relateMailBaseList = new ArrayList<InMailBase>();
		try {
			for (int i = 0; i < fids.length; i++) {
				String param[] = StringUtils.split(fids[i], ":");
				if (StringUtils.equalsIgnoreCase(param[1], "1")) {// 1 发件箱，2 收件箱
					InMailOutVolver outVolver = inMailProxy.getInMailOutVolverById(param[0]);

					outVolver.setIsDel(true);
					outVolver.setIsRealDel(true);
					titles.append(outVolver.getInMailBase().getFtitle()).append(",");
					inMailLitter.add(outVolver);

					relateMailBaseList.add(outVolver.getInMailBase());

				} else if (StringUtils.equalsIgnoreCase(param[1], "2")) {
					InMailInVolver inVolver = inMailProxy.getInMailInVolverById(param[0]);
					inVolver.setIsDel(true);
					inVolver.setIsRealDel(true);
					titles.append(inVolver.getInMailBase().getFtitle()).append(",");
					inMailLitter.add(inVolver);

				}
			}
			inMailProxy.batchSaveOrUpdate(inMailLitter);
			// 处理索引
			try {
				for (InMailBase inMailBase : relateMailBaseList) {
					// Search entries are submitted with operate 3 and no content for each mail
					// base collected from out-box items.
					SearchDocInfo docInfo = new SearchDocInfo("inmail", // type
							inMailBase.getFid(), // fid
							false, // ispublic
							3, // operat
							null, // title
							null, // author
							// nickname
							null, // create time
							null, // content
							new ArrayList<String>() { }); // userids

					docInfo.submit();
				}
			} catch (Exception e) {
				log.error("彻底删除邮件索引失败!");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			OperateLogManager.addOperation(userId, requestIp, "彻底删除邮件失败" + titles.toString(), true, 7);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(userId, requestIp, "彻底删除邮件", false, 7);
			ResponseUtil.writeFailed(response);
		}
		return mapping.findForward(null);
	}

	/**
	 * Prepares the reply page from an in-box row: the loaded mail base is changed in memory to
	 * carry the quoted content, the original sender as recipient, no copy lists, a new id and a
	 * prefixed title.
	 */
	public ActionForward toAnswerInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// 回复针对收件箱的邮件，inMailType 为2
		String fid = request.getParameter("fid");
		String orgFid = request.getParameter("orgFid");
		String userId = request.getParameter("tid");
		String answerContent = StringUtils.trimToEmpty(request.getParameter("answerContent"));
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailInVolver inVolver = inMailProxy.getInMailInVolverById(fid);
			// parentId and inMailType "2" tell answerInMail to reply through the in-box branch.
			request.setAttribute("parentId", inVolver.getFid());
			request.setAttribute("inMailType", "2");
			// 处理答复收件人
			InMailBase inMailBase = inVolver.getInMailBase();
			inMailBase.setContent(createSourceInVolverInMailHtml(inVolver, userId, answerContent));
			HrUser senderUser = HrCache.getInstance().getUser(inMailBase.getSender());
			inMailBase.setRecieverNames(senderUser.getFname());
			inMailBase.setRecieverIds(inMailBase.getSender());
			// 抄送
			inMailBase.setCcids(null);
			inMailBase.setCcnames(null);
			// 密送
			inMailBase.setBcids(null);
			inMailBase.setBcnames(null);
			inMailBase.setFid(UUID.randomUUID().toString());
			inMailBase.setFtitle("回复：" + inMailBase.getFtitle());
			request.setAttribute("inMailBase", inMailBase);
			request.setAttribute("orgFid", orgFid);
			request.setAttribute("tid", userId);
			returnUrl = "toAnswerSparkInMail";

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Reply-all page: the recipient is the original sender, and the copy list becomes the original
	 * copy list followed by the original main recipients, minus the replier.
	 */
	public ActionForward toAnswerInMailAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// 回复针对收件箱的邮件，inMailType 为2
		String fid = request.getParameter("fid");
		String orgFid = request.getParameter("orgFid");
		String userId = request.getParameter("tid");
		String answerContent = StringUtils.trimToEmpty(request.getParameter("answerContent"));
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailInVolver inVolver = inMailProxy.getInMailInVolverById(fid);
			request.setAttribute("parentId", inVolver.getFid());
			request.setAttribute("inMailType", "2");
			// 处理答复收件人添加：答复者、主收件人群组
			InMailBase inMailBase = inVolver.getInMailBase();
			inMailBase.setContent(createSourceInVolverInMailHtml(inVolver, userId, answerContent));
			// 抄送处理：将原邮件的收件人附在抄送组
			HrUser senderUser = HrCache.getInstance().getUser(inMailBase.getSender());
			String copyRecieverIds = inMailBase.getCcids();
			String copyRecieverNames = inMailBase.getCcnames();
			// Merges with comma joins, e.g. cc "u3" plus recipients "u1,u2" gives "u3,u1,u2", with
			// names joined the same way.
			if (StringUtils.isNotEmpty(copyRecieverIds)) {
				if (StringUtils.isNotEmpty(inMailBase.getRecieverIds())) {
					copyRecieverIds = copyRecieverIds + "," + inMailBase.getRecieverIds();
					copyRecieverNames = copyRecieverNames + "," + inMailBase.getRecieverNames();
				}
			} else {
				if (StringUtils.isNotEmpty(inMailBase.getRecieverIds())) {
					copyRecieverIds = inMailBase.getRecieverIds();
					copyRecieverNames = inMailBase.getRecieverNames();
				}
			}
			// 防止抄送人包含回复人，将自己从抄送中去除
			if (StringUtils.isNotEmpty(copyRecieverIds)) {
				String[] copyRecieverIdsArray = StringUtils.split(copyRecieverIds, ",");
				String[] copyRecieverNamesArray = StringUtils.split(copyRecieverNames, ",");
				// Removes the first occurrence of the replier and the name at the same index:
				// "u3,u1,u2" with replier u2 gives "u3,u1". Names must be aligned with ids for the
				// right name to go.
				if (ArrayUtils.contains(copyRecieverIdsArray, userId)) {
					int number = ArrayUtils.indexOf(copyRecieverIdsArray, userId);
					copyRecieverIdsArray = (String[]) ArrayUtils.remove(copyRecieverIdsArray, number);
					copyRecieverIds = StringUtils.join(copyRecieverIdsArray, ",");
					copyRecieverNamesArray = (String[]) ArrayUtils.remove(copyRecieverNamesArray, number);
					copyRecieverNames = StringUtils.join(copyRecieverNamesArray, ",");
				}
			}

			inMailBase.setCcids(copyRecieverIds);
			inMailBase.setCcnames(copyRecieverNames);
			inMailBase.setRecieverNames(senderUser.getFname());
			inMailBase.setRecieverIds(inMailBase.getSender());
			inMailBase.setFid(UUID.randomUUID().toString());
			inMailBase.setFtitle("回复：" + inMailBase.getFtitle());
			request.setAttribute("inMailBase", inMailBase);
			request.setAttribute("orgFid", orgFid);
			request.setAttribute("tid", userId);
			returnUrl = "toAnswerSparkInMail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 转发邮件，分为转发收件与转发发件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toForwordInMail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// fid is "id:type", type 1 for an out-box row and 2 for an in-box row; the quoted content
		// is built with no text of the user's own.
		String returnUrl = "error";
		String fid = request.getParameter("fid");// 由id:type构成
		String orgFid = request.getParameter("orgFid");
		String userId = request.getParameter("tid");
		String param[] = StringUtils.split(fid, ":");

		InMailBase inMailBase = null;
		String newInMailId = UUID.randomUUID().toString();
		String content = null;
		try {
			InMailProxy inMailProxy = new InMailProxy();
			UploadProxy uploadProxy = new UploadProxy();
			if (StringUtils.equalsIgnoreCase(param[1], "1")) {// outvolver 发件箱
				InMailOutVolver outVolver = inMailProxy.getInMailOutVolverById(param[0]);
				inMailBase = outVolver.getInMailBase();
				content = createSourceOutVolverInMailHtml(outVolver, userId, "");
			} else if (StringUtils.equalsIgnoreCase(param[1], "2")) {// involver
				// 收件箱
				InMailInVolver inVolver = inMailProxy.getInMailInVolverById(param[0]);
				inMailBase = inVolver.getInMailBase();
				content = createSourceInVolverInMailHtml(inVolver, userId, "");
			}
			// Accessories are copied under the new mail id, so the forward owns its own rows, and
			// the copies are put on the mail base so the page shows them.
			uploadProxy.copyAccessory(inMailBase.getFid(), newInMailId);

			List<AccessoryBase> accList = uploadProxy.getAccessorys(newInMailId);
			if (accList != null && accList.size() > 0) {
				Set<AccessoryBase> accSet = new HashSet<AccessoryBase>();
				for (AccessoryBase accessory : accList) {
					accSet.add(accessory);
				}
				inMailBase.setInMailAccessorySet(accSet);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// An unknown type leaves inMailBase null, and the copy call throws into this error
			// return.
			return mapping.findForward(returnUrl);
		}
		inMailBase.setContent(content);
		inMailBase.setFid(newInMailId);
		inMailBase.setFtitle("转发：" + inMailBase.getFtitle());
		request.setAttribute("inMailBase", inMailBase);
		request.setAttribute("orgFid", orgFid);
		request.setAttribute("tid", userId);
		returnUrl = "toForwordSparkInMail";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 处理收件箱邮件内容，包括收件人信息、发件人信息、内容
	 * 
	 * @param inVolver
	 *            收件箱邮件
	 * @param userId
	 *            操作者ID
	 * @param defaultContent
	 *            缺省内容
	 * @return
	 */

	private String createSourceInVolverInMailHtml(InMailInVolver inVolver, String userId,
			String defaultContent) {
		// Builds the quoted-original block: the user's text, two line breaks, then "<star>" and a
		// grey header with sender, recipients, copy list, receive time and subject, then the
		// original body, closed by "</star>". A null default text counts as empty.
		if (defaultContent == null) {
			defaultContent = "";
		}
		InMailBase inMailBase = inVolver.getInMailBase();
		StringBuffer content = new StringBuffer(defaultContent);
		content.append("<br/>");
		content.append("<br/>");
		content.append("<star>------------------ ").append("原始邮件").append(" ------------------");
		content.append("<div style=\"FONT-SIZE: 12px;").append("background:#efefef;padding:8px\">");
		content.append("<strong>发件人</strong>：").append(
				HrCache.getInstance().getUser(inMailBase.getSender()).getFname()).append("<br/>");
		content.append("<strong>收件人</strong>：");
		// 单独发送时收件人只显示当前用户
		if (StringUtils.isNotEmpty(inMailBase.getAcids())) {
			content.append(HrCache.getInstance().getUser(userId).getFname()).append("<br/>");
		} else {
			content.append(inMailBase.getRecieverNames()).append("<br/>");
		}

		if (StringUtils.isNotBlank(inMailBase.getCcids())) {
			content.append("<strong>抄送人</strong>：").append(inMailBase.getCcnames()).append("<br/>");
		}
		content.append("<strong>接收时间</strong>：").append(
				CommonUtils.format(inVolver.getRecieveDate(), Constants.simpleDateFormate[1]))
				.append("<br/>");
		content.append("<strong>主题</strong>：").append(inMailBase.getFtitle());
		content.append("</div><br/>");
		content.append(inMailBase.getContent());
		content.append("<br/>-----------------------------</star>");
		return content.toString();
	}

	/**
	 * 处理发件箱邮件内容，包括发件人信息、内容
	 * 
	 * @param outVolver
	 *            发件箱邮件
	 * @param userId
	 *            操作者ID
	 * @param defaultContent
	 *            缺省内容
	 * @return
	 */
	private String createSourceOutVolverInMailHtml(InMailOutVolver outVolver, String userId,
			String defaultContent) {
		// Same layout as the in-box version but stamped with the send date; for single-send mails
		// the recipient line is left empty because no one reader applies.
		if (defaultContent == null) {
			defaultContent = "";
		}
		InMailBase inMailBase = outVolver.getInMailBase();
		StringBuffer content = new StringBuffer(defaultContent);
		content.append("<br/>");
		content.append("<br/>");
		content.append("<star>------------------ ").append("原始邮件").append(" ------------------");
		content.append("<div style=\"FONT-SIZE: 12px;").append("background:#efefef;padding:8px\">");
		content.append("<strong>发件人</strong>：").append(
				HrCache.getInstance().getUser(inMailBase.getSender()).getFname()).append("<br/>");
		content.append("<strong>收件人</strong>：");
		if (StringUtils.isNotEmpty(inMailBase.getAcids())) {
			content.append("<br/>");
		} else {
			content.append(inMailBase.getRecieverNames()).append("<br/>");
		}

		if (StringUtils.isNotBlank(inMailBase.getCcids())) {
			content.append("<strong>抄送人</strong>：").append(inMailBase.getCcnames()).append("<br/>");
		}
		content.append("<strong>发送时间</strong>：").append(
				CommonUtils.format(outVolver.getSendDate(), Constants.simpleDateFormate[1]))
				.append("<br/>");
		content.append("<strong>主题</strong>：").append(inMailBase.getFtitle());
		content.append("</div><br/>");
		content.append(inMailBase.getContent());
		content.append("<br/>-----------------------------</star>");
		return content.toString();
	}

	/**
	 * 根据表单流程方法状态检索存储权限
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showAdvanceFormWithRights(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		FlowFormProxy fProxy = new FlowFormProxy();
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		AdvanceFormBase advanceFormBase = new AdvanceFormBase();
		String flowId = StringUtils.trimToEmpty(request.getParameter("flowId"));
		String formId = StringUtils.trimToEmpty(request.getParameter("formId"));
		String auditSettleId = StringUtils.trimToEmpty(request.getParameter("auditSettleId"));
		String isCreateStr = StringUtils.trimToEmpty(request.getParameter("isCreate"));
		// isCreate is false only for a blank value or exactly "false": "0" and "FALSE" both count
		// as true.
		Boolean isCreate = !StringUtils.isBlank(isCreateStr) && !StringUtils.equals(isCreateStr, "false");
		boolean isNew = false;
		try {
			String formHtml = "";
			advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, formId);
			List<AdvanceFormField> fields = aFormProxy.getAdvanceFormFieldListByFormId(formId);
			// A blank flowId builds the form from its template; otherwise the instance's saved
			// HTML is used, falling back to the template when the instance is missing or its
			// content is empty.
			if (flowId.equals("")) {// 新建
				formHtml = new AdvanceFormParseUtil().parseAndReplaceHtml(advanceFormBase, fields);
			} else {// 处理工作流
				formHtml = "";
				WorkflowProxy wProxy = new WorkflowProxy();
				WfInstance wfInstance = (WfInstance) wProxy.getObjectById(WfInstance.class, flowId);
				if (wfInstance != null) {
					formHtml = StringUtils.trimToEmpty(wfInstance.getContent());
				}
				if (formHtml.equals("")) {
					formHtml = new AdvanceFormParseUtil().parseAndReplaceHtml(advanceFormBase, fields);
				}
			}
			// Field rights for the form and audit setting are applied last, to whichever HTML was
			// chosen.
			List<AdvanceFormRights> rights = aFormProxy.getAdvanceFormRightsList(formId, auditSettleId);
			// 添加权限，若打开表单的页面为流程编辑页面，则判断是新建
			formHtml = new AdvanceFormParseUtil().parseAndReplaceHtmlWithRights(formHtml, advanceFormBase,
					fields, rights, isCreate);
			request.setAttribute("formHtml", formHtml);
			request.setAttribute("formBase", advanceFormBase);
			request.setAttribute("formId", formId);
			request.setAttribute("ftype", advanceFormBase.getFtype());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		returnUrl = "showAdvanceFormWithRights";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 根据模块类型输出Engineer
	 * 
	 * @param moduleType
	 * @return
	 */
	private WorkflowEngineer getEngineer(int moduleType) {
		// fstatus 5 selects ExEngineer; otherwise the "workflowengineer" property decides, and any
		// value not ending in "T6Engineer", including a missing one, gives E3Engineer. A new
		// engine is returned each call because each one is bound to a single instance.
		if (moduleType == Integer.parseInt("5")) {
			return new ExEngineer();
		} else {
			// 由ServerConfig中的workflowengineer属性决定Engineer
			if (StringUtils.endsWith(ServerConfig.getProperty("workflowengineer"), "T6Engineer")) {
				return new T6Engineer();
			} else {
				return new E3Engineer();
			}
		}
	}

	/*
	 * 回复工作流
	 */
	public ActionForward workflowAnswer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Current answer handler: checks the owner, optionally adds approvers to later nodes, runs
		// the node action, restores the stored records on failure, then logs, links files and
		// updates the report table.
		String userId = request.getParameter("tid");
		String answerChief = request.getParameter("answerChief");
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		boolean isAgree = Boolean.parseBoolean(request.getParameter("isAgree"));
		String ownerId = request.getParameter("ownerId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		// EX中新增内容text保存
		String content = request.getParameter("content");
		String assignType = request.getParameter("assignType");
		boolean isWrite = Boolean.parseBoolean(request.getParameter("isWrite"));
		boolean isAttention = Boolean.parseBoolean(request.getParameter("isAttention"));

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstance orgWfInstance = null;

		WfInstanceOwner owner = null;
		WfInstanceOwner orgOwner = null;

		WfInstanceOwnerAddition orgOwnerAddition = null;
		try {

			// Each record is fetched a second time; these second values are what the catch writes
			// back if processNodeAction throws.
			wfInstance = proxy.getWfInstanceById(wfId);
			orgWfInstance = proxy.getWfInstanceById(wfId);
			owner = proxy.getWfInstanceOwnerById(ownerId);
			orgOwner = proxy.getWfInstanceOwnerById(ownerId);
			if (owner.getHasAnswered()) {
				ResponseUtil.write(response, "hasAnswered");
				return null;
			}
			if (!StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.write(response, "noPower");
				return null;
			}

			WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			orgOwnerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			if (isAttention) {// 流程已被查看，则自动关注
				ownerAddition.setIsAttention(isAttention);
				proxy.updateObject(ownerAddition);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		/** 处理节点操作 */
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(isAgree);
		param.setAnswerChief(answerChief);
		param.setAnswerContent(answerContent);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());

		// 区别E3和T6的Engineer
		WorkflowEngineer engineer = null;

		WfInstanceNode node = null;
		int moduleType = 1;
		try {
			String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
			moduleType = proxy.getWfModuleById(moduleId).getFstatus();
		} catch (Exception e1) {
			e1.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}
		try {
			WorkflowInstance instance = new WorkflowInstance();
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			instance.parseXml(wfXmlDoc);
			// 用于获得会签环节审批人
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				// 格式：节点id:审批人id,审批人id;节点id:审批人id,审批人id;
				String[] nodeUserDeses = nodeAuditUserDes.split(";");
				for (String nodeUserDes : nodeUserDeses) {
					String nodeId = StringUtils.substringBefore(nodeUserDes, ":");
					if (moduleType != Integer.parseInt("5")) {
						WorkNode workNode = (WorkNode) instance.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(nodeUserDes, ":").split(",");
						if (workNode != null) {
							for (String auditUserId : userIds) {
								workNode.getAuditUserIds().add(auditUserId);
							}
						}
					} else {
						WorkflowNode wfNode = instance.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(nodeUserDes, ":").split(",");
						if (wfNode != null) {
							for (String auditUserId : userIds) {
								wfNode.getAuditUserIds().add(auditUserId);
							}
						}
					}
				}
			}
			engineer = getEngineer(moduleType);
			if (moduleType == Integer.parseInt("5")) {
				
				// EX中新增内容text保存
				if (StringUtils.isNotBlank(content) && isWrite) {
					wfInstance.setContent(content);
					proxy.updateWfInstance(wfInstance);
				}
			}

			instance.setWfInstance(wfInstance);

			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			// engineer.save is called only when approvers were added, so unchanged instances are
			// not written again here.
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				engineer.save(null);
			}
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(owner.getNodeId());
		NodeResult result = null;
		try {
			// On failure the earlier fetched owner, addition, instance and node are written back,
			// and the exception message becomes the response body instead of "failed".
			result = engineer.processNodeAction(workflowNode, node.getNodeStatus(), param);
		} catch (Exception e) {
			// 处理失败时恢复原数据
			proxy.updateObject(orgOwner);
			proxy.updateObject(orgOwnerAddition);
			proxy.updateObject(orgWfInstance);
			proxy.updateObject(node);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
			return null;
		}
		if (result.getExecStatus()) {
			// 判断是否已完成，如果完成页通知起草人
			
			try {
				proxy.notifyUser(wfInstance, owner, userId);
				// 关注
				owner.setAnswerContent(answerContent);
				proxy.sendAttention(wfInstance, userId, owner.getNodeId());
				proxy.answerAttention(wfInstance, owner, userId);
				/* 添加父子关系的日志 */
				WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(owner.getNodeId(), userId, null);
				WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
				if (apprLog != null) {// 上一次审批记录，会签中应为上一节点
					WfInstanceNodeLog LastNodeApprLog = proxy
							.getLastReplayRecord(owner.getNodeId(), null, null);
					if (StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog.getGroupId())) {
						wfApprovalLog.setGroupId(UUID.randomUUID().toString());
					} else {
						wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
					}
				}
				wfApprovalLog.setFid(wfLogId);
				wfApprovalLog.setAnswerContent(answerContent);
				wfApprovalLog.setAnswerDate(new Date());
				if (StringUtils.equals(assignType, "assign")) {
					wfApprovalLog.setNodeAction(1);
				} else {
					if (isAgree) {
						wfApprovalLog.setNodeAction(0);
					} else {
						wfApprovalLog.setNodeAction(5);
					}

				}
				wfApprovalLog.setNodeId(owner.getNodeId());
				wfApprovalLog.setUserId(userId);
				wfApprovalLog.setWfId(wfId);
				proxy.saveObject(wfApprovalLog);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// Related files are referenced by the new log id when the page sent one, otherwise by
			// the owner id.
			String relateFileId = "";
			if (StringUtils.isNotBlank(wfLogId)) {
				relateFileId = wfLogId;
			} else {
				relateFileId = ownerId;
			}
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList<FileBase>();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];

					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(relateFileId);

					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				try {
					proxy.batchSaveObj(relateList);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			// 当EX布局模块中值有变化时，保存变化后的值到流程报表
			if (isWrite) {// 如果满足写入权限，则需要进行内容值的记录更新
				MiniDynaFormHandler handler = new MiniDynaFormHandler();
				try {
					DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy.getWfModuleById(
							wfInstance.getModuleId()).getPage());
					Map<String, String> formValues = WorkflowUtils.parseFormContent(wfInstance
							.getContent());
					Set<String> fieldNames = formValues.keySet();
					for (String fieldName : fieldNames) {
						try {
							dynaForm.setString(fieldName, formValues.get(fieldName));
						} catch (Exception e) {
						}
					}
					proxy.saveReportTable(dynaForm);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Sends the instance back to nodeId: every owner of that node is reset to unanswered with
	 * status -1 and cleared dates, and a log with action 2 is saved.
	 */
	public ActionForward returnWorkflowAnswer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("tid");
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");

		// 以下添加退回需要的参数
		String nodeId = request.getParameter("nodeId");

		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<WfInstanceOwner> owners = proxy.getAllWfInstanceOwners(wfId, nodeId, null, null);
			for (WfInstanceOwner owner : owners) {
				owner.setAnswerContent("");
				owner.setAnswerBrief("");
				owner.setAnswerDate(null);
				owner.setHasAnswered(false);
				owner.setIsAgree(false);
				owner.setIsfinished(false);
				owner.setNodeStatus(-1);
				owner.setRecieveDate(null);
			}
			proxy.updateWfInstanceOwnerStatus(new ArrayList<WfInstanceOwner>(owners), null);
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(nodeId, userId, null);// 查询上一次节点审批环节
			WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();

			if (apprLog != null) {// 上一次审批记录，会签中应为上一节点
				WfInstanceNodeLog LastNodeApprLog = proxy.getLastReplayRecord(nodeId, null, null);
				if (StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog.getGroupId())) {
					wfApprovalLog.setGroupId(UUID.randomUUID().toString());
				} else {
					wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
				}
			}
			// A blank wfLogId is replaced by a new id so the log and its related files share a
			// key.
			if (StringUtils.isBlank(wfLogId)) {
				wfLogId = UUID.randomUUID().toString();
			}
			wfApprovalLog.setFid(wfLogId);
			wfApprovalLog.setAnswerContent(answerContent);
			wfApprovalLog.setAnswerDate(new Date());
			wfApprovalLog.setNodeAction(2);
			wfApprovalLog.setNodeId(nodeId);
			wfApprovalLog.setUserId(userId);
			wfApprovalLog.setWfId(wfId);
			proxy.saveObject(wfApprovalLog);

			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList<FileBase>();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];

					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(wfLogId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				// Unlike workflowAnswer, relate-file and report-table failures here are not caught
				// separately, so they fail the whole request after the owners have been reset.
				proxy.batchSaveObj(relateList);
			}

			// 保存流程报表中的值
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			MiniDynaFormHandler handler = new MiniDynaFormHandler();
			DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy.getWfModuleById(
					wfInstance.getModuleId()).getPage());
			Map<String, String> formValues = WorkflowUtils.parseFormContent(wfInstance.getContent());
			Set<String> fieldNames = formValues.keySet();
			for (String fieldName : fieldNames) {
				dynaForm.setString(fieldName, formValues.get(fieldName));
			}
			proxy.saveReportTable(dynaForm);

			OperateLogManager.addOperation(request, "退回工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "退回工作流", false, 19);
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
