/*
 * Serves the coordination-item pages and, alongside them, read-only list and detail views for
 * rules, internal mail, bulletins, news, meetings, knowledge articles, week plans, work plans,
 * tasks and workflows. Every handler takes request parameters, calls a freshly created proxy, and
 * either writes a result straight to the response and returns null, or sets request attributes and
 * forwards to a named view. The JSON list handlers share one pattern: read page and sort
 * parameters, turn the 1-based page into a start row, fetch one page plus a total count, map rows
 * to Beans, and wrap them with paging values in a JsonResult. Write handlers for items, steps,
 * replies and file references log each outcome through OperateLogManager. Item writes also push
 * matching entries to the full-text search index. Apart from the static logger, no state is shared
 * between calls.
 */
package com.e3.model.coordinator;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.ebb.EbbProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.manager.FileSelectProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.news.NewsProxy;
import com.e3.model.plan.PlanProxy;
import com.e3.model.plan.PlanTypeProxy;
import com.e3.model.rule.RuleProxy;
import com.e3.model.task.TaskProxy;
import com.e3.model.weekplan.WeekPlanProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArticleBase;
import com.e3.orm.e3.ArticleScore;
import com.e3.orm.e3.CoordinatorAccessory;
import com.e3.orm.e3.CoordinatorAnswer;
import com.e3.orm.e3.CoordinatorBase;
import com.e3.orm.e3.CoordinatorStep;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.EbbReciever;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetReportTask;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.orm.e3.NewBase;
import com.e3.orm.e3.PlanBase;
import com.e3.orm.e3.RuleBase;
import com.e3.orm.e3.TaskBase;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfType;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * As a DispatchAction, Struts calls the public method named by the request's dispatch parameter.
 * No instance fields are used, so handlers keep their proxies and parameters local and one action
 * instance can serve concurrent requests.
 */
