/*
 * Serves the bulletin notice pages as a Struts dispatch action: paged notice and draft lists,
 * saving and issuing, reissuing, editing, deleting, stopping, reading a notice, and the per-notice
 * read report. Each public method is invoked by DispatchAction through the request's dispatch
 * parameter. It reads request parameters and the session user and delegates storage to a fresh
 * EbbProxy. It then either forwards to a named view with request attributes, or writes a text or
 * JSON reply and returns without a view. Issuing, reissuing, stopping and deleting also submit a
 * SearchDocInfo to the full-text index: operation 1 or 2 to index and 3 to remove. Issuing also
 * notifies recipients with attentions. Apart from the static logger, no state is shared between
 * calls.
 */
package com.e3.model.ebb;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.EbbReciever;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class EbbAction extends DispatchAction {
	/**
	 * Stack traces are routed through LogUtil.getErrorStream(log), and the full-text index steps
	 * log their inputs at debug level.
	 */
	private static final Log log = LogFactory.getLog(EbbAction.class);

	
	/**  
	 * 我的公告列表
	 */
	public ActionForward toEbbBaseList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Stays "error" until every query in the try has succeeded, so any exception there
		// forwards to the error mapping.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String issueUnitId = StringUtils.trimToEmpty(request.getParameter("___issueUnitId"));
		String issueUnitName = "";
		// The chosen issuing unit is echoed back to the search form by name, looked up in HrCache;
		// this lookup runs before the try, so a failure here is not turned into the error forward.
		if(StringUtils.isNotEmpty(issueUnitId) ){
		    HrUnit issueUnit = HrCache.getInstance().getUnit(issueUnitId);
			issueUnitName = issueUnit.getFname();
		}
		//排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		   
		//初始化开始记录，每页20条
		int startRow = 0;
		// Pages are 1-based with 20 rows each: page "3" gives startRow (3-1)*20 = 40, and a blank
		// page gives 0. The parse runs outside the try, so a non-numeric page propagates out of
		// the method.
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		try {
			EbbProxy ebbProxy = new EbbProxy();
			Sort sort = new Sort(request);
			//初始化sortName、sortType
			if(StringUtils.isNotBlank(sortName)){
				sort.setSortName(sortName);
				sort.setSortType(sortType);
			}else{
				sort.setSortName("issueDate");
	            sort.setSortType("desc");	
			}
			
			// The count and the page query take the same user and filters, so the page totals
			// match the rows that can be shown.
			int resultCount = ebbProxy.getEbbBaseCountByUserId(userId, searchName, issueUnitId, startTime, endTime);
			// The instance is discarded; only what its constructor does with the request remains.
			new PaginationInfo(request, resultCount, page); 
			List ebbBaseList = ebbProxy.getEbbBaseByUserId(userId, startRow, sort.getSortName(), sort.getSortType(), searchName, issueUnitId, startTime, endTime);
			
			// The attribute is set only for a non-empty list, so for no matches the view sees it
			// absent rather than empty.
			if(ebbBaseList != null && ebbBaseList.size() > 0){
				request.setAttribute("ebbBaseList", ebbBaseList);	
			}
			
			//发布单位回显
			request.setAttribute("issueUnitName", issueUnitName);
			request.setAttribute("issueUnitId", issueUnitId);
			
			returnUrl = "toEbbBaseList";
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	
	/**
	 * Runs the same filters, paging, queries and view as toEbbBaseList; the one difference is that
	 * issueUnitName is echoed with a trailing comma, e.g. "Sales,".
	 */
	public ActionForward showMyEbbList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String issueUnitId = StringUtils.trimToEmpty(request.getParameter("___issueUnitId"));
		String issueUnitName = "";
		if(StringUtils.isNotEmpty(issueUnitId) ){
		    HrUnit issueUnit = HrCache.getInstance().getUnit(issueUnitId);
			issueUnitName = issueUnit.getFname() + ",";
		}
		//排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		   
		//初始化开始记录，每页20条
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		try {
			EbbProxy ebbProxy = new EbbProxy();
			Sort sort = new Sort(request);
			//初始化sortName、sortType
			if(StringUtils.isNotBlank(sortName)){
				sort.setSortName(sortName);
				sort.setSortType(sortType);
			}else{
				sort.setSortName("issueDate");
	            sort.setSortType("desc");	
			}
			
			int resultCount = ebbProxy.getEbbBaseCountByUserId(userId, searchName, issueUnitId, startTime, endTime);
			new PaginationInfo(request, resultCount, page); 
			List ebbBaseList = ebbProxy.getEbbBaseByUserId(userId, startRow, sort.getSortName(), sort.getSortType(), searchName, issueUnitId, startTime, endTime);
			
			if(ebbBaseList != null && ebbBaseList.size() > 0){
				request.setAttribute("ebbBaseList", ebbBaseList);	
			}
			
			//发布单位回显
			request.setAttribute("issueUnitName", issueUnitName);
			request.setAttribute("issueUnitId", issueUnitId);
			
			returnUrl = "toEbbBaseList";
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	
	
	/**
	 * 准备发布公告
	 */
	public ActionForward toSaveEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The notice id is minted before the form opens, so every later save from that form,
		// including autoSave, carries this same fid.
		String returnUrl = "toSaveEbb";
		//预先生成公告ID
		String fid = UUID.randomUUID().toString();
		request.setAttribute("fid", fid);
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * 保存或发布公告
	 */
	public ActionForward saveEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// fid is the id handed out by toSaveEbb and is reused for the notice and as the owner id
		// of every recipient row.
		String fid = request.getParameter("fid");
		String fname = request.getParameter("ebbTitle");
		String content = request.getParameter("content");
		String ftype = request.getParameter("ftype");
		String issueUnit = request.getParameter("issueUnitId");
		String inceptUserIds = request.getParameter("inceptUserIds");
		String hasAccessory = request.getParameter("hasAccessory");
		
		String saveType = request.getParameter("saveType");
		// Boolean.valueOf yields true only for "true" in any letter case; a missing parameter
		// gives false.
		Boolean isSendSms = Boolean.valueOf(request.getParameter("isSendSms"));
		String logMessage = "";
		// The label is chosen by saveType ignoring case; an unrecognised saveType leaves it empty,
		// and it is still written to the operation log.
		if(StringUtils.equalsIgnoreCase("save", saveType)){
			logMessage = "保存公告草稿:" + fname;
		}else if(StringUtils.equalsIgnoreCase("autoSave", saveType)){
			logMessage = "自动保存公告草稿:" + fname;
		}else if(StringUtils.equalsIgnoreCase("issue", saveType)){
			logMessage = "发布公告:" + fname;
		}else if(StringUtils.equalsIgnoreCase("reIssue", saveType)){
			logMessage = "重新发布公告:" + fname;
		}else if(StringUtils.equalsIgnoreCase("edit", saveType)){
			logMessage = "编辑公告:" + fname;
		}
		
		// A blank title is replaced by the current time in the pattern below, ending with the
		// auto-save suffix, so drafts always have a name.
		if(StringUtils.isBlank(fname)){
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒_自动保存");
			fname = fmt.format(new Date());
		}
		//从session中获得发布人
		HttpSession session = request.getSession();
		// The issuer always comes from the session user, never from a request parameter.
		String issueUser = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		
		//新建公告实体		
		EbbBase ebbBase = new EbbBase(fid, fname, content, new Integer(ftype), issueUnit, new Boolean(hasAccessory), Boolean.valueOf(false), issueUser, new Date()); 
		EbbProxy ebbProxy = new EbbProxy();
		
		//构建新的公告收件人列表
		List<EbbReciever> ebbRecieverList = new ArrayList<EbbReciever>();
		// Recipient ids arrive comma-separated. StringUtils.split drops empty tokens, so "u1,,u2,"
		// yields two rows. Duplicates are not merged: "u1,u1" yields two. Each row gets a fresh
		// id, a false flag and a null date.
		if(StringUtils.isNotEmpty(inceptUserIds)){
			String[] userIds = StringUtils.split(inceptUserIds,",");
			for(int i=0;i<userIds.length;i++){
				String ebbRecieverUserId = userIds[i];
				String ebbRecieverFid = UUID.randomUUID().toString();
				EbbReciever ebbReciever = new EbbReciever(ebbRecieverFid, fid, ebbRecieverUserId, Boolean.valueOf(false), null);
				ebbRecieverList.add(ebbReciever);
			}
		}
		
		try {
		    log.debug("ebb fid : " + ebbBase.getFid());
			// The notice is saved first. If that fails, the failure is logged and reported and the
			// method returns before the recipient rows are touched.
			ebbProxy.saveEbb(ebbBase, inceptUserIds);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, logMessage, false, 4);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(null);
		}
		
		//删除所有EbbRecievers,从新保存ebbReciever
		ebbProxy.deleteEbbRecieverByEbbId(fid);
		ebbProxy.saveEbbReciever(ebbRecieverList);

		//发布公告修改全文索引
		if(StringUtils.equalsIgnoreCase("issue",saveType) || StringUtils.equalsIgnoreCase("reissue",saveType)){
			log.debug("准备提交全文检索内容：");
			log.debug("ebbId :" + ebbBase.getFid());
			log.debug("ebbName : " + ebbBase.getFname());
			log.debug("ebbAccessory : " + ebbBase.getHasAccessory());
			SearchDocInfo docInfo = null;
			// This check is case-sensitive: only "reIssue" submits operation 2. For example
			// "reissue" or "REISSUE" pass the check above but submit operation 1.
			if(saveType.equals("reIssue"))
				docInfo = new SearchDocInfo("ebb",ebbBase.getFid(),false,2,ebbBase.getFname(),HrCache.getInstance().getUser(ebbBase.getIssueUserId()).getFname(),ebbBase.getIssueDate(),ebbBase.getContent(),inceptUserIds.split(","));
			else
				docInfo = new SearchDocInfo("ebb",ebbBase.getFid(),false,1,ebbBase.getFname(),HrCache.getInstance().getUser(ebbBase.getIssueUserId()).getFname(),ebbBase.getIssueDate(),ebbBase.getContent(),inceptUserIds.split(","));
			// The issuing unit's name is added as an extra "issueunit" field of the indexed
			// document.
			docInfo.addField("issueunit", HrCache.getInstance().getUnit(ebbBase.getIssueUnit()).getFname());
			// An attachment indexing failure is logged, and the document is still submitted.
			if(ebbBase.getHasAccessory()){
				try {
					docInfo.addAccessory(ebbBase.getFid());
				} catch (Exception e) {
					log.error("公告附件保存错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			
			try {
				// Submit failures are only logged; the notice is already saved and the request can
				// still report success.
				docInfo.submit();
			} catch (Exception e) {
				log.error("公告检索建立错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}		
		}
		
		try {
		    //如果是直接发布，则发送内部消息
		    if(StringUtils.equalsIgnoreCase("issue",saveType) || StringUtils.equalsIgnoreCase("reIssue",saveType)){
				AttentionProxy aProxy = new AttentionProxy();
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();
				for(EbbReciever ebbReciever : ebbRecieverList){
					AttentionBase attention = new AttentionBase();
				    attention.setUserid(ebbReciever.getUserId());
				    attention.setContent(ebbBase.getContent());
				    attention.setFid(UUID.randomUUID().toString());
				    // The memo is the content converted from HTML to text and cut to its first 200
				    // characters; shorter text is kept whole.
				    attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(ebbBase.getContent()), 0, 200));
				    attention.setTitle("公告："+ebbBase.getFname());
				    attention.setMessagetype("20");
				    attention.setRelativeId(ebbBase.getFid());
				    attention.setSenddate(ebbBase.getIssueDate());
				    attention.setSenderid(ebbBase.getIssueUserId());
				    attention.setMessagetype("20");
				    attention.setUrl("");
				    // The SMS choice from the request is copied onto every attention.
				    attention.setIsSendSms(isSendSms);
				    attentions.add(attention);
				}
				// All attentions are handed over in one call after the whole list is built.
				aProxy.sendAttention(attentions);	
		    }
		    
			// Success is logged and written only after the notifications. An exception while
			// sending them reports failure, although the notice and recipients are already stored.
			OperateLogManager.addOperation(request, logMessage, true, 4);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, logMessage, false, 4);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// The reply has already been written to the response, so no view name is given.
		return mapping.findForward(null);
	}
	
	
	/**
	 * 公告草稿列表
	 */
	public ActionForward toEbbDraftList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		// Lists the session user's drafts, filtered by name and time only, with no unit filter;
		// paging and default sort follow the same rules as the notice list.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		
		//排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		//记录翻页标记
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			 startRow = (Integer.parseInt(page) - 1) * 20;
		}
		
		List ebbDraftList = null;
		try {
			EbbProxy ebbProxy = new EbbProxy();
			Sort sort = new Sort(request);
			//初始化sortName、sortType
			if(StringUtils.isNotBlank(sortName)){
				sort.setSortName(sortName);
				sort.setSortType(sortType);
			}else{
				sort.setSortName("issueDate");
	            sort.setSortType("desc");	
			}
			
			// The count and the page query share the same filters so PaginationInfo's totals agree
			// with the rows returned.
			int resultCount = ebbProxy.getEbbDraftCount(userId, searchName, startTime, endTime);
			new PaginationInfo(request, resultCount, page);
			
			ebbDraftList = ebbProxy.getEbbDraftList(userId, startRow, sort.getSortName(), sort.getSortType(), searchName, startTime, endTime);
			
			if(ebbDraftList != null && ebbDraftList.size() > 0){
				request.setAttribute("ebbDraftList", ebbDraftList);
			}
			
			returnUrl = "toEbbDraftList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * Reloads the stored notice, restamps its issue date and sets ftype 2, the value issueEbb also
	 * sets, then saves with null in place of the recipient id string. Unlike saveEbb and issueEbb,
	 * it writes no operation log and sends no attentions.
	 */
	public ActionForward reIssueEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			EbbProxy ebbProxy = new EbbProxy();
			EbbBase ebbBase = ebbProxy.getEbbById(fid);
			ebbBase.setIssueDate(new Date());
			ebbBase.setFtype(2);
			ebbProxy.saveEbb(ebbBase, null);
			//发布公告修改全文索引
			log.debug("准备修改公告全文检索内容：");
			log.debug("ebbId :" + ebbBase.getFid());
			log.debug("ebbName : " + ebbBase.getFname());
			log.debug("ebbAccessory : " + ebbBase.getHasAccessory());
			// Reindexes with operation 2. The issuer name comes from HrCache, and the trailing
			// empty anonymous ArrayList passes no recipient ids.
			SearchDocInfo docInfo = new SearchDocInfo("ebb",ebbBase.getFid(),false,2,ebbBase.getFname(),HrCache.getInstance().getUser(ebbBase.getIssueUserId()).getFname(),ebbBase.getIssueDate(),ebbBase.getContent(),new ArrayList<String>() {});
			docInfo.addField("issueunit", HrCache.getInstance().getUnit(ebbBase.getIssueUnit()).getFname());
			if(ebbBase.getHasAccessory()){
				try {
					docInfo.addAccessory(ebbBase.getFid());
				} catch (Exception e) {
					log.error("公告附件保存错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			try {
				docInfo.submit();
			} catch (Exception e) {
				log.error("公告检索修改错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(null);
	}
	/**
	 * 发布草稿状态的公告
	 */
	public ActionForward issueEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Issues a stored draft by id and replies with plain success or failure text rather than a
		// view.
		String fid = request.getParameter("fid");
		EbbBase ebbBase = null;
		try {
			EbbProxy ebbProxy = new EbbProxy();
			ebbBase = ebbProxy.getEbbById(fid);
			// The draft becomes ftype 2 with issue date now. Saving passes null in place of
			// recipient ids, so the stored recipient rows are not rebuilt from this request.
			ebbBase.setFtype(2);
			ebbBase.setIssueDate(new Date());
			ebbProxy.saveEbb(ebbBase, null);
			// Success is logged immediately after the save, before indexing and notification, so a
			// later exception adds a second, failed entry.
			OperateLogManager.addOperation(request, "发布公告:" + ebbBase.getFname(), true, 4);
			 
			//发布公告修改全文索引
			log.debug("准备修改公告全文检索内容：");
			log.debug("ebbId :" + ebbBase.getFid());
			log.debug("ebbName : " + ebbBase.getFname());
			log.debug("ebbAccessory : " + ebbBase.getHasAccessory());
			// Indexed with operation 2, the same as a reissue, and with an empty recipient list.
			SearchDocInfo docInfo = new SearchDocInfo("ebb", ebbBase.getFid(),
					false, 2, ebbBase.getFname(),
					HrCache.getInstance().getUser(ebbBase.getIssueUserId()).getFname(),
					ebbBase.getIssueDate(), ebbBase.getContent(),
					new ArrayList<String>() {
					});
			docInfo.addField("issueunit", HrCache.getInstance().getUnit(
					ebbBase.getIssueUnit()).getFname());
			if (ebbBase.getHasAccessory()) {
				try {
					docInfo.addAccessory(ebbBase.getFid());
				} catch (Exception e) {
					log.error("公告附件保存错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}

			try {
				docInfo.submit();
			} catch (Exception e) {
				log.error("公告检索修改错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}

			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (ebbBase.getHasAccessory()) {
	            UploadProxy ulp = new UploadProxy();
	            attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("attachList", attachList);
			
			StringBuffer userNames = new StringBuffer("");
			StringBuffer userIds = new StringBuffer("");
			List<EbbReciever> ebbRecievers = new ArrayList<EbbReciever>();
			ebbRecievers = ebbProxy.getEbbReciever(fid);
			for(EbbReciever ebbReciever : ebbRecievers){
				userIds.append(ebbReciever.getUserId());
				if(StringUtils.isNotEmpty(userIds.toString())){
					userIds.append(",");
				}
				HrUser user = HrCache.getInstance().getUser(ebbReciever.getUserId());
				userNames.append(user.getFname()+",");
			}
			
			//发送消息
			ebbProxy.sendAttention(ebbBase,fid);
			
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// ebbBase is set only once the load succeeded, so a failed lookup writes the failure
			// reply without an operation log entry.
			if(ebbBase != null){
				OperateLogManager.addOperation(request, "发布公告:" + ebbBase.getFname(), false, 4);
			}
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(null);
	}
	
	
	/**
	 * 公告修改
	 */
	public ActionForward toUpdateEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Loads a notice into the edit or reissue form, pre-filling issuing unit, recipients and
		// attachments.
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		String type = request.getParameter("type");
		try {
			EbbProxy ebbProxy = new EbbProxy();
			EbbBase ebbBase = ebbProxy.getEbbById(fid);
			String issueUnitId ="";
			String issueUnitName = "" ;
			StringBuffer userNames = new StringBuffer("");
			StringBuffer userIds = new StringBuffer("");
			
			// The unit name is echoed with a trailing comma, matching showMyEbbList and
			// toEbbBaseManager.
			if(StringUtils.isNotEmpty(ebbBase.getIssueUnit())){
			    HrUnit issueUnit = HrCache.getInstance().getUnit(ebbBase.getIssueUnit());
				issueUnitId = issueUnit.getFid();
				issueUnitName = issueUnit.getFname() + ",";
			}
			
			List<EbbReciever> ebbRecievers = new ArrayList<EbbReciever>();
			ebbRecievers = ebbProxy.getEbbReciever(fid);
			// A comma follows every id, because the emptiness check is true once an id is
			// appended: recipients u1 and u2 give "u1,u2,". userNames is built the same way from
			// HrCache names.
			for(EbbReciever ebbReciever : ebbRecievers){
				userIds.append(ebbReciever.getUserId());
				if(StringUtils.isNotEmpty(userIds.toString())){
					userIds.append(",");
				}
				HrUser user = HrCache.getInstance().getUser(ebbReciever.getUserId());
				userNames.append(user.getFname()+",");
			}
			
			request.setAttribute("issueUnitName", issueUnitName);
			request.setAttribute("issueUnitId", issueUnitId);
			request.setAttribute("userNames", userNames.toString());
			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are queried only when the notice's flag says it has some; otherwise the
			// view gets an empty list, never null.
			if (ebbBase.getHasAccessory()) {
	            UploadProxy ulp = new UploadProxy();
	            attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("attachList", attachList);
			request.setAttribute("userIds", userIds.toString());
			request.setAttribute("ebbBase", ebbBase);
			
			// type picks the view: "edit" gives toUpdateEbb and "reissue" gives toReIssueEbb, both
			// ignoring case. Any other value forwards to error even though all attributes are
			// already set.
			if(StringUtils.equalsIgnoreCase(type, "edit")){
				returnUrl = "toUpdateEbb";
			}else if(StringUtils.equalsIgnoreCase(type, "reissue")){
				returnUrl = "toReIssueEbb";
			}
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 更新公告（直接转向error）
	 */
	public ActionForward updateEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Performs no update; every call forwards to the error mapping.
		String returnUrl = "error";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 删除公告
	 */
	public ActionForward deleteEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		EbbProxy ebbProxy = new EbbProxy();
		EbbBase ebbBase = null;
		try {
			ebbBase = ebbProxy.getEbbById(fid);
			// A notice that is not found is not an error: nothing is deleted, logged or removed
			// from the index, and success is still written.
			if(ebbBase != null) {
				// The record is deleted before the log entry and index removal; a later failure
				// still leaves it deleted.
				ebbProxy.deleteEbbBase(fid);
				OperateLogManager.addOperation(request, "删除公告:" + ebbBase.getFname(), true, 4);
				log.debug("准备删除公告全文检索内容：");
				log.debug("ebbId :" + ebbBase.getFid());
				log.debug("ebbName : " + ebbBase.getFname());
				log.debug("ebbAccessory : " + ebbBase.getHasAccessory());
				// Operation 3 needs only the id; the content fields are null and the recipient
				// list is empty.
				SearchDocInfo docInfo = new SearchDocInfo("ebb",ebbBase.getFid(),false,3,null,null,null,null,new ArrayList<String>() {});
				try {
					docInfo.submit();
				} catch (Exception e) {
					log.error("公告检索删除错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			if(ebbBase != null) {
				OperateLogManager.addOperation(request, "删除公告:" + ebbBase.getFname(), false, 4);
			}
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(null);
	}
	
	
	
	/**
	 * 查看公告详细（转交toSeeEbbDetail处理）
	 */
	public ActionForward toSeeEbbDetailByIndex(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {
		ActionForward af = null;
		try {	
			// DispatchAction.dispatchMethod calls toSeeEbbDetail by name with the same arguments.
			// If it throws, the exception is logged and null is returned instead of a forward.
			af = dispatchMethod(mapping, form, request, response, "toSeeEbbDetail");
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return af;
	}
	/**
	 * 查看公告详细（从点开链接进入）
	 */
	public ActionForward toSeeEbbDetail(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		
		
		String fid = request.getParameter("fid");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		try {
			EbbProxy ebbProxy = new EbbProxy();
			
			//判断公告是否可见
			EbbBase ebbBase = ebbProxy.getEbbById(fid);
			// A deleted notice, or one with ftype 3 as set by stopEbb, only gets the cantSee
			// marker. Its details are still loaded and forwarded, and the view decides what to
			// show.
			if(ebbBase.getIsDel()||ebbBase.getFtype() == 3){
				request.setAttribute("cantSee", "cantSee");
			}else{
				//非admin用户标记为已读
				if(!StringUtils.equalsIgnoreCase(userId, "admin")){
					EbbReciever ebbReciever = ebbProxy.getEbbReciever(userId,ebbBase.getFid());
					ebbReciever.setHasRead(true);
					ebbReciever.setReadDate(new Date());
					ebbProxy.updateObject(ebbReciever);
				}
			}
			
			// The issue date is formatted to the second so it can serve as the boundary for the
			// neighbouring-notice queries.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//获取前一篇公告
			List backwardEbbBaseList = ebbProxy.getNotReadEbbBase(userId,fid,fmt.format(ebbBase.getIssueDate()),null);
			if(backwardEbbBaseList != null && backwardEbbBaseList.size() > 0){
				request.setAttribute("backwardEbbBase", backwardEbbBaseList.get(backwardEbbBaseList.size()-1));
			}
			
			//获取后一篇公告
			List forwardEbbBaseList = ebbProxy.getNotReadEbbBase(userId,fid,null,fmt.format(ebbBase.getIssueDate()));
			if(forwardEbbBaseList != null && forwardEbbBaseList.size() > 0){
				request.setAttribute("forwardEbbBase", forwardEbbBaseList.get(0));
			}
			if(ebbBase.getIsDel()||ebbBase.getFtype() == 3){
				request.setAttribute("cantSee", "cantSee");
			}
		
			// Attachments are queried only when the flag is set; otherwise an empty list is
			// published so the view never sees null.
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (ebbBase.getHasAccessory()) {
	            UploadProxy ulp = new UploadProxy();
	            attachList = ulp.getAccessorys(fid);
	        }
			
			request.setAttribute("attachList", attachList);
			request.setAttribute("ebbBase", ebbBase);
			returnUrl = "toSeeEbbBaseDetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	/**
	 * 公告管理列表（管理员）
	 */
	public ActionForward toEbbBaseManager(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) {
		// Admin list of notices with the same filters as the user list, but served by the proxy's
		// List variants of the count and page queries.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String issueUnitId = StringUtils.trimToEmpty(request.getParameter("___issueUnitId"));
		String issueUnitName = "";
		if(StringUtils.isNotEmpty(issueUnitId) ){
		    HrUnit issueUnit = HrCache.getInstance().getUnit(issueUnitId);
			issueUnitName = issueUnit.getFname() + ",";
		}		
		
		//排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		//未指定排序时默认按发布日期倒序
		if(StringUtils.isNotBlank(sortName)){
			sortName = request.getParameter("sortName");
			sortType = request.getParameter("sortType");
		}else{
			sortName = "issueDate";
			sortType = "desc";
		}
		//记录翻页标记
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		try {
			EbbProxy ebbProxy = new EbbProxy();
			Sort sort = new Sort(request);
			//初始化sortName、sortType
			if(StringUtils.isNotBlank(sortName)){
				sort.setSortName(sortName);
				sort.setSortType(sortType);
			}else{
				sort.setSortName("issueDate");
	            sort.setSortType("desc");	
			}		
			
			// Count and page share filters, so the totals agree with the rows.
			int resultCount = ebbProxy.getEbbBaseListCountByUserId(userId, searchName, issueUnitId, startTime, endTime);
			new PaginationInfo(request, resultCount, page);
			
			List ebbBaseList = ebbProxy.getEbbBaseListByUserId(userId, startRow, sortName, sortType, searchName, issueUnitId, startTime, endTime);
			
			if(ebbBaseList != null && ebbBaseList.size() > 0){
				request.setAttribute("ebbBaseList", ebbBaseList);	
			}
			
			//发布单位回显
			request.setAttribute("issueUnitName", issueUnitName);
			request.setAttribute("issueUnitId", issueUnitId);
			
			returnUrl = "toEbbBaseManager";
		
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	
	public ActionForward showHasnotReadEbbs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// Stays empty if an exception is caught, so the request is forwarded to the mapping found
		// for "".
		String returnUrl = "";		
		String userId = RequestUtil.getUserId(request);
		EbbProxy ebbProxy = new EbbProxy();
		UploadProxy uploadProxy = new UploadProxy();
		try
		{
			// The unread notices are reordered with Sort.reversedSort on issueDate, and the first
			// element of the result is shown in full.
			List<EbbBase> ebbs = ebbProxy.findHasnotReadEbbs(userId);
			ebbs=Sort.reversedSort(ebbs,"issueDate");
			if(ebbs!=null&&ebbs.size()>0)
			{				
				EbbBase topEbb=ebbs.get(0);
				try
				{
					// The fetched object's issueUnit is overwritten with the unit's display name;
					// if the lookup fails it is blanked instead.
					topEbb.setIssueUnit(HrCache.getInstance().getUnit(topEbb.getIssueUnit()).getFname());
				}
				catch(Exception e)
				{					
					topEbb.setIssueUnit("");
				}
				request.setAttribute("ebbs", ebbs);
				request.setAttribute("ebbBase", topEbb);
				// Only the displayed top notice is marked read, and only when a recipient row
				// exists. Update failures are ignored so the page still renders.
				EbbReciever ebbReciever = ebbProxy.getEbbReciever(userId , topEbb.getFid());
				if(ebbReciever!=null){
					ebbReciever.setHasRead(true);
					ebbReciever.setReadDate(new Date());												
					try
					{
						ebbProxy.updateObject(ebbReciever);
					}
					catch(Exception e){}
				}	
				if(topEbb.getHasAccessory()){
					List<AccessoryBase> accessorys = uploadProxy.getAccessorys(topEbb.getFid());
					if(accessorys!=null&&accessorys.size()>0){
						request.setAttribute("accessorys", accessorys);
					}
				}
			}
			else
			{
				// With nothing unread, an empty EbbBase is published so the view always has an
				// ebbBase object.
				request.setAttribute("ebbBase", new EbbBase());
			}
			returnUrl = "noReadList";
		}
		catch(Exception e)
		{						
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	public ActionForward getNoReadEbbCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// Writes the number of unread notices as plain text; an empty or null result, or any
		// exception, writes "0". It returns null, so no view is rendered.
		String userId = RequestUtil.getUserId(request);
		EbbProxy proxy = new EbbProxy();
		try
		{
			List<EbbBase> ebbs=proxy.findHasnotReadEbbs(userId);
			if(ebbs!=null&&ebbs.size()>0)
			{
				ResponseUtil.write(response, String.valueOf(ebbs.size()));
			}			
			else
			{
				ResponseUtil.write(response, "0");
			}
		}
		catch(Exception e)
		{
			ResponseUtil.write(response, "0");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	public ActionForward viewEbbDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String ebbId = request.getParameter("ebbId");
		String userId = RequestUtil.getUserId(request);
		EbbProxy proxy = new EbbProxy();
		UploadProxy uploadProxy = new UploadProxy();
		try
		{
			EbbBase ebb = proxy.getEbbById(ebbId);
			// Only a notice that is not deleted and has ftype 2 is readable. Anything else gets
			// the plain "cantSee" reply and an early return.
			if(!ebb.getIsDel()&&ebb.getFtype()==2){
				// Reading through this method marks the user's row as read. A missing row throws
				// into the outer catch, which writes the failure reply.
				EbbReciever ebbReciever = proxy.getEbbReciever(userId , ebb.getFid());
				ebbReciever.setHasRead(true);
				ebbReciever.setReadDate(new Date());						
				try
				{
					proxy.updateObject(ebbReciever);
				}
				catch(Exception e){}															
			}
			else{
				ResponseUtil.write(response, "cantSee");
				return null;
			}
			
			//附件列表的字段定义
			String[] propertyNames = new String[]{"fid","fileName","fileSize"};
			int[] propertyTypes = new int[]{1,1,1,1}; 
			// Attachment rows are plain beans with the string properties listed above, built from
			// this wrapper.
			BeanWrapper ebbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames, propertyTypes);
	
			
			//将公告数据返回到页面
			FormValue formValue = new FormValue();
			formValue.addValue("fid", ebb.getFid());
			formValue.addValue("fname",ebb.getFname());
			formValue.addValue("content",ebb.getContent());
			formValue.addValue("issueDate", ebb.getIssueDate());		
			formValue.addValue("unitName", HrCache.getInstance().getUnit(ebb.getIssueUnit()).getFname());
			JsonResult jsResult = new JsonResult();
			// The issue date in the JSON is rendered with this pattern rather than the raw date.
			jsResult.addFormatValue("issueDate", "yyyy年M月d日");
			jsResult.setFormValue(formValue);
			
			// Attachments go into a table dataset named "accessorys", one row per AccessoryBase:
			// id, display name and size.
			if (ebb.getHasAccessory()) {
	            List<AccessoryBase> accessorys= uploadProxy.getAccessorys(ebb.getFid());
	            List accessoryBeans = new ArrayList();
	            for (AccessoryBase accessory : accessorys) {
	                Bean bean = ebbBeanWrapper.getBean("ebbBase");
	                bean.setString("fid", accessory.getFid());
	                bean.setString("fileName", accessory.getLogicName());
	                bean.setString("fileSize", accessory.getFsize());
	                accessoryBeans.add(bean);
	            }
	            TableValue accessoryList = new TableValue();
	            accessoryList.setDatasetName("accessorys");
	            accessoryList.setTableDatas(accessoryBeans);
	            jsResult.addTableValue(accessoryList);
	        }
			
			ResponseUtil.write(response, jsResult.toJsonString());
		}
		catch(Exception e)
		{
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	
	/**
	 * 终止公告
	 */
	public ActionForward stopEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Stops a notice: sets ftype 3, saves it, removes it from the index and logs the
		// operation.
		String fid = request.getParameter("fid");
		EbbProxy ebbProxy = new EbbProxy();
		EbbBase ebbBase = null;
		try {
			ebbBase = ebbProxy.getEbbById(fid);
			// ftype 3 is the value that toSeeEbbDetail and ebbOperateCheck treat as ended, and
			// viewEbbDetail refuses anything but ftype 2.
			ebbBase.setFtype(3);
			ebbProxy.updateObject(ebbBase);
			if(ebbBase!=null) { 
				
				log.debug("准备删除公告全文检索内容：");
				log.debug("ebbId :" + ebbBase.getFid());
				log.debug("ebbName : " + ebbBase.getFname());
				log.debug("ebbAccessory : " + ebbBase.getHasAccessory());
				// Operation 3 removes the notice from the index, the same as in deleteEbb; a
				// submit failure is only logged, and the stop still reports success.
				SearchDocInfo docInfo = new SearchDocInfo("ebb",ebbBase.getFid(),false,3,null,null,null,null,new ArrayList<String>() {});
				try {
					docInfo.submit();
				} catch (Exception e) {
					log.error("公告检索删除错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				
			}
			OperateLogManager.addOperation(request, "终止公告:" + ebbBase.getFname(), true, 4);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			if(ebbBase != null) {
				OperateLogManager.addOperation(request, "终止公告:" + ebbBase.getFname(), false, 4);
			}
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(null);
	}
	
	
	
	
	/**
	 * 公告阅读列表
	 */
	public ActionForward toEbbReadList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Forwards to the read-report page with the notice as its header. Any lookup failure
		// forwards to error instead.
		String returnUrl = "error";
	    //公告id
		String ebbId = request.getParameter("ebbId");
		EbbProxy proxy = new EbbProxy();
		try {
			EbbBase ebb = proxy.getEbbById(ebbId);
			request.setAttribute("ebb", ebb);
			returnUrl = "toEbbReadList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * Answers the read-report page with JSON: a page of recipients with their read state, plus the
	 * read and total counts.
	 */
	public ActionForward searchEbbReadList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//公告id
		String ebbId = request.getParameter("ebbId");
		//排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		//记录翻页标记
		String page = request.getParameter("page");
		//初始化开始记录，每页20条
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			 startRow = (Integer.parseInt(page) - 1) * 20;
		}
		Sort sort = new Sort(request);
		//初始化sortName、sortType
		if(StringUtils.isNotBlank(sortName)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("userName");
            sort.setSortType("asc");	
		}		
		int readCount = 0;
		int noReadCount = 0;
		List<EbbReciever> ebbRecieverList = null;
		try {
			EbbProxy proxy = new EbbProxy();	
			//未读
			noReadCount = proxy.getEbbRecieverCount(ebbId, false);
			//已读
			readCount = proxy.getEbbRecieverCount(ebbId, true);
			ebbRecieverList = proxy.getEbbReciever(ebbId, startRow, sort);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		String[] property = {"ebbId", "userName", "readState", "readDate"};
		int[] propertyType = {1, 1, 1, 1};
		List<Bean> ebbRecievers = new ArrayList<Bean>();
		BeanWrapper ebbRecieverWrapper = BeanWrapperUtil.buildBeanWrapper(property, propertyType);
		if(ebbRecieverList != null && ebbRecieverList.size() > 0){
			try {
				for(EbbReciever ebb : ebbRecieverList){
					Bean bean = ebbRecieverWrapper.getBean("ebb");
					bean.setString("ebbId", ebb.getEbbId());
					// A recipient whose user is not in HrCache is listed with an empty name rather
					// than being skipped.
					HrUser user = HrCache.getInstance().getUser(ebb.getUserId());
					if( user != null){
						bean.setString("userName", user.getFname());
					}else{
						bean.setString("userName", "");
					}
					// The boolean flag is turned into the display text shown in the report.
					if(ebb.getHasRead()){
						bean.setString("readState", "已阅读");	
					}else{
						bean.setString("readState", "未阅读");
					}
					bean.setString("readDate", CommonUtils.format(ebb.getReadDate(), Constants.simpleDateFormate[1]));
					ebbRecievers.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				ResponseUtil.writeFailed(response);
				return null;
			}
		}
		//构建分页器
		PaginationInfo pageInfo = new PaginationInfo(request, readCount + noReadCount , page);
		
		//构建表单
		TableValue table = new TableValue();
		table.setDatasetName("ebbRecievers");
		table.setPageInfos(pageInfo);
		table.setSort(sort);
		table.setTableDatas(ebbRecievers);
		
		//向前台传递表单的页号
		FormValue formValue = new FormValue();
		formValue.addValue("sortName",sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("readCount", readCount);
		formValue.addValue("allCount", pageInfo.getResultCount());
		
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(table);
		jsonResult.setFormValue(formValue);
		jsonResult.addFormatValue("userId", "username");
		
		try {
			ResponseUtil.write(response, jsonResult.toJsonString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	/**
	 * 在进行编辑、删除、终止操作前对公告状态进行类型判断
	 */
	public ActionForward ebbOperateCheck(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lets the client check a notice before editing, deleting or stopping it. The deleted flag
		// is checked first, so a deleted and stopped notice answers "del". A stopped one answers
		// "over", and any other writes success.
		String ebbId = request.getParameter("ebbId");
		EbbProxy proxy = new EbbProxy();
		try {
			EbbBase ebbBase = proxy.getEbbById(ebbId);
			
			if(ebbBase.getIsDel()){
				ResponseUtil.write(response, "del");
			}else if(ebbBase.getFtype() == 3){
				ResponseUtil.write(response, "over");
			}else{
				ResponseUtil.writeSuccess(response);
			}
			
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
}