public class CoordinatorAction extends DispatchAction {
	/**
	 * Most catch blocks pass this logger to LogUtil.getErrorStream, so stack traces reach the
	 * application log. The few bare printStackTrace calls in the bean builders write to standard
	 * error instead.
	 */
	private static final Log log = LogFactory.getLog(CoordinatorAction.class);
	/**
	 * 删除协作事项步骤引用
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteCoordinatorAccessory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			// The lookup acts only as an existence check. An unknown or empty fid skips the
			// delete, yet the success entry is still logged and the success marker is still
			// written, so the client cannot tell a missing record from a removed one.
			CoordinatorAccessory coordinatorAccessory = coordinatorProxy.getCoordinatorAccessoryById(fid);
			if (coordinatorAccessory != null) {
				coordinatorProxy.deleteCoordinatorAccessory(coordinatorAccessory);
			}
            // The operation log uses the same label for success and failure and differs only in
            // the boolean, so both outcomes of one action can be matched in the log.
            OperateLogManager.addOperation(request, "删除协作事项步骤下引用文件", true, 20);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// The failure marker goes out before the failure log entry. If either the lookup or
			// the delete throws, nothing after it in the try block runs.
			ResponseUtil.writeFailed(response);
            OperateLogManager.addOperation(request, "删除协作事项步骤下引用文件", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除协作事项步骤下的回复记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteCoordinatorAnswer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			// Unlike the reference delete above, the fetched answer is not passed on. The proxy
			// deletes by id, and the entity is only used to skip unknown ids.
			CoordinatorAnswer coordinatorAnswer = coordinatorProxy.getCoordinatorAnswerById(fid);
			if (coordinatorAnswer != null) {
				coordinatorProxy.deleteCoordinatorAnswer(fid);
			}
            OperateLogManager.addOperation(request, "删除协作事项步骤下回复记录", true, 20);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
            OperateLogManager.addOperation(request, "删除协作事项步骤下回复记录", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除协作事项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteCoordinator(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			// An unknown fid skips both the record delete and the index removal, and the handler
			// still reports success.
			CoordinatorBase coordinatorBase = coordinatorProxy.getCoordinatorBaseById(fid);
			if (coordinatorBase != null) {
				coordinatorProxy.deleteCoordinatorBase(fid);
				// 删除全文检索内容
				try {
					log.debug("准备删除协作全文检索内容：");
					log.debug("coordinatorId :" + fid);
					// The removal request for document type "coordinator" carries only the item
					// id. Title, author, date and body are null, the user array is empty, and mode
					// 3 is the code this class passes when deleting, against 1 on insert and 2 on
					// update in saveCoordinator.
					SearchDocInfo docInfo = new SearchDocInfo("coordinator", fid, false, 3, null, null, null , null, new String[0]);
					docInfo.submit();
				} catch (Exception e) {
					log.error("协作检索删除错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
            OperateLogManager.addOperation(request, "删除协作事项记录", true, 20);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
            OperateLogManager.addOperation(request, "删除协作事项记录", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除协作事项步骤
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteCoordinatorStep(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			CoordinatorStep coordinatorStep = coordinatorProxy.getCoordinatorStepById(fid);
			if (coordinatorStep != null) {
				// The parent coordination id comes from the stored step rather than from the
				// request. The client therefore only sends the step id, and the proxy gets both
				// ids for the delete.
				String coordinationid = coordinatorStep.getCoordinationid();
				coordinatorProxy.deleteCoordinatorStep(coordinationid, fid);
			}
            OperateLogManager.addOperation(request, "删除协作事项工作框记录", true, 20);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
            OperateLogManager.addOperation(request, "删除协作事项工作框记录", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 到协作事项单项显示页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCoordinatorShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			// A failed lookup is only logged. A missing record puts a null attribute on the
			// request, and the view is rendered either way.
			CoordinatorBase coordinatorBase = coordinatorProxy.getCoordinatorBaseById(fid);
			request.setAttribute("coordinatorBase",coordinatorBase);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// returnUrl is overwritten unconditionally, so this handler always forwards to
		// coordinatorshow and the "error" default is never used.
		returnUrl = "coordinatorshow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 到协作事项单项显示页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCoordShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		try {
			// No record is loaded here. Only the raw fid is exposed to the view, even when it is
			// null.
			request.setAttribute("fid", fid);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "coordshow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 工作管理-》商务系列-》协作事项管理界面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCoordinatorList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";

		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			// Only a count is computed for the page. It covers the current user's items that are
			// open (isFinished "0") and not deleted (isdel "0"); no rows are fetched here.
			String createrId = RequestUtil.getUserId(request);
			// 所有工作中的协作事项
			String isFinished = "0";
			String isdel = "0";
			Sort sort = new Sort(request);
			sort.setSortName("createdate");
			sort.setSortType("desc");
			int startRow = 0;
			int maxRow = 10;
			// The null arguments for name, start date and end date leave those filters off, so the
			// count covers every open item of this user.
			int coordinatorListNumber = coordinatorProxy.getCoordinatorListSearchResultNumber(createrId, null, isFinished, null, null, isdel);
			request.setAttribute("coordinatorListNumber", coordinatorListNumber);
			OperateLogManager.addOperation(request, "进入协作事项管理界面", true, 20);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "进入协作事项管理界面", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "coordinatorlist";
		return mapping.findForward(returnUrl);
	}
	/**
	 * 协作事项-》查看历史记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCoordinatorListHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";

		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			String createrId = RequestUtil.getUserId(request);
			// 所有已完成的协作事项
			String isFinished = "1";
			String isdel = "0";
			Sort sort = new Sort(request);
			sort.setSortName("createdate");
			sort.setSortType("desc");
			int startRow = 0;
			int maxRow = 10;
			// The count is for the same user with only the finished and not-deleted filters
			// applied.
			int coordinatorListNumber = coordinatorProxy.getCoordinatorListSearchResultNumber(createrId, null, isFinished, null, null, isdel);
			request.setAttribute("coordinatorListNumber", coordinatorListNumber);
			OperateLogManager.addOperation(request, "进入协作事项历史记录管理界面", true, 20);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "进入协作事项历史记录管理界面", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "coordinatorlisthistory";
		return mapping.findForward(returnUrl);
	}
	/**
	 * 协作事项查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCoordinatorSearch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";

		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			String createrId = RequestUtil.getUserId(request);
			// 所有未删除的协作事项
		    String isdel = "0";
			Sort sort = new Sort(request);
			sort.setSortName("createdate");
			sort.setSortType("desc");
			int startRow = 0;
			int maxRow = 10;
			// Passing null for isFinished drops that filter, so both open and finished non-deleted
			// items are counted.
			int coordinatorListNumber = coordinatorProxy.getCoordinatorListSearchResultNumber(createrId, null, null, null, null, isdel);
			request.setAttribute("coordinatorListNumber", coordinatorListNumber);
			// The operation log reuses the history page's label, so entries from this search page
			// and from the history page look the same in the log.
			OperateLogManager.addOperation(request, "进入协作事项历史记录管理界面", true, 20);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "进入协作事项历史记录管理界面", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "coordinatorsearch";
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * 保存协作事项步骤下的引用文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCoordinatorAccessory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String coordinationid = request.getParameter("coordinationid");
		String stepid = request.getParameter("stepid");
		String refermemo = request.getParameter("refermemo");
		// fileids is a comma-separated list of file ids. Every id in it is linked to the same step
		// with the same filetype and memo.
		String fileids = request.getParameter("fileids");
		String filetype = request.getParameter("filetype");
		try {
			// All three ids must be present, and fileids must also contain something other than
			// whitespace. When the check fails nothing is stored, yet success is still written and
			// logged.
			if (StringUtils.isNotEmpty(stepid) && StringUtils.isNotEmpty(coordinationid) && StringUtils.isNotEmpty(fileids) && StringUtils.isNotBlank(fileids)) {
				// StringUtils.split drops empty tokens, so "a,,b," yields the two ids a and b, and
				// a stray comma never creates an empty reference.
				String[] fileidsArray = StringUtils.split(fileids, ",");
				if (fileidsArray != null) {
					for(int i=0;i<fileidsArray.length;i++){
						try{
							String fileid = fileidsArray[i];
							// The existing (coordination, step, filetype, file) link is looked up
							// first. Re-sending a file that is already attached adds nothing,
							// which makes the call repeatable.
							CoordinatorAccessory existedCoordinatorAccessory = coordinatorProxy.getCoordinatorAccessoryFile(coordinationid,stepid,filetype,fileid);
							if(existedCoordinatorAccessory==null){
								CoordinatorAccessory coordinatorAccessory = new CoordinatorAccessory();
								// Each new reference gets a random UUID string as its key, so the
								// client never supplies ids for new rows.
								String newFid = UUID.randomUUID().toString();
								coordinatorAccessory.setFid(newFid);
								coordinatorAccessory.setReferdate(new Date());
								coordinatorAccessory.setCoordinationid(coordinationid);
								coordinatorAccessory.setStepid(stepid);
								coordinatorAccessory.setFileid(fileid);
								coordinatorAccessory.setFiletype(filetype);
								// The referrer is always the session user, not a request field, so
								// the stored reference records who attached the file.
								String referid = RequestUtil.getUserId(request);
								coordinatorAccessory.setReferid(referid);
								coordinatorAccessory.setRefermemo(refermemo);
								coordinatorProxy.addCoordinatorAccessory(coordinatorAccessory);
							}
						}catch(Exception ex) {
							// Rethrowing ends the loop at the first failing file and sends control
							// to the outer catch. Files later in the list are not processed, and
							// the response is the failure marker.
							throw ex;
						}
						
					}
				}
			}
			// The success marker is written before the log entry, the reverse of the delete
			// handlers. If logging throws, the catch also writes the failure marker after it.
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "协作事项步骤下【引入文件】", true, 20);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "协作事项步骤下【引入文件】", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 保存协作事项步骤下的回复
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCoordinatorAnswer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String answerparentid = request.getParameter("answerparentid");
		String coordinationid = request.getParameter("coordinationid");
		String stepid = request.getParameter("stepid");
		String answermemo = request.getParameter("answermemo");
		try {
			// Step and coordination ids are required. The parent id and memo are stored as sent,
			// including null, so a reply without answerparentid is saved without a parent link.
			if (StringUtils.isNotEmpty(stepid) && StringUtils.isNotEmpty(coordinationid)) {
				CoordinatorAnswer coordinatorAnswer = new CoordinatorAnswer();
				String newFid = UUID.randomUUID().toString();
				coordinatorAnswer.setFid(newFid);
				coordinatorAnswer.setAnswerdate(new Date());
				coordinatorAnswer.setAnswermemo(answermemo);
				coordinatorAnswer.setAnswerparentid(answerparentid);
				// The author is the session user, so clients cannot post replies under another id.
				String answeruser = RequestUtil.getUserId(request);
				coordinatorAnswer.setAnsweruser(answeruser);
				coordinatorAnswer.setCoordinationid(coordinationid);
				coordinatorAnswer.setStepid(stepid);

				coordinatorProxy.addCoordinatorAnswer(coordinatorAnswer);
				// The new answer id goes into the body so the client can refer to the new row, and
				// the success output from writeSuccess follows it in the same response.
				ResponseUtil.write(response, newFid);
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "保存协作事项步骤下的回复", true, 20);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "保存协作事项步骤下的回复", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 保存协作事项步骤
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCoordinatorStep(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		String coordinationid = request.getParameter("coordinationid");
		String isfinish = request.getParameter("isfinish");
		// action selects the branch. "insert" creates a step, "modify" and "finish" share the
		// update path, and any other value, or none, falls through to a plain success.
		String action = request.getParameter("action");
		//将fname中的双引号替换为单引号
		fname = StringUtils.replace(fname, "\"", "'");
		try {
			if (StringUtils.isNotEmpty(action)) {
				if ("insert".equals(action)) {
					CoordinatorStep coordinatorStep = new CoordinatorStep();
					// New steps get a random UUID as id, and the same id is written back to the
					// client.
					String newFid = UUID.randomUUID().toString();
					coordinatorStep.setFid(newFid);
					coordinatorStep.setFname(fname);
					// new Boolean(String) is true only for "true" in any letter case; null, empty
					// or any other text gives false. An insert without isfinish therefore creates
					// an unfinished step.
					Boolean finishedFlag = new Boolean(isfinish);
					coordinatorStep.setIsfinish(finishedFlag);
					coordinatorStep.setCoordinationid(coordinationid);

					coordinatorProxy.addCoordinatorStep(coordinatorStep);
					ResponseUtil.write(response, newFid);
				} else if ("modify".equals(action) || "finish".equals(action)) {
					// The update path needs a non-blank step id. Without one, nothing is changed
					// and success is still reported.
					if (StringUtils.isNotEmpty(fid) && StringUtils.isNotBlank(fid)) {
						CoordinatorStep modifyCoordinatorStep = coordinatorProxy.getCoordinatorStepById(fid);
						if (modifyCoordinatorStep != null) {
							// Only non-blank fields overwrite the stored values. A "finish"
							// request can send just isfinish and keep the name, and "modify" can
							// rename without touching the finished flag.
							if (StringUtils.isNotEmpty(fname) && StringUtils.isNotBlank(fname)) {
								modifyCoordinatorStep.setFname(fname);
							}
							if (StringUtils.isNotEmpty(isfinish) && StringUtils.isNotBlank(isfinish)) {
								Boolean finishedFlag = new Boolean(isfinish);
								modifyCoordinatorStep.setIsfinish(finishedFlag);
							}
						}
						coordinatorProxy.updateCoordinatorStep(modifyCoordinatorStep);
					}
				}
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "保存协作事项步骤", true, 20);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "保存协作事项步骤", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 保存协作事项记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCoordinator(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		String userids = request.getParameter("userids");
		String isfinish = request.getParameter("isfinish");
		String finishmemo = request.getParameter("finishmemo");
		// As in saveCoordinatorStep, "insert" creates and both "modify" and "finish" update. The
		// text of action otherwise makes no difference.
		String action = request.getParameter("action");
		try {
			if (StringUtils.isNotEmpty(action)) {
				if ("insert".equals(action)) {
					CoordinatorBase coordinatorBase = new CoordinatorBase();
					// The creator defaults to the empty string when the session user cannot be
					// read. The exception is swallowed on purpose so the insert still goes ahead.
					String creater = "";
					try {
						creater = RequestUtil.getUserId(request);
					} catch (Exception e){
					}
					String newFid = UUID.randomUUID().toString();
					coordinatorBase.setFid(newFid);
					coordinatorBase.setFname(fname);
					
					// userids is stored as the raw comma-separated participant list. The index
					// entry and the detail bean later split it on commas.
					coordinatorBase.setUserids(userids);
					coordinatorBase.setCreater(creater);
					coordinatorBase.setCreatedate(new Date());
					// New items always start not deleted and not finished, with an empty finish
					// memo. The request's isfinish and finishmemo are ignored on insert.
					coordinatorBase.setIsdel(false);
					coordinatorBase.setIsfinish(false);
					coordinatorBase.setFinishmemo("");

					coordinatorProxy.addCoordinatorBase(coordinatorBase);
					log.debug("准备提交全文检索内容：");
					log.debug("coordinatorId :" + coordinatorBase.getFid());
					log.debug("coordinatorName : "+coordinatorBase.getFname());
					
					// 建立全文检索内容
					try {
						// The index document for the new item uses the item name as both title and
						// body, the creator's display name from HrCache, and userids split on
						// commas as the participant list. Any failure here, such as null userids
						// or an unknown creator, is logged only; the item stays saved.
						SearchDocInfo docInfo = new SearchDocInfo("coordinator", coordinatorBase.getFid(), false, 1, coordinatorBase.getFname(), HrCache.getInstance().getUser(coordinatorBase.getCreater()).getFname() , coordinatorBase.getCreatedate() , coordinatorBase.getFname(),coordinatorBase.getUserids().split(","));
						docInfo.submit();
					} catch (Exception e) {
						log.error("协作检索建立错误");
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
					// The new item id is written so the client can refer to the item it just
					// created.
					ResponseUtil.write(response, newFid);
				} else if ("modify".equals(action) || "finish".equals(action)) {
					if (StringUtils.isNotEmpty(fid) && StringUtils.isNotBlank(fid)) {
						// Only fields sent as non-blank are merged into the stored item. Creator,
						// creation date and the deleted flag are otherwise kept as stored.
						CoordinatorBase modifyCoordinatorBase = coordinatorProxy.getCoordinatorBaseById(fid);
						if (modifyCoordinatorBase != null) {
							if (StringUtils.isNotEmpty(fname) && StringUtils.isNotBlank(fname)) {
								modifyCoordinatorBase.setFname(fname);
							}
							if (StringUtils.isNotEmpty(userids) && StringUtils.isNotBlank(userids)) {
								modifyCoordinatorBase.setUserids(userids);
							}
							if (StringUtils.isNotEmpty(isfinish) && StringUtils.isNotBlank(isfinish)) {
								Boolean finishedFlag = new Boolean(isfinish);
								modifyCoordinatorBase.setIsfinish(finishedFlag);
								// Reopening an item (isfinish false) also clears its deleted flag.
								// A deleted item that is set back to unfinished therefore
								// reappears in lists filtered on isdel "0".
								if(finishedFlag==false && modifyCoordinatorBase.getIsdel()==true) {
									modifyCoordinatorBase.setIsdel(false);
								}
								// finishmemo is applied only inside the isfinish branch. A memo
								// sent without isfinish is ignored.
								if (StringUtils.isNotEmpty(finishmemo) && StringUtils.isNotBlank(finishmemo)) {
									modifyCoordinatorBase.setFinishmemo(finishmemo);
								}
							}
						}
						coordinatorProxy.updateCoordinatorBase(modifyCoordinatorBase);
					
						log.debug("准备提交全文检索内容：");
						log.debug("coordinatorId :" + modifyCoordinatorBase.getFid());
						log.debug("coordinatorName : "+modifyCoordinatorBase.getFname());
						// 更新全文检索内容
						try {
							// The index entry is rebuilt from the merged stored item with mode 2.
							// Fields not sent in this request keep their stored values in the
							// index, and a failure here leaves the update itself in place.
							SearchDocInfo docInfo = new SearchDocInfo("coordinator", modifyCoordinatorBase.getFid(), false, 2, modifyCoordinatorBase.getFname(), HrCache.getInstance().getUser(modifyCoordinatorBase.getCreater()).getFname() , modifyCoordinatorBase.getCreatedate() , modifyCoordinatorBase.getFname(),modifyCoordinatorBase.getUserids().split(","));
							docInfo.submit();
						} catch (Exception e) {
							log.error("协作检索建立错误");
							e.printStackTrace(LogUtil.getErrorStream(log));
						}
					}

				}
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "保存协作事项", true, 20);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "保存协作事项", false, 20);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Builds the list-table rows with only fid, fname and createdate. Names pass through
	 * processSpecialWordsInContent before output. A date that fails to format leaves createdate as
	 * the empty string rather than dropping the row.
	 */
	private List<Bean> CoordinatorBaseListToBeanListOnManagerPage(List<CoordinatorBase> coordinatorList) throws Exception {
		List<Bean> resultList = new ArrayList<Bean>();
		String[] propertyNames = { "fid", "fname", "createdate" };
		// The wrapper is built once for the fixed property list, and getBean is called for each
		// item to produce that row's Bean.
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		for (CoordinatorBase coordinator : coordinatorList) {
			Bean bean = null;
			try {
				bean = beanWrapper.getBean("coordinator");
			} catch (Exception e) {
				// A failure to create a row Bean ends the whole conversion. The calling handler
				// then writes the failure marker and returns.
				throw e;
			}
			bean.setString("fid", coordinator.getFid());
			bean.setString("fname", CoordinatorProxy.processSpecialWordsInContent(coordinator.getFname()));
			String createDateStr = "";
			try {
				Date createDate = coordinator.getCreatedate();
				createDateStr = CommonUtils.format(createDate, "yyyy-MM-dd HH:mm:ss");
			} catch (Exception e) {
				e.printStackTrace();
			}
			bean.setString("createdate", createDateStr);
			resultList.add(bean);
		}
		return resultList;
	}

	/**
	 * Builds the detail Bean for one item. Creator, date and participants each sit in their own
	 * try, so a failed lookup leaves only that field unset. Participant names keep the id order:
	 * "u1,u2" gives "Name1,Name2".
	 */
	private Bean CoordinatorBaseToBeanOnManagerPage(CoordinatorBase coordinatorBase) throws Exception {
		String[] propertyNames = { "fid", "fname", "createrId", "createrName", "createdate", "relateUserIds", "relateUserNames", "isfinish", "finishmemo" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		Bean bean = null;
		try {
			bean = beanWrapper.getBean("coordinator");
		} catch (Exception e) {
			throw e;
		}
		bean.setString("fid", coordinatorBase.getFid());
		bean.setString("fname", CoordinatorProxy.processSpecialWordsInContent(coordinatorBase.getFname()));
		try {
			String createrId = coordinatorBase.getCreater();
			bean.setString("createrId", createrId);
			// The creator id is put on the bean before the name lookup, so the id is still present
			// if getCurrentUserName throws.
			String createrName = CoordinatorProxy.getCurrentUserName(createrId);
			bean.setString("createrName", createrName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String createDateStr = "";
			Date createDate = coordinatorBase.getCreatedate();
			createDateStr = CommonUtils.format(createDate, "yyyy-MM-dd HH:mm:ss");
			bean.setString("createdate", createDateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String relateUserIds = coordinatorBase.getUserids();
			// Both relateUserIds and relateUserNames are set only for a non-blank userids, so the
			// detail view sees them together or not at all.
			if (StringUtils.isNotEmpty(relateUserIds) && StringUtils.isNotBlank(relateUserIds)) {
				String[] relateUserNamesArray = StringUtils.split(relateUserIds, ",");
				List<String> userNamesList = new ArrayList<String>();
				// Each participant id is resolved on its own. One failing lookup aborts the
				// remaining names, and neither participant field is set.
				for (int i = 0; i < relateUserNamesArray.length; i++) {
					String userId = relateUserNamesArray[i];
					String relateName = CoordinatorProxy.getCurrentUserName(userId);
					userNamesList.add(relateName);
				}
				String relateUserNames = StringUtils.join(userNamesList, ",");
				bean.setString("relateUserIds", relateUserIds);
				bean.setString("relateUserNames", relateUserNames.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Concatenating with "" turns the flag into "true" or "false", and a null flag into the
		// text "null".
		bean.setString("isfinish", coordinatorBase.getIsfinish() + "");
		// The finish memo gets the same special-word processing as the name before it is sent.
		bean.setString("finishmemo", CoordinatorProxy.processSpecialWordsInContent(coordinatorBase.getFinishmemo()));
		return bean;
	}

	public ActionForward getCoordinatorBaseListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String fname = request.getParameter("coordinator_fname");
		// isdel defaults to "0" only when the parameter is absent. An empty value is passed to the
		// query as an empty string.
		String isdelFlag = request.getParameter("isdel")==null?"0":request.getParameter("isdel");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String isfinish = request.getParameter("isfinish");
		// When the session has no user, a userId request parameter is used instead, so the list
		// can be requested for an explicit user.
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		Sort sort = new Sort(request);
		// A sortName switches to the client's sort, and sortType is then taken as sent, even if
		// blank. Without a sortName the order is createdate descending.
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("createdate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		int maxRow = 10;
		// page is 1-based: page "3" gives startRow (3 - 1) * 10 = 20. A non-numeric page throws
		// NumberFormatException here, before any try block.
		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}

		List<CoordinatorBase> coordinatorList = new ArrayList<CoordinatorBase>();
		int coordinatorCount = 0;
		try {
			// The default is open items ("0") unless isfinish is sent.
			// getCoordinatorBaseListOnSearch passes null instead and matches both.
			String isFinished = "0";
			if(StringUtils.isNotEmpty(isfinish)) {
				isFinished = isfinish;
			}
			// The page query and the count use the same filters, so the pager total matches the
			// rows that can be paged through.
			coordinatorList = coordinatorProxy.getCoordinatorBaseList(userId, fname, isFinished, startDate, endDate, isdelFlag, startRow, maxRow, sort);
			coordinatorCount = coordinatorProxy.getCoordinatorListSearchResultNumber(userId, fname, isFinished, startDate, endDate, isdelFlag);
		} catch (Exception e) {
			// A query failure writes the failure marker but does not return. Processing goes on
			// with the empty list and a count of 0, so an empty JSON result follows in the same
			// response.
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = null;
		try {
			resultList = CoordinatorBaseListToBeanListOnManagerPage(coordinatorList);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		// PaginationInfo gets the total, the page size and the raw page string. It supplies the
		// page, next, previous and result-count values echoed to the client.
		PaginationInfo pageInfo = new PaginationInfo(request, coordinatorCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		// The rows go out under the dataset name coordinatorList, together with the paging info
		// and the effective sort.
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("coordinatorList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("createdate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	public ActionForward getCoordinatorBaseListOnSearch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		String fname = request.getParameter("coordinator_fname");
		// isdel defaults to "0" only when the parameter is absent, as in the manager-page list.
		String isdelFlag = request.getParameter("isdel")==null?"0":request.getParameter("isdel");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("createdate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		int maxRow = 10;
		// The same 1-based paging applies: page "2" gives startRow 10.
		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}

		List<CoordinatorBase> coordinatorList = new ArrayList<CoordinatorBase>();
		int coordinatorCount = 0;
		try {
			// Passing null for isFinished drops the finished filter, so the search finds open and
			// finished items alike. Every other filter matches the manager-page list.
			coordinatorList = coordinatorProxy.getCoordinatorBaseList(userId, fname, null, startDate, endDate, isdelFlag, startRow, maxRow, sort);
			coordinatorCount = coordinatorProxy.getCoordinatorListSearchResultNumber(userId, fname, null, startDate, endDate, isdelFlag);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = null;
		try {
			resultList = CoordinatorBaseListToBeanListOnManagerPage(coordinatorList);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, coordinatorCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("coordinatorList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("createdate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	public ActionForward getCoordinatorBaseOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		// The initial empty object is replaced by the lookup result. When the id matches nothing,
		// no body is written at all, not even a failure marker.
		CoordinatorBase coordinator = new CoordinatorBase();
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			coordinator = coordinatorProxy.getCoordinatorBaseById(fid);
			if (coordinator != null) {
				Bean coordinatorBean = CoordinatorBaseToBeanOnManagerPage(coordinator);
				// dynaBeanToJson yields the members without the enclosing braces, so they are
				// added here to form one object.
				String coordinatorBeanJsonStr = "{" + JsonUtil.dynaBeanToJson(coordinatorBean) + "}";
				ResponseUtil.write(response, coordinatorBeanJsonStr);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	private StringBuffer CoordinatorStepToBeanOnManagerPage(CoordinatorStep coordinatorStep) throws Exception {
		StringBuffer coordinatorStepListBeanListStr = new StringBuffer("{");
		if (coordinatorStep != null) {
			try{
				String fid = coordinatorStep.getFid();
				String fname = CoordinatorProxy.processSpecialWordsInContent(coordinatorStep.getFname());
				
				String coordinationid = coordinatorStep.getCoordinationid();
				String isfinish = coordinatorStep.getIsfinish() + "";
				String findex = coordinatorStep.getFindex() + "";
				
				coordinatorStepListBeanListStr.append("fid:\"").append(fid).append("\",");
				coordinatorStepListBeanListStr.append("fname:\"").append(CommonUtils.string2Json(CoordinatorProxy.processSpecialWordsInContent(fname))).append("\",");
				coordinatorStepListBeanListStr.append("coordinationid:\"").append(coordinationid).append("\",");
				coordinatorStepListBeanListStr.append("isfinish:\"").append(isfinish).append("\",");
				coordinatorStepListBeanListStr.append("findex:\"").append(findex).append("\"");

			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
		coordinatorStepListBeanListStr.append(")");
		return coordinatorStepListBeanListStr;
	}
	
	/**
	 * Hand-builds a JavaScript-style object {steps:[...]} with unquoted keys, and every value,
	 * including isfinish and findex, is written as a quoted string. A null or empty list gives
	 * {steps:[]}. A step that throws while formatting is skipped instead of failing the list.
	 */
	private StringBuffer CoordinatorStepListToBeanListOnManagerPage(List<CoordinatorStep> coordinatorStepList) throws Exception {
		StringBuffer coordinatorStepListBeanListStr = new StringBuffer("{steps:[");
		if (coordinatorStepList != null && coordinatorStepList.size() > 0) {
			int size = coordinatorStepList.size();
			List<String> stepJsonStrArray = new ArrayList<String>();
			// One buffer is reused and cleared with setLength(0) for each step. toString copies
			// its contents into the list before the next step overwrites it.
			StringBuffer stepJson = new StringBuffer();
			for (int i = 0; i < size; i++) {
				try {
					CoordinatorStep coordinatorStep = coordinatorStepList.get(i);
					String fid = coordinatorStep.getFid();
					String fname = CoordinatorProxy.processSpecialWordsInContent(coordinatorStep.getFname());
					String coordinationid = coordinatorStep.getCoordinationid();
					String isfinish = coordinatorStep.getIsfinish() + "";
					String findex = coordinatorStep.getFindex() + "";
					stepJson.setLength(0);
					stepJson.append("{fid:\"").append(fid).append("\",");
					// Only the name goes through string2Json. It also gets
					// processSpecialWordsInContent a second time after the call above. The ids and
					// flags are appended as they are.
					stepJson.append("fname:\"").append(CommonUtils.string2Json(CoordinatorProxy.processSpecialWordsInContent(fname))).append("\",");
					stepJson.append("coordinationid:\"").append(coordinationid).append("\",");
					stepJson.append("isfinish:\"").append(isfinish).append("\",");
					stepJson.append("findex:\"").append(findex).append("\"");
					stepJson.append("}");
					stepJsonStrArray.add(stepJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// join puts commas only between entries, so two steps give {steps:[{...},{...}]} with
			// no trailing comma.
			String steps = StringUtils.join(stepJsonStrArray, ",");
			coordinatorStepListBeanListStr.append(steps);
		}
		coordinatorStepListBeanListStr.append("]}");
		return coordinatorStepListBeanListStr;
	}

	public ActionForward getCoordinatorStepListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String coordinationid = request.getParameter("coordinationid");
		List<CoordinatorStep> coordinatorStepList = new ArrayList<CoordinatorStep>();
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			coordinatorStepList = coordinatorProxy.getCoordinatorStepList(coordinationid);
			// A null list from the proxy means nothing is written, while an empty list still
			// yields {steps:[]}.
			if (coordinatorStepList != null) {
				StringBuffer coordinatorStepListBeanStr = CoordinatorStepListToBeanListOnManagerPage(coordinatorStepList);
				ResponseUtil.write(response, coordinatorStepListBeanStr.toString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * Builds {accessorys:[...]} with each reference's ids, filetype, referrer id, memo, formatted
	 * date and the referrer's display name. The date and the name are appended in their own try
	 * blocks, so a failure there drops only that pair and keeps the row.
	 */
	private StringBuffer CoordinatorAccessoryListToBeanListOnManagerPage(List<CoordinatorAccessory> coordinatorAccessoryList) throws Exception {
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		StringBuffer coordinatorAccessoryListBeanListStr = new StringBuffer("{accessorys:[");
		if (coordinatorAccessoryList != null && coordinatorAccessoryList.size() > 0) {
			int size = coordinatorAccessoryList.size();
			List<String> accessoryJsonStrArray = new ArrayList<String>();
			StringBuffer accessoryJson = new StringBuffer();
			for (int i = 0; i < size; i++) {
				try {
					CoordinatorAccessory coordinatorAccessory = coordinatorAccessoryList.get(i);
					String fid = coordinatorAccessory.getFid();
					String coordinationid = coordinatorAccessory.getCoordinationid();
					String stepid = coordinatorAccessory.getStepid();
					String fileid = coordinatorAccessory.getFileid();
					// filetype is concatenated with "", so a null type is written as the text null
					// inside the quotes.
					String filetype = coordinatorAccessory.getFiletype()+"";
					String referid = coordinatorAccessory.getReferid();
					String refermemo = coordinatorAccessory.getRefermemo();
					Date referdate = coordinatorAccessory.getReferdate();
					accessoryJson.setLength(0);
					accessoryJson.append("{fid:\"").append(fid).append("\",");
					accessoryJson.append("coordinationid:\"").append(coordinationid).append("\",");
					accessoryJson.append("stepid:\"").append(stepid).append("\",");
					accessoryJson.append("fileid:\"").append(fileid).append("\",");
					accessoryJson.append("filetype:\"").append(filetype).append("\",");
					accessoryJson.append("referid:\"").append(referid).append("\",");
					// Of all the fields, only the memo is passed through special-word processing
					// and string2Json, because it is the only free text.
					accessoryJson.append("refermemo:\"").append(CommonUtils.string2Json(CoordinatorProxy.processSpecialWordsInContent(refermemo))).append("\",");
					try{
						String referDateStr = CommonUtils.format(referdate, "yyyy-MM-dd HH:mm:ss");
						accessoryJson.append("referdate:\"").append(referDateStr).append("\",");
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						String refername = CoordinatorProxy.getCurrentUserName(referid);
						accessoryJson.append("refername:\"").append(refername).append("\"");
					}catch(Exception e){
						e.printStackTrace();
					}
					accessoryJson.append("}");
					accessoryJsonStrArray.add(accessoryJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String accessorys = StringUtils.join(accessoryJsonStrArray, ",");
			coordinatorAccessoryListBeanListStr.append(accessorys);
		}
		coordinatorAccessoryListBeanListStr.append("]}");
		return coordinatorAccessoryListBeanListStr;
	}

	public ActionForward getCoordinatorAccessoryListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String coordinationid = request.getParameter("coordinationid");
		String stepid = request.getParameter("stepid");
		List<CoordinatorAccessory> coordinatorAccessoryList = new ArrayList<CoordinatorAccessory>();
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			// References are selected by both coordination id and step id, so each step lists only
			// its own files.
			coordinatorAccessoryList = coordinatorProxy.getCoordinatorAccessoryList(coordinationid, stepid);
			if (coordinatorAccessoryList != null) {
				StringBuffer coordinatorAccessoryListBeanStr = CoordinatorAccessoryListToBeanListOnManagerPage(coordinatorAccessoryList);
				ResponseUtil.write(response, coordinatorAccessoryListBeanStr.toString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * Builds {answers:[...]} in the same format as the reference list. A null parent id is written
	 * as the text null inside quotes, because StringBuffer.append writes "null" for a null String.
	 */
	private StringBuffer CoordinatorAnswerListToBeanListOnManagerPage(List<CoordinatorAnswer> coordinatorAnswerList) throws Exception {
		StringBuffer coordinatorAnswerListBeanListStr = new StringBuffer("{answers:[");
		if (coordinatorAnswerList != null && coordinatorAnswerList.size() > 0) {
			int size = coordinatorAnswerList.size();
			List<String> answerJsonStrArray = new ArrayList<String>();
			StringBuffer answerJson = new StringBuffer();
			for (int i = 0; i < size; i++) {
				try {
					CoordinatorAnswer coordinatorAnswer = coordinatorAnswerList.get(i);
					String fid = coordinatorAnswer.getFid();
					String coordinationid = coordinatorAnswer.getCoordinationid();
					String stepid = coordinatorAnswer.getStepid();
					String answerparentid = coordinatorAnswer.getAnswerparentid();
					String answeruser = coordinatorAnswer.getAnsweruser();
					String answermemo = coordinatorAnswer.getAnswermemo();
					Date answerdate = coordinatorAnswer.getAnswerdate();
					answerJson.setLength(0);
					answerJson.append("{fid:\"").append(fid).append("\",");
					answerJson.append("coordinationid:\"").append(coordinationid).append("\",");
					answerJson.append("stepid:\"").append(stepid).append("\",");
					answerJson.append("answerparentid:\"").append(answerparentid).append("\",");
					answerJson.append("answeruser:\"").append(answeruser).append("\",");
					// The reply text is the only value escaped with string2Json, after
					// special-word processing; ids and the user id go in as they are.
					answerJson.append("answermemo:\"").append(CommonUtils.string2Json(CoordinatorProxy.processSpecialWordsInContent(answermemo))).append("\",");
					try{
						String answerDateStr = CommonUtils.format(answerdate ,"yyyy-MM-dd HH:mm:ss" );
						answerJson.append("answerdate:\"").append(answerDateStr).append("\",");
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						// The author's display name is added in its own try, so a lookup failure
						// drops only answerusername and keeps the row.
						String answerusername = CoordinatorProxy.getCurrentUserName(answeruser);
						answerJson.append("answerusername:\"").append(answerusername).append("\"");
					}catch(Exception e){
						e.printStackTrace();
					}
					answerJson.append("}");
					answerJsonStrArray.add(answerJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String accessorys = StringUtils.join(answerJsonStrArray, ",");
			coordinatorAnswerListBeanListStr.append(accessorys);
		}
		coordinatorAnswerListBeanListStr.append("]}");
		return coordinatorAnswerListBeanListStr;
	}

	public ActionForward getCoordinatorAnswerListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String coordinationid = request.getParameter("coordinationid");
		String stepid = request.getParameter("stepid");
		List<CoordinatorAnswer> coordinatorAnswerList = new ArrayList<CoordinatorAnswer>();
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		try {
			// Replies are selected per coordination item and step. A null list writes nothing, and
			// an empty list writes {answers:[]}.
			coordinatorAnswerList = coordinatorProxy.getCoordinatorAnswerList(coordinationid, stepid);
			if (coordinatorAnswerList != null) {
				StringBuffer coordinatorAnswerListBeanStr = CoordinatorAnswerListToBeanListOnManagerPage(coordinatorAnswerList);
				ResponseUtil.write(response, coordinatorAnswerListBeanStr.toString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Unlike getCoordinatorAccessoryListOnManagerPage, this lists the uploaded attachments stored
	 * against the step id through UploadProxy. It then adds who attached each file from the
	 * coordination reference records.
	 */
	public ActionForward getCoordinatorAccessoryList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String coordinationid = request.getParameter("coordinationid");
		String stepid = request.getParameter("stepid");
		List<AccessoryBase> coordinatorAnswerList = new ArrayList<AccessoryBase>();
		UploadProxy ud = new UploadProxy();
		try {
			// Attachments are fetched by step id alone. coordinationid is only used afterwards, to
			// find the matching reference record.
			coordinatorAnswerList = ud.getAccessorys(stepid);
			if (coordinatorAnswerList != null) {
				StringBuffer coordinatorAnswerListBeanStr = CoordinatorAccessoryListToBean(coordinatorAnswerList,coordinationid);
				ResponseUtil.write(response, coordinatorAnswerListBeanStr.toString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	/**
	 * For each uploaded attachment, looks up the reference record with filetype "10", using the
	 * attachment's relateId as step id and its fid as file id. When no record exists, referid
	 * stays the empty string.
	 */
	private StringBuffer CoordinatorAccessoryListToBean(List<AccessoryBase> coordinatorAccessoryList,String coordinationid) throws Exception {
		StringBuffer coordinatorAccessoryListBeanListStr = new StringBuffer("{accessorys:[");
		if (coordinatorAccessoryList != null && coordinatorAccessoryList.size() > 0) {
			int size = coordinatorAccessoryList.size();
			List<String> accessoryJsonStrArray = new ArrayList<String>();
			StringBuffer accessoryJson = new StringBuffer();
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			for (int i = 0; i < size; i++) {
				try {
					AccessoryBase coordinatorAccessory = coordinatorAccessoryList.get(i);
					String fid = coordinatorAccessory.getFid();
					String stepid = coordinatorAccessory.getRelateId();
					String loginName = coordinatorAccessory.getLogicName();
					String suffix = coordinatorAccessory.getSuffix();
					String fsize = coordinatorAccessory.getFsize();
					String referid = "";
					CoordinatorAccessory ca = coordinatorProxy.getCoordinatorAccessoryFile(coordinationid,stepid,"10",fid);
					if(ca != null){
						referid = ca.getReferid();
					}
					accessoryJson.setLength(0);
					accessoryJson.append("{fid:\"").append(fid).append("\",");
					accessoryJson.append("fsize:\"").append(fsize).append("\",");
					accessoryJson.append("suffix:\"").append(suffix).append("\",");
					accessoryJson.append("stepid:\"").append(stepid).append("\",");
					accessoryJson.append("referid:\"").append(referid).append("\",");
					// The key is written as loginName, and its value comes from getLogicName.
					accessoryJson.append("loginName:\"").append(loginName).append("\"");
					accessoryJson.append("}");
					accessoryJsonStrArray.add(accessoryJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String accessorys = StringUtils.join(accessoryJsonStrArray, ",");
			coordinatorAccessoryListBeanListStr.append(accessorys);
		}
		coordinatorAccessoryListBeanListStr.append("]}");
		return coordinatorAccessoryListBeanListStr;
	}
	/**
	 * 保存步骤的顺序
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCoordinatorStepOrder(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			String coordinationid = request.getParameter("coordinationid");
			String stepids = request.getParameter("stepids");
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			// stepids is handed to the proxy as the raw request string. Parsing it and storing the
			// order happen in CoordinatorProxy.saveCoordinatorStepOrder.
			coordinatorProxy.saveCoordinatorStepOrder(coordinationid, stepids);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		return mapping.findForward(null);
	}
	/**
	 * Paging is done in memory here: all rules matching the name are fetched, and Sort.subList is
	 * applied with startRow and 10. The sort settings are only echoed in the response and are
	 * never passed to the rule query.
	 */
	public ActionForward getRuleBaseListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		RuleProxy ruleProxy = new RuleProxy();
		//单据名称
		String fname = request.getParameter("rule_fname");
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("createdate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			// Page "2" gives startRow 10, which is the start index given to Sort.subList below.
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<RuleBase> list = new ArrayList<RuleBase>();
		//返回数量
		int ruleCount=0;
		try {
			list = ruleProxy.getRuleByNameOrTypeId(fname, null);
			list=Sort.subList(list, startRow, 10);
			// The count is queried separately with the same name filter, so the total reflects
			// every matching rule, not just the current page.
			ruleCount=ruleProxy.getRuleCountByName(fname, null);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper ruleBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","createDate","ruleDate"});
		try {
			for(RuleBase ruleBase:list){
				Bean ruleBaseBean = null;
				
					ruleBaseBean = ruleBaseBeanWrapper.getBean("ruleBase");
					ruleBaseBean.setString("fid", ruleBase.getFid());
					ruleBaseBean.setString("fname", ruleBase.getFname());
					// createDate is filled from the deploy date and ruleDate from the start date,
					// both via Date.toString. A null date throws and the whole list answers with
					// the failure marker.
					ruleBaseBean.setString("createDate", ruleBase.getDeployDate().toString());
					ruleBaseBean.setString("ruleDate", ruleBase.getStartDate().toString());
				
				resultList.add(ruleBaseBean);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,ruleCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("ruleList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("createDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.addFormatValue("ruleDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toRuleShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		RuleProxy ruleProxy = new RuleProxy();
		try {
			RuleBase ruleBase = ruleProxy.getRuleById(fid);
			request.setAttribute("ruleBase",ruleBase);
			OperateLogManager.addOperation(request, "进入制度查看界面", true, 22);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "进入制度查看界面", false, 22);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "ruleshow";
		return mapping.findForward(returnUrl);
	}
	public ActionForward getInMailBaseListReceivedOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		InMailProxy inMailProxy = new InMailProxy();
		//单据名称
		String fname = request.getParameter("inmail_ftitle");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			// Received mail sorts by recieveDate descending by default, and the spelling matches
			// the property name the sort uses.
			sort.setSortName("recieveDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<InMailInVolver> list = new ArrayList<InMailInVolver>();
		//返回数量
		int inMailInVolverCount=0;
		try {
			// Paging and sorting are done by the proxy, with startRow and maxRow passed through.
			// The count call takes the same user, title and flag arguments, so the total matches.
			list = inMailProxy.getInMailInVolverList(userId, null, fname, false, null, null, null , null, sort, startRow, maxRow);
			inMailInVolverCount = inMailProxy.getInMailInVolverCount(userId, null, fname,false, null, null, null , null);
			
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper inMailInVolverBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","recieveDate","userName"});
		try {
			for(InMailInVolver inMailInVolver:list){
				Bean inMailInVolverBean = null;
				// Each row needs a second lookup for the mail itself, because the title lives on
				// the mail and not on the involver. If that lookup or the HrCache user lookup
				// yields null, the chained getter throws and the whole list fails.
				InMailBase inMailBase = inMailProxy.getInMailBaseById(inMailInVolver.getMailId());
				inMailInVolverBean = inMailInVolverBeanWrapper.getBean("inMailInVolver");
				inMailInVolverBean.setString("fid", inMailInVolver.getFid());
				inMailInVolverBean.setString("fname", inMailBase.getFtitle()); 
				inMailInVolverBean.setString("recieveDate", CommonUtils.format(inMailInVolver.getRecieveDate(), "yyyy-MM-dd HH:mm:ss"));
				// userName is the display name of the involver row's user, looked up through
				// HrCache.
				inMailInVolverBean.setString("userName",HrCache.getInstance().getUser(inMailInVolver.getUserId()).getFname());
			
				resultList.add(inMailInVolverBean);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,inMailInVolverCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("inmailList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("recieveDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward getInMailBaseListSendedOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		InMailProxy inMailProxy = new InMailProxy();
		//单据名称
		String fname = request.getParameter("inmail_ftitle");
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("sendDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<InMailOutVolver> list = new ArrayList<InMailOutVolver>();
		//返回数量
		int inMailOutVolverCount=0;
		try {
			// Sent mail always uses the session user, with no fallback to a userId parameter as in
			// the received list. The default order is sendDate descending.
			list = inMailProxy.getInMailOutVolverList(RequestUtil.getUserId(request), fname, false , null, null, null, null, sort, startRow, maxRow);
			inMailOutVolverCount=inMailProxy.getInMailOutVolverCount(RequestUtil.getUserId(request), fname, false ,null, null, null, null);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper inMailInVolverBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","sendDate","userName"});
		try {
			for(InMailOutVolver inMailOutVolver:list){
				Bean inMailOutVolverBean = null;
				// Each sent row also takes its title from the mail record, with the same failure
				// rule as the received list.
				InMailBase inMailBase = inMailProxy.getInMailBaseById(inMailOutVolver.getMailId());
				inMailOutVolverBean = inMailInVolverBeanWrapper.getBean("inMailOutVolver");
				inMailOutVolverBean.setString("fid", inMailOutVolver.getFid());
				inMailOutVolverBean.setString("fname", inMailBase.getFtitle()); 
				inMailOutVolverBean.setString("sendDate", CommonUtils.format(inMailOutVolver.getSendDate(), "yyyy-MM-dd HH:mm:ss"));
				inMailOutVolverBean.setString("userName",HrCache.getInstance().getUser(inMailOutVolver.getUserId()).getFname());
			
				resultList.add(inMailOutVolverBean);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,inMailOutVolverCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("inmailList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("sendDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toInmailInShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid"); 
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat ft=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailInVolver inVolver = inMailProxy.getInMailInVolverById(fid);
			// Opening a received mail marks it read for this user the first time. setHasRead takes
			// a list, so the single involver is wrapped in one. A null involver throws here and
			// the page forwards to error.
			if(inVolver.getHasRead()==false){
				List inVolverList = new ArrayList();
				inVolverList.add(inVolver);
				inMailProxy.setHasRead(inVolverList, true, userId);
			}
			request.setAttribute("inMailInVolver",inVolver);
			// returnUrl changes only after every step succeeds, so any failure above forwards to
			// the "error" view.
			returnUrl = "inmailinshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	public ActionForward toInmailOutShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid"); 		
		HttpSession session=request.getSession();
	    String userId=E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		SimpleDateFormat ft=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			InMailProxy inMailProxy = new InMailProxy();
			// Sent mail is only loaded and shown, and no read state is changed.
			InMailOutVolver outVolver = inMailProxy.getInMailOutVolverById(fid);
			request.setAttribute("inMailOutVolver",outVolver);
			returnUrl = "inmailoutshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	public ActionForward getEbbBaseListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		EbbProxy ebbProxy = new EbbProxy();
		//单据名称
		String fname = request.getParameter("ebb_fname");
		
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("issueDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<EbbBase> list = new ArrayList<EbbBase>();
		//返回数量
		int ebbCount=0;
		try {
			// The proxy gets startRow, the raw request sortName and sortType (not the defaults set
			// on sort) and the name filter. Sort.subList is then applied to the result from index
			// 0 with 10.
			list = ebbProxy.getEbbBaseListByUserIdToCoor(RequestUtil.getUserId(request), startRow, sortName, sortType, fname, null, null, null);
			list=Sort.subList(list, 0, 10);
			// The total comes from a separate count with the same user and name filter.
			ebbCount = ebbProxy.getEbbBaseCountByUserId(RequestUtil.getUserId(request), fname, null, null, null);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper ebbBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","issueDate","issueUnit"});
		try {
			for(EbbBase ebbBase:list){
				Bean ebbBaseBean = null;
				ebbBaseBean = ebbBaseBeanWrapper.getBean("ebbBase");
				ebbBaseBean.setString("fid", ebbBase.getFid());
				ebbBaseBean.setString("fname", ebbBase.getFname());
				ebbBaseBean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(), "yyyy-MM-dd HH:mm:ss")); 
				// The issuing unit id is resolved to the unit's display name through
				// HrCache.getUnit. An id missing from the cache makes the chained getFname throw
				// and fails the whole list.
				ebbBaseBean.setString("issueUnit",HrCache.getInstance().getUnit(ebbBase.getIssueUnit()).getFname());
				resultList.add(ebbBaseBean);
				
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,ebbCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("ebbList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("issueDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toEbbShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		String userId = RequestUtil.getUserId(request);
		try {
			EbbProxy ebbProxy = new EbbProxy();
			EbbBase ebbBase = ebbProxy.getEbbById(fid);
			// Except for the user "admin" (compared ignoring case), viewing stamps this user's
			// receiver row as read with the current time. If no receiver row is found, setHasRead
			// throws and the page forwards to error.
			if(!StringUtils.equalsIgnoreCase(userId, "admin")){
				EbbReciever ebbReciever = ebbProxy.getEbbReciever(userId, ebbBase.getFid());
				ebbReciever.setHasRead(true);
				ebbReciever.setReadDate(new Date());
				ebbProxy.updateObject(ebbReciever);
			}
			SimpleDateFormat ft=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//设置文章信息
			request.setAttribute("ebbBase",ebbBase);
			//设置文章附件
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are loaded only for bulletins flagged as having them. Otherwise an empty
			// list is still set, so the view always gets attachList.
			if(ebbBase.getHasAccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("attachList",attachList);
			returnUrl = "ebbshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	public ActionForward getNewsBaseListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		NewsProxy newsProxy = new NewsProxy();
		//单据名称
		String fname = request.getParameter("new_fname");
		
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("issueDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<NewBase> list = new ArrayList<NewBase>();
		//返回数量
		int newsCount=0;
		try {
			// Unlike the bulletin list, the effective sort, defaults included, is passed to the
			// proxy together with startRow. Sort.subList from index 0 then limits the rows used.
			list = newsProxy.getNewList(RequestUtil.getUserId(request), startRow, sort.getSortName(), sort.getSortType(), fname, null, null, null, null, null);
			list=Sort.subList(list, 0, 10);
			newsCount=newsProxy.getNewListCount(RequestUtil.getUserId(request), fname, null, null, null, null, null);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper newBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","issueDate","issueUnit","issueUser"});
		
		try {
			for(NewBase newBase:list){
				Bean newBaseBean = null;
				newBaseBean = newBaseBeanWrapper.getBean("newBase");
				newBaseBean.setString("fid", newBase.getFid());
				newBaseBean.setString("fname", newBase.getFname());
				newBaseBean.setString("issueDate", CommonUtils.format(newBase.getIssueDate(), "yyyy-MM-dd HH:mm:ss")); 
				// issueUnit is shown as stored, while issueUser is resolved to a display name
				// through HrCache.
				newBaseBean.setString("issueUnit",newBase.getIssueUnit());
				newBaseBean.setString("issueUser", HrCache.getInstance().getUser(newBase.getIssueUser()).getFname());
				resultList.add(newBaseBean);
				
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,newsCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("newList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("issueDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toNewsShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		try {
			NewsProxy newProxy = new NewsProxy();
			// The view is reached only when the lookup succeeds. Any exception forwards to error.
			NewBase newBase = newProxy.getNewBaseById(fid);
			request.setAttribute("newBase",newBase);
			returnUrl = "newsshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	public ActionForward getMeetListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		MeetProxy meetProxy = new MeetProxy();
		//单据名称
		String fname = request.getParameter("meet_fname");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("startDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<MeetBase> list = new ArrayList<MeetBase>();
		Map<String,MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
		//返回数量
		int meetCount=0;
		try {
			// Every matching meeting for the user is loaded, and the total is taken from the full
			// list before Sort.subList cuts out the page from startRow. The sort settings are not
			// passed to this query.
			list = meetProxy.getAllMeetBase(userId, fname,null,null);
			meetCount = list.size();
			list=Sort.subList(list, startRow, 10);
			// Rooms are loaded once into a map keyed by fid, so each row's room name is a map
			// lookup rather than a query per meeting.
			for(MeetRoomBase meetRoomBase: meetProxy.getAllMeetRoomBase(false)){
				roomMap.put(meetRoomBase.getFid(), meetRoomBase);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper meetBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","startDate","masterName","roomName"});
		try {
			for(MeetBase meetBase:list){
				Bean meetBaseBean = null;
				meetBaseBean = meetBaseBeanWrapper.getBean("meetBase");
				meetBaseBean.setString("fid", meetBase.getFid());
				meetBaseBean.setString("fname", meetBase.getFname());
				meetBaseBean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss")); 
				// A meeting whose roomId is missing from the map makes get return null, and
				// getFname then throws and fails the whole list.
				meetBaseBean.setString("roomName",roomMap.get(meetBase.getRoomId()).getFname());
				meetBaseBean.setString("masterName",HrCache.getInstance().getUser(meetBase.getMasterId()).getFname());
				resultList.add(meetBaseBean);
				
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,meetCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("meetList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("startDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toMeetShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String meetId = request.getParameter("fid");
		
		MeetBase meetBase=new MeetBase();
		MeetProxy proxy=new MeetProxy();
		MeetSendUsers meetSendUser=null;
		MeetReportBase meetReportBase= new MeetReportBase();
		String userId=RequestUtil.getUserId(request);
		FileSelectProxy fsProxy = new FileSelectProxy();
		UploadProxy uploadProxy = new UploadProxy();
		try {
			// All three lookups run before any check, so the meeting, this user's recipient row
			// and the report are fetched up front.
			meetBase=proxy.getMeetBaseById(meetId);
			meetSendUser=proxy.getMyMeetSendUsers(meetId, userId);
			meetReportBase=proxy.getReportByMeetId(meetId);
			// 当前用户首次打开会议通知时记录打开状态
			if(meetSendUser!=null && !meetSendUser.getIsOpen()){
				meetSendUser.setIsOpen(true);
				meetSendUser.setOpenDate(new Date());
				proxy.updateMeetSendUser(meetSendUser);
			}
			if(meetBase!=null){
				MeetRoomBase roomBase=proxy.getMeetRoomBase(meetBase.getRoomId());
				HrUser masterUser=HrCache.getInstance().getUser(meetBase.getMasterId());
				// Participant ids are turned into a comma list of display names for the view.
				String userNames=getMeetUsers(meetBase.getUserIds());
				request.setAttribute("meetDay", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd"));
				// getMeetBaseInfo fills meetBase in place with its linked files, recipients and
				// attachments before it is put on the request.
				getMeetBaseInfo(meetBase,proxy,fsProxy,uploadProxy);
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				if (masterUser != null) {
				   request.setAttribute("masterName", masterUser.getFname());
				}
				request.setAttribute("userNames", userNames);
				if(meetBase.isHasOtherFile()){
					List<FileBase> fileBases = fsProxy.getFileBases(meetBase.getFid());
					// Of the three lists returned by getFilesInfo, only the names at index 1 are
					// exposed to the view.
					String[] fileinfos = getFilesInfo(fileBases);
					request.setAttribute("meetfileNames", fileinfos[1]);
				} 

			}
			if(meetReportBase!=null){
				// setMeetReportBaseInfo must run before getReportTasks, because getReportTasks
				// iterates the task list that it sets on the report, and isHasFile below reads the
				// file set it fills.
				setMeetReportBaseInfo(meetBase,proxy,uploadProxy,meetReportBase,fsProxy);
				getReportTasks(meetReportBase,request);
				request.setAttribute("meetReportBase", meetReportBase);
				if(meetReportBase.isHasFile()){
					String[] fileinfos = getFilesInfo(meetReportBase.getFileSet());
					request.setAttribute("reportfileNames", fileinfos[1]);
				}
			}
			// returnUrl changes only after every step succeeds. Any failure, including a missing
			// meeting in the report branch, forwards to error.
			returnUrl = "meetshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	/**
	 * 设置会议汇报主要信息
	 * @param meetBase
	 * @param proxy
	 * @param uploadProxy
	 * @param meetReportBase
	 * @param fsProxy
	 * @throws Exception 
	 */
	private void setMeetReportBaseInfo(MeetBase meetBase, MeetProxy proxy,
			UploadProxy uploadProxy, MeetReportBase meetReportBase,FileSelectProxy fsProxy) throws Exception {
		// Loads the report's linked files, its recipients for this report and meeting (third
		// filter null), its tasks and its attachments, and stores all four on the report object.
		// Unlike getMeetBaseInfo, it sets them even when a lookup returns null.
		List<FileBase> fileBases = fsProxy.getFileBases(meetReportBase.getFid());
		List<MeetReportSendUsers> meetReportsendUsers = proxy.getMeetReportSendUsers(meetReportBase.getFid(),meetBase.getFid(),null);
		List<MeetReportTask> reportTasks = proxy.getMeetReportTasks(meetReportBase.getFid());
		
		List<AccessoryBase> accessoryBase = uploadProxy.getAccessorys(meetReportBase.getFid());
		meetReportBase.setFileSet(fileBases);
		meetReportBase.setMeetAccessorySet(accessoryBase);
		meetReportBase.setMeetTasks(reportTasks);
		meetReportBase.setMeetReportsendUsers(meetReportsendUsers);
	}
	/**
	 * 获取会议相关信息
	 * @param meetBase
	 * @param proxy
	 * @param fsProxy
	 * @param uploadProxy
	 * @throws Exception
	 */
	private void getMeetBaseInfo(MeetBase meetBase,
			MeetProxy proxy,FileSelectProxy fsProxy,
			UploadProxy uploadProxy) throws Exception {
		// Each collection is set only when non-null, so a null result leaves the meeting's
		// existing value untouched.
		List<FileBase> fileBases = fsProxy.getFileBases(meetBase.getFid());
		List<MeetSendUsers> meetSendUsers = proxy.getMeetSendUsersByMeetId(meetBase.getFid());
		List<AccessoryBase> meetAccessorySet = uploadProxy.getAccessorys(meetBase.getFid());
		if(fileBases!=null){
			meetBase.setFileSet(fileBases);
		}
		if(meetSendUsers!=null){
			meetBase.setMeetsendUsers(meetSendUsers);
		}
		if(meetAccessorySet!=null) {
			meetBase.setMeetAccessorySet(meetAccessorySet);
		}
	}

	/**
	 * Resolves comma-separated user ids to display names and keeps their positions: "a,,b" yields
	 * "NameA,,NameB", because a blank id adds nothing but its separator is still written.
	 * String.split drops trailing empty strings, so "a,b," gives two names, and a null userIds
	 * throws.
	 */
	private String getMeetUsers(String userIds) throws Exception {
			String[] users = userIds.split(",");
			StringBuffer sb = new StringBuffer("");
			for(int i=0;i<users.length;i++){
			  if(StringUtils.isNotBlank(users[i])) {
				sb.append(HrCache.getInstance().getUser(users[i]).getFname());
			  }
			  if(i<(users.length-1)) {
				  sb.append(",");
			  }
			}

		return sb.toString();
	}

	/**
	 * 获取关联文件信息
	 * 
	 * @param set
	 * @throws Exception
	 */
	private String[] getFilesInfo(List<FileBase> set)
			throws Exception {
			// Returns three parallel comma lists in the order ids, names, types. Two files give
			// ids "f1,f2". An empty list gives three empty strings, and a null list throws.
			String[] infos = { "", "", "" };
			StringBuffer ids = new StringBuffer("");
			StringBuffer names = new StringBuffer("");
			StringBuffer types = new StringBuffer("");
			int i = 0;
			
			for (FileBase fileBase : set) {
				ids.append(fileBase.getFileId());
				names.append(fileBase.getFileName());
				types.append(fileBase.getFileType());

				// The counter decides whether a separator follows, so no trailing comma is written
				// after the last file.
				if (i < (set.size() - 1)) {
					ids.append(",");
					names.append(",");
					types.append(",");
				}
				i++;
			}
			infos[0] = ids.toString();
			infos[1] = names.toString();
			infos[2] = types.toString();
			return infos;
		}

    /**
	 * 获取汇报工作任务信息。
	 * 
	 * @param meetReportBase
	 * @param request
	 * @throws Exception
	 */
	private void getReportTasks(MeetReportBase meetReportBase,
			HttpServletRequest request) throws Exception {
		// Turns each report task into a bean entity with dates as yyyy-MM-dd and the owner's name
		// set only when an owner id is present. The memo is kept both as stored (fmemo) and as
		// changed by reverseOperationChar (memo).
		List taskList = new ArrayList();
		
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{
				"fid", "fname", "startDate", "endDate",
				"taskUserId","taskUserName", "memo" ,"findex","fmemo"});
		Bean bean = null;
		
		
		// getMeetTasks must already be filled by setMeetReportBaseInfo, because it is read
		// directly here.
		for (MeetReportTask meetReportTask : meetReportBase.getMeetTasks()) {
			String userId = meetReportTask.getTaskUserId();
				bean = beanWrapper.getBean("taskbean");
				bean.setString("fid", meetReportTask.getFid());
				bean.setString("fname", meetReportTask.getFname());
				bean.setString("startDate", CommonUtils.format(meetReportTask.getStartDate(), "yyyy-MM-dd"));
				bean.setString("endDate", CommonUtils.format(meetReportTask.getEndDate(), "yyyy-MM-dd"));
				bean.setString("taskUserId", meetReportTask.getTaskUserId());
				if (StringUtils.isNotBlank(userId)) {
					bean.setString("taskUserName",HrCache.getInstance().getUser(userId).getFname());
				}
				bean.setString("memo", CommonUtils.reverseOperationChar(meetReportTask.getMemo()));
				bean.setString("fmemo", meetReportTask.getMemo());
				// findex is stored as a string so the list can be ordered on it with Sort.sort
				// before it is set as tasklist.
				bean.setString("findex", String.valueOf(meetReportTask.getFindex()));
				taskList.add(bean.getEntity());
		}
		request.setAttribute("tasklist",
				Sort.sort(taskList, "findex"));
	}
	public ActionForward getKnowledgeListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		KnowledgeProxy knowledgeProxy = new KnowledgeProxy();
		//单据名称
		String fname = request.getParameter("article_fname");
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("deployDate");
			sort.setSortType("desc");
			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<ArticleBase> list = new ArrayList<ArticleBase>();
		//返回数量
		int articleCount=0;
		try {
			// Paging and sorting are done by the proxy, and the list only holds articles visible
			// under the user's permissions. The total comes from a separate permission-filtered
			// count that also takes fname.
			list = knowledgeProxy.getArticleByUserPower(userId, null, fname, startRow, maxRow, sort);
			articleCount=knowledgeProxy.filterArticleCountByUserPower(userId, null, null, fname);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		
		BeanWrapper articleBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","fname","deployDate","memo"});
		// browsecount is added separately as an integer property so it can be set with setInteger,
		// while every other column is a string.
		articleBaseBeanWrapper.addIntegerProperty("browsecount");
		try {
			for(ArticleBase articleBase:list){
				Bean articleBaseBean = null;
				articleBaseBean = articleBaseBeanWrapper.getBean("articleBase");
				articleBaseBean.setString("fid", articleBase.getFid());
				articleBaseBean.setString("fname", articleBase.getFname());
				articleBaseBean.setString("deployDate", CommonUtils.format(articleBase.getDeployDate(), "yyyy-MM-dd HH:mm:ss")); 
				articleBaseBean.setString("memo",articleBase.getMemo());
				articleBaseBean.setInteger("browsecount",articleBase.getBrowsecount());
				resultList.add(articleBaseBean);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,articleCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("knowledgeList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("deployDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toKnowledgeShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String articleId = request.getParameter("fid");
		KnowledgeProxy proxy = new KnowledgeProxy();
		try {
			ArticleBase article = null;
			// A null article makes getFid throw and the page forwards to error.
			article = proxy.getArticleById(articleId);
			//设置文章附件
			List<AccessoryBase> accessoryList = proxy.getAccessoryBaseList(article.getFid());
			// The attachment list becomes a HashSet before it is set on the article, so entries
			// equal under equals appear only once.
			Set<AccessoryBase> accessorySet = new HashSet<AccessoryBase>(accessoryList);
			article.setAccessorySet(accessorySet);
			//更新某人阅读文章
			proxy.setHasRead(article,RequestUtil.getUserId(request));
			//文章目录
			article.setCatalogList(proxy.getCatalogByArticle(article.getFid()));
			//设置文章评分
			ArticleScore score = proxy.getArticleScore(articleId,RequestUtil.getUserId(request));
			// getArticleScoreList is called with 0 and 5 for the scores shown. The full total
			// comes separately from getArticleScoreListCount as scoreCount.
			List list = proxy.getArticleScoreList(articleId, 0, 5);
			int scoreCount = proxy.getArticleScoreListCount(articleId);
			//评分列表
		    request.setAttribute("scoreList",list);
			request.setAttribute("currScore",score);
			request.setAttribute("article",article);
			request.setAttribute("scoreCount",scoreCount);
			returnUrl = "knowledgeshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	public ActionForward getWeekplanListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		WeekPlanProxy weekPlanProxy = new WeekPlanProxy();
		@SuppressWarnings("unused")
		String fname = request.getParameter("week_fname");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
		sort.setSortName("startDate");
		sort.setSortType("desc");			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<WeekPlanBase> list = new ArrayList<WeekPlanBase>();
		//返回数量
		int myWeekPlanCount=0;
		try {
			// All of the user's plans in the date range are loaded. The total is the full list
			// size, taken before Sort.subList cuts out the page from startRow.
			list = weekPlanProxy.searchPassWeekPlanBase(userId, startDate, endDate);
			myWeekPlanCount = list.size();
			list=Sort.subList(list, startRow, 10);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List<Bean> resultList = new ArrayList<Bean>();
		BeanWrapper weekPlanBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","startDate","endDate","status","fname"});
		String status = "";
		try {
			WeekPlanProxy wp = new WeekPlanProxy();
			for(WeekPlanBase weekPlanBase:list){
				Bean weekPlanBaseBean = null;
				
				// Each row's fname is built from the plan's items as numbered HTML lines, with
				// each item's text cut to its first 20 characters. A 25-character item becomes
				// "1、" plus its first 20 characters plus "<br/>".
				List<WeekPlanList> wprs = wp.searchMyWeekPlanList(weekPlanBase.getFid());
				StringBuffer sf = new StringBuffer();
				int i = 0;
				for (WeekPlanList rs : wprs) {
					String c = rs.getWorkContent().length() > 20 ? rs.getWorkContent().substring(0, 20) : rs.getWorkContent();
					sf.append((++i) + "、" + c + "<br/>");
				}
				
				weekPlanBaseBean = weekPlanBaseBeanWrapper.getBean("weekPlanBase");
				weekPlanBaseBean.setString("fid", weekPlanBase.getFid());
				// The status text comes from judgeWeekPlanFtype. The variable outside the loop is
				// reassigned for every row.
				status = judgeWeekPlanFtype(weekPlanBase.getFtype());
				weekPlanBaseBean.setString("status",status);
				weekPlanBaseBean.setString("fname", sf.toString());
				weekPlanBaseBean.setString("startDate", CommonUtils.format(weekPlanBase.getStartDate(), "yyyy-MM-dd HH:mm:ss")); 
				weekPlanBaseBean.setString("endDate", CommonUtils.format(weekPlanBase.getEndDate(), "yyyy-MM-dd HH:mm:ss")); 
				resultList.add(weekPlanBaseBean);
				
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request,myWeekPlanCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("weekplanList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("startDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.addFormatValue("endDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Maps plan state codes 0 to 5 to fixed status texts, and any other code gives the empty
	 * string. A null ftype is unboxed by the switch and throws NullPointerException, which the
	 * caller's catch turns into a failure response.
	 */
	private String judgeWeekPlanFtype(Integer ftype) {
		String status = "";
		switch(ftype){
		case 0:
			status = "计划被退回";
			break;
		case 1:
			status = "计划未提交";
			break;
		case 2:
			status = "计划未确认";
			break;
		case 3: 
			status = "计划执行中";
			break;
		case 4: 
			status = "汇报未批复";
			break;
		case 5:
			status = "计划已结束";
			break;
		default:
		}
		return status;
	}
	public ActionForward getWorkPlanAllListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String planType = request.getParameter("planType");
		String planTitle = request.getParameter("planTitle");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String overStartDate = request.getParameter("overStartDate");
		String overEndDate= request.getParameter("overEndDate");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		// rowCount sets the page size, 10 by default, and is used both for startRow and as the
		// query limit. Page "2" with rowCount "25" gives startRow 25.
		String rowCount = request.getParameter("rowCount");
		if(StringUtils.isBlank(rowCount)){
			rowCount = "10";
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
		sort.setSortName("startDate");
		sort.setSortType("desc");			
		}
		int startRow = 0;
		int maxRow = Integer.parseInt(rowCount);

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<PlanBase> list = new ArrayList<PlanBase>();
		List<Bean> resultList = new ArrayList<Bean>();
		//返回数量
		int planCount=0;
		try {
			PlanProxy planProxy = new PlanProxy();
			PlanTypeProxy planTypeProxy =  new PlanTypeProxy();
			PlanBase planBase = new PlanBase();
			planBase.setPlanTitle(planTitle);
			planBase.setPlanType(planType);
			// Date-only bounds are widened to whole days: lower bounds get 00:00:00 and upper
			// bounds 23:59:59. startDate and endDate bound the plan start, while overStartDate and
			// overEndDate bound the plan end.
			if(StringUtils.isNotBlank(startDate)){
				planBase.setStartDate(CommonUtils.string2Date(startDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss"));
			}
			if(StringUtils.isNotBlank(endDate)){
				planBase.setToStartDate(CommonUtils.string2Date(endDate+" 23:59:59", "yyyy-MM-dd HH:mm:ss"));
			}
			if(StringUtils.isNotBlank(overStartDate)){
				planBase.setEndDate(CommonUtils.string2Date(overStartDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss"));
			}
			if(StringUtils.isNotBlank(overEndDate)){
				planBase.setToEndDate(CommonUtils.string2Date(overEndDate+" 23:59:59", "yyyy-MM-dd HH:mm:ss"));
			}
			// "search" selects the proxy's query mode. The count below uses the same plan filter,
			// user and mode, so the total matches the rows.
			list = planProxy.getPlanList(planBase,userId,"search",startRow,Integer.valueOf(rowCount));
			Map<String,String> typeNameMap = planTypeProxy.getPlanTypeMap();
			planCount = planProxy.getPlansCount(planBase, userId, "search");
			BeanWrapper planBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","startDate","endDate","status","fname","planType"});
			for(PlanBase pb : list){
				Bean planBean = planBaseBeanWrapper.getBean("planBase");
				planBean.setString("fid", pb.getFid());
				// Plan type ids are mapped to names through the type map. An id with no entry
				// gives a null planType.
				String planTypeName = typeNameMap.get(pb.getPlanType());
				planBean.setString("planType",planTypeName);
				planBean.setString("fname", pb.getPlanTitle());
				planBean.setString("startDate", CommonUtils.format(pb.getStartDate(), "yyyy-MM-dd")); 
				planBean.setString("endDate", CommonUtils.format(pb.getEndDate(), "yyyy-MM-dd")); 
				resultList.add(planBean);
			}
		}catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request,planCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("planList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("startDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.addFormatValue("endDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	public ActionForward getWorkTaskListOnManagerPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		@SuppressWarnings("unused")
		String workTask = request.getParameter("workTask");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		@SuppressWarnings("unused")
		String overStartDate = request.getParameter("overStartDate");
		@SuppressWarnings("unused")
		String overEndDate= request.getParameter("overEndDate");
		String taskType = request.getParameter("taskType");
		String taskNo = request.getParameter("taskNo");
		String taskTitle = request.getParameter("taskTitle");
		String userId = RequestUtil.getUserId(request);
		String sendUser = request.getParameter("sendUser");
		if(StringUtils.isBlank(userId)){
			userId = request.getParameter("userId");
		}
		String rowCount = request.getParameter("rowCount");
		if(StringUtils.isBlank(rowCount)){
			rowCount = "10";
		}
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
		sort.setSortName("startDate");
		sort.setSortType("desc");			
		}
		int startRow = 0;
		int maxRow = 10;

		if (StringUtils.isNotEmpty(page)) {
			startRow = (Integer.parseInt(page) - 1) * maxRow;
		}
		List<TaskBase> taskList = new ArrayList<TaskBase>();
		List<Bean> resultList = new ArrayList<Bean>();
		//返回数量
		int planCount=0;
		try {
		    TaskProxy taskProxy = new TaskProxy();
		    PlanTypeProxy planTypeProxy =  new PlanTypeProxy();
		    TaskBase taskBase = new TaskBase();
		    HrProxy hrProxy = new HrProxy();
		    // Tasks are filtered by the unit ids that HrProxy returns for the user, not by the
		    // user id. sendUser, type, number, title and the start and end dates are added as
		    // filters, and the -1 and 0 arguments are passed as given.
		    String unitId = hrProxy.getUserUnitIds(userId);
		    taskList = taskProxy.getTaskList(sendUser, null, unitId, -1, taskType, taskNo, taskTitle, 0, -1, startDate, endDate, startRow, maxRow);
		    // The count call repeats the list filters without startRow and maxRow, so the total
		    // matches the pageable rows.
		    planCount = taskProxy.getTaskListCount(sendUser, null, unitId, -1, taskType, taskNo, taskTitle, 0, -1, startDate, endDate);
		    Map<String,String> taskTypeMap = taskProxy.getAllTaskTypeList();
			BeanWrapper planBaseBeanWrapper=BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","startDate","endDate","status","fname","planType","taskNo"});
			for(TaskBase tb : taskList){
				Bean planBean = planBaseBeanWrapper.getBean("taskBase");
				planBean.setString("fid", tb.getFid());
				planBean.setString("taskNo", tb.getTaskNo());
				// Task type ids are mapped through getAllTaskTypeList. Rows reuse the plan list's
				// key names, planType and fname among them, and add taskNo.
				String planTypeName = taskTypeMap.get(tb.getTaskType());
				planBean.setString("planType",planTypeName);
				planBean.setString("fname", tb.getTaskTitle());
				planBean.setString("startDate", CommonUtils.format(tb.getStartDate(), "yyyy-MM-dd")); 
				planBean.setString("endDate", CommonUtils.format(tb.getEndDate(), "yyyy-MM-dd")); 
				resultList.add(planBean);
			}
		}catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request,planCount, maxRow, page);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("resultCount", pageInfo.getResultCount());
		TableValue formListValue = new TableValue();
		formListValue.setDatasetName("taskList");
		formListValue.setTableDatas(resultList);
		formListValue.setPageInfos(pageInfo);
		formListValue.setSort(sort);
		JsonResult jsResult = new JsonResult();
		jsResult.addFormatValue("startDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.addFormatValue("endDate", "yyyy-MM-dd HH:mm:ss");
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(formListValue);
		try{
			String data = jsResult.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	public ActionForward toPlanShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Forwards straight to planShow without reading any parameter or loading data.
		String returnUrl = "planShow";
		return mapping.findForward(returnUrl);
	}
	public ActionForward toWeekPlanShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		WeekPlanBase weekPlanBase = new WeekPlanBase();
		WeekPlanProxy weekPlanProxy = new WeekPlanProxy();
		try {
			// Only the id, the date range and the current user are exposed. A missing plan makes
			// getStartDate throw and the page forwards to error.
			weekPlanBase = weekPlanProxy.getWeekPlanBaseById(fid);
			request.setAttribute("planId", fid);
			request.setAttribute("startDate", weekPlanBase.getStartDate());
			request.setAttribute("endDate", weekPlanBase.getEndDate());
			request.setAttribute("userId", RequestUtil.getUserId(request));
			returnUrl = "weekplanshow";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	public ActionForward searchCoordinator(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId( request);
		CoordinatorProxy proxy = new CoordinatorProxy();
		List<CoordinatorBase> coordinatorBaseList = null;
		try {
			Sort sort = new Sort( request);
	        sort.setSortName("createdate");
	        sort.setSortType("desc");
	        // Fetches the user's three newest open, non-deleted items, with an empty name filter,
	        // startRow 0 and maxRow 3. A failure leaves the list null.
	        coordinatorBaseList = proxy.getCoordinatorBaseList(userId, "", "0", null, null, "0", 0, 3, sort);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		List<CoordinatorAnswer> coordinatorAnswerList = new ArrayList<CoordinatorAnswer>(); 
		if(coordinatorBaseList != null) {
			for(CoordinatorBase coordinatorBase : coordinatorBaseList) {
				try {
					// Replies are fetched for each item with the arguments 0 and 2 and collected
					// into one flat list. A failure for one item writes the failure marker and the
					// loop goes on.
					List<CoordinatorAnswer> answerList = proxy.getCoordinatorAnswer(coordinatorBase.getFid(),0,2);
					coordinatorAnswerList.addAll(answerList);
				} catch (Exception e) {
					ResponseUtil.writeFailed(response);
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		}
		
		TableValue table = new TableValue();
		table.setDatasetName("coordinatorBaseList");
		// Raw entity lists go into the tables here, not Beans. JsonResult formats createdate with
		// Constants.simpleDateFormate[0] and registers "username" as the format for creater and
		// answeruser.
		table.setTableDatas(coordinatorBaseList);

		TableValue answerTable = new TableValue();
		answerTable.setDatasetName("coordinatorAnswerList");
		answerTable.setTableDatas(coordinatorAnswerList);
		
		JsonResult jr = new JsonResult();
		jr.addFormatValue("createdate",Constants.simpleDateFormate[0]);
		jr.addFormatValue("creater","username");
		jr.addFormatValue("answeruser","username");
		
		jr.addTableValue(table);
		jr.addTableValue(answerTable);
		String data = null;
		try {
			data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	
	 /**
	  * Builds workflow rows with name, status text, create date formatted with
	  * Constants.simpleDateFormate[1], creator name and type name. The type is looked up for each
	  * instance and left empty when none is found. Status codes 1 to 6 map to fixed texts, and any
	  * other code leaves workflowStauts unset.
	  */
	 private List<Bean> createSearchWorkflowResult(List<WfInstance> wfInstanceList) throws Exception { 
		  List<Bean> searchWorkflowList = new ArrayList<Bean>();
		  WorkflowProxy proxy = new WorkflowProxy(); 
		  BeanWrapper workflowBeanWrapper =BeanWrapperUtil.buildBeanWrapper( new String[] { "fid",
		 "fname", "workflowStauts", "createDate", "createUser","wfType" }); 
		  for(WfInstance wfInstance: wfInstanceList) {
			  WfType wfType = proxy.getWfTypeByWfId( wfInstance.getFid());
			  String wfTypeName = ""; 
			  if( wfType != null) { 
				  wfTypeName = wfType.getFname(); 
			  } 
			  Bean bean = workflowBeanWrapper.getBean( "wfInstance");
			  bean.setString( "fid", wfInstance.getFid());
			  bean.setString( "fname", wfInstance.getFname()); 
			  bean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(),Constants.simpleDateFormate[1])); 
			  bean.setString("createUser", HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname() ); 
			  bean.setString("wfType",wfTypeName); 
			  switch(wfInstance.getFstatus()) {
			  case 1: bean.setString( "workflowStauts", "审批中"); 
					  break; 
			  case 2: bean.setString("workflowStauts", "流程暂停"); 
					  break; 
			  case 3: bean.setString("workflowStauts", "流程重启"); 
					  break; 
			  case 4: bean.setString( "workflowStauts", "流程停止"); 
					  break; 
			  case 5: bean.setString("workflowStauts", "流程结束"); 
			  		  break; 
			  // Code 6 has no break and falls into the empty default, so the value set here is
			  // kept.
			  case 6: bean.setString("workflowStauts", "退回重发"); 
			  default: 
			  } 
			  searchWorkflowList.add(bean); 
		  } 
		  return searchWorkflowList; 
	  }
	 
	 
	 
	  public ActionForward getTaskWorkflowList(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){ 
		  String userId = RequestUtil.getUserId( request); 
		  String sendUser = request.getParameter( "sendUser");
		  String recieverUser = request.getParameter("recieverUser"); 
		  String fname = request.getParameter( "fname"); 
		  String startDate = request.getParameter( "startDate"); 
		  String endDate = request.getParameter("endDate"); 
		  String rowCount = request.getParameter( "rowCount"); 
		  String page = request.getParameter( "page"); 
		  String sortName = request.getParameter("sortName"); 
		  String sortType = request.getParameter("sortType"); 
		  // rowCount defaults to 10 and is used as the page size for startRow, the query limit and
		  // PaginationInfo.
		  if( StringUtils.isBlank( rowCount)) { 
			  rowCount = "10"; 
		  } 
		  Sort sort = new Sort( request); 
		  // A custom sort is used only when both sortName and sortType are non-blank; otherwise
		  // the order is createDate descending.
		  if( StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			  sort.setSortName( sortName); 
			  sort.setSortType( sortType); 
		  } else { 
			  sort.setSortName( "createDate"); 
			  sort.setSortType("desc"); 
		  } 
		  int startRow = 0; 
		  // Page "2" with rowCount "15" gives startRow 15. A missing page is set to "1" so that
		  // PaginationInfo gets a page value.
		  if( StringUtils.isNotBlank( page)) { 
			  startRow = (Integer.parseInt( page) - 1) * (Integer.parseInt(rowCount));
		  } else { 
			  page = "1"; 
		  } 
		  WorkflowProxy proxy = new WorkflowProxy(); 
		  List<Bean> wfInstanceBeanList = null; 
		  int count = 0; 
		  try { 
			  // The last argument, 0, is passed to both the search and the count, so the total
			  // covers the same rows the page is drawn from.
			  List<WfInstance> wfInstanceList = proxy.searchWorkflow( userId, sendUser, recieverUser, fname, startDate, endDate, startRow, Integer.parseInt(rowCount),sort, 0); 
			  wfInstanceBeanList = createSearchWorkflowResult( wfInstanceList); 
			  count = proxy.searchWorkflowCount(userId, sendUser, recieverUser, fname, startDate, endDate, 0); 
		  } catch(Exception e) { 
			  // A query failure returns without writing anything to the response, unlike most list
			  // handlers, which write the failure marker.
			  e.printStackTrace( LogUtil.getErrorStream(log)); 
			  return null; 
		  } 
		  PaginationInfo pageInfo = new PaginationInfo( request, count, Integer.parseInt(rowCount), page);
		  TableValue table = new TableValue(); 
		  table.setDatasetName( "workflowList"); 
		  table.setSort(sort); 
		  table.setPageInfos(pageInfo); 
		  table.setTableDatas( wfInstanceBeanList); 
		  FormValue formValue = new FormValue(); 
		  formValue.addValue(  "sortName", sort.getSortName()); 
		  formValue.addValue( "sortType", sort.getSortType()); 
		  formValue.addValue( "page", pageInfo.getPageIndex()); 
		  formValue.addValue( "nextPageIndex", pageInfo.getNextPageIndex()); 
		  formValue.addValue( "prevPageIndex", pageInfo.getPrevPageIndex()); 
		  formValue.addValue(  "resultCount", pageInfo.getResultCount());  
		  JsonResult jr = new JsonResult();
		  jr.addTableValue(table); 
		  jr.setFormValue(formValue);
		  String data = null; 
		  try {
			  data = jr.toJsonString(); 
		  } catch(Exception e) { 
			  e.printStackTrace( LogUtil.getErrorStream(log)); 
			  ResponseUtil.writeFailed(response); 
			  return null; 
		  } 
		  // The body is written only after serialization succeeds, so a failed response never
		  // carries partial JSON.
		  ResponseUtil.write(response, data); 
		  return null; 
	  }
	 
}
