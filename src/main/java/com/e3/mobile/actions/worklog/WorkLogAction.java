/*
 * Handles the work-log requests of a Struts DispatchAction, where each public method serves one
 * operation: list, search, show, create, update or delete logs, add replies, and load side-panel
 * fragments. Request values come from plain parameters or, for save, update and reply, from a
 * multipart map that replaces them. They pass to WorkLogProxy for storage, to AttentionProxy for
 * notices to shared users or the log owner, and to SearchDocInfo for search-index entries. Data
 * methods write XML from MobileResult, or raw HTML or text, and return null so no forward follows.
 * Page methods set request attributes and return a named forward. The only state shared across
 * calls is the static logger; every method creates its own proxies.
 */
package com.e3.mobile.actions.worklog;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.worklog.WorkLogProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.WorkLogBase;
import com.e3.orm.e3.WorkLogReply;
import com.e3.orm.e3.WorkLogShare;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Each public method has the Struts action signature, so DispatchAction can choose it by name;
 * private helpers build result beans and search-index entries.
 */
public class WorkLogAction extends DispatchAction{
	
	/**
	 * Shared by all requests; exceptions are printed to its error stream through LogUtil rather
	 * than rethrown.
	 */
	private static final Log log = LogFactory.getLog(WorkLogAction.class);
	
	//工作日志登陆页面
	public ActionForward toWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String returnUrl = "error";
		// Every path ends on the toWorkLog forward, because nothing between this line and the
		// return can select the error value.
		returnUrl = "toWorkLog";
		String userId = RequestUtil.getUserId(request);
		//根据当前时间及用户ID进行工作日志查询，返回结果
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date as yyyy-MM-dd is the key for the existence check, and the view receives the
		// same string.
		String logDate = df.format(new Date());
		WorkLogProxy workLogProxy = new WorkLogProxy();
		// Whether the current user already has a log for today is handed to the view as the
		// logExist attribute.
		Boolean logExist = workLogProxy.workLogExist(userId, logDate);
		request.setAttribute("logDate", logDate);
		request.setAttribute("logExist", logExist);
		return mapping.findForward(returnUrl);
	}
	
	//根据条件查询工作日志列表
	public ActionForward toSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// A missing wltype defaults to "1"; searchWorkLog treats "1" as the user's own logs and
		// "2" as logs shared with the user.
		String wltype = request.getParameter("wltype")==null?"1":request.getParameter("wltype");
		request.setAttribute("wltype", wltype);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Missing bounds both default to today, so the initial search form covers the current day
		// only.
		String startDate = request.getParameter("startDate")==null?df.format(new Date()):request.getParameter("startDate");
		String endDate = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		request.setAttribute("startDate",startDate);
		request.setAttribute("endDate",endDate);
		returnUrl = "toSearch";
		return mapping.findForward(returnUrl);
	}
	
	//按日期查询我的及共享给我的日志列表
	public ActionForward worklogList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String userId = RequestUtil.getUserId(request);
		String wltype = request.getParameter("wltype")==null?"1":request.getParameter("wltype");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		int startRow=0;	
		if(StringUtils.isNotBlank(page)){
			// Pages are 20 rows and 1-based, so page 3 gives (3-1)*20 = 40. A non-numeric page
			// throws here, before the try block, so no failed XML is written for it.
			startRow=(Integer.parseInt(page)-1)*20;
		}
	    Sort sort = new Sort(request);
	    WorkLogProxy proxy = new WorkLogProxy();
	    int iCount = 0;
	    List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
	    List<Bean> workLogBeanList=null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// The day shown comes from the date parameter, or from today when it is absent;
			// startDate and endDate do not narrow this query.
			String logDate = request.getParameter("date")==null?df.format(new Date()):request.getParameter("date");
			//我自己的日志
	        List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
	        myWorkLogBases = proxy.myWorkLogBase(userId, logDate);
	        shareWorkLogBases = proxy.shareWorkLogBase(userId, logDate);
	        // Shared logs are appended to the user's own list, so the user's own logs come first
	        // in the response.
	        myWorkLogBases.addAll(shareWorkLogBases);
	        workLogBeanList = createSetResult(myWorkLogBases,wltype);
	        // Each bean becomes an ebb element inside an ebbs wrapper, which is then embedded in
	        // the MobileResult XML.
	        String xml = JsonUtil.listDynaBeanToXml(workLogBeanList, "ebb", "ebbs");
	        result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			// Returning null tells Struts the response is already written and no forward page
			// should render.
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	
	/**
	 * Searches a date range for either the user's own logs or logs shared with the user, 30 rows
	 * per page, and writes them as XML.
	 */
	public ActionForward searchWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String userId = RequestUtil.getUserId(request);
		String wltype = request.getParameter("wltype")==null?"1":request.getParameter("wltype");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String page = request.getParameter("page");
		int startRow=0;	
		if(StringUtils.isNotBlank(page)){
			// Pages here are 30 rows, so page 2 starts at row 30; the same 30 is passed as the row
			// limit below.
			startRow=(Integer.parseInt(page)-1)*30;
		}
		WorkLogProxy proxy = new WorkLogProxy();
		int iCount = 0;
		try {
			List<WorkLogBase> myWorkLogBases=new ArrayList<WorkLogBase>();
			List<Bean> workLogBeanList=null;
            // Only "1" and "2" load rows; for any other wltype the bean list stays null and is
            // passed on to the XML conversion as null.
            if(StringUtils.equals(wltype, "1")){//我的日志
            	myWorkLogBases=proxy.getMyWorkLog(userId, startDate, endDate, startRow,30);
            	workLogBeanList = createSetResult(myWorkLogBases,wltype);
            }else if(StringUtils.equals(wltype, "2")){//共享日志
            	// userIds selects whose shared logs to return; it is passed to the proxy unparsed.
            	String quserId = request.getParameter("userIds");
            	myWorkLogBases=proxy.getShareWorkLog(userId, quserId, startDate, endDate, startRow, 30);
            	workLogBeanList = createSetResult(myWorkLogBases,wltype);
            }
    		String xml = JsonUtil.listDynaBeanToXml(workLogBeanList, "ebb", "ebbs");
    		result.getResultBean().setResultType("success");
    		result.appendDynaBeanXml(xml);
    		String x = result.toXml();
    		ResponseUtil.write(response, x);
    		return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("搜索失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	
	/**
	 * Converts replies into list beans, one lookup of the parent log per reply to supply its title
	 * and log date.
	 */
	private List<Bean> createReplySetResult(List<WorkLogReply> replyWorkLogBases) throws Exception{
	    List<Bean> SetList = new ArrayList<Bean>();
	    WorkLogProxy proxy = new WorkLogProxy();
	    String[] propertyNames={"fid","title","logDate","content","userName","createDate"};
	    BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		for(WorkLogReply workLogReply:replyWorkLogBases)
		{
			WorkLogBase workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
			Bean bean = workflowBeanWrapper.getBean("replyworkLog");
			// The fid stored is the parent log's id (wlfid), not the reply's own id, so a client
			// opening the row lands on the log.
			bean.setString("fid", workLogReply.getWlfid());
			// Formatted content longer than 50 characters is cut to its first 50 plus "..."; for
			// example 60 characters become 50 followed by "...", while 50 or fewer pass through
			// whole.
			bean.setString("content", SysUtil.formatString(workLogReply.getContent()).length()>50?SysUtil.formatString(workLogReply.getContent()).substring(0,50)+"...":SysUtil.formatString(workLogReply.getContent()));
			bean.setString("userName", workLogReply.getUserName());
			bean.setString("createDate", CommonUtils.format(workLogReply.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			bean.setString("title", workLogBase.getTitle());
			bean.setString("logDate", CommonUtils.format(workLogBase.getLogDate(), "yyyy-MM-dd"));
			SetList.add(bean);
		}
		return SetList;
	}
	
    /**
     * Maps each log to a bean with six string properties for the list views; the wltype argument
     * does not change the mapping.
     */
    private List<Bean> createSetResult(List<WorkLogBase> WorkLogBases,String wltype) throws Exception{
	    List<Bean> SetList = new ArrayList<Bean>();
	    String[] propertyNames={"fid","title","logDate","logContent","shareNames","userName"};
	    BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		for(WorkLogBase workLogBase:WorkLogBases)
		{
			Bean bean = workflowBeanWrapper.getBean("workLog");
			bean.setString("fid", workLogBase.getFid());
			bean.setString("title", workLogBase.getTitle());
			bean.setString("userName", workLogBase.getUserName());
			bean.setString("logDate", CommonUtils.format(workLogBase.getLogDate(), "yyyy-MM-dd"));
			// Content goes through SysUtil.formatString for list display; showWorkLog uses
			// formatStringForApp for the detail view instead.
			bean.setString("logContent", SysUtil.formatString(workLogBase.getLogContent()));
			// Only the first 10 characters of the share names are kept for the list;
			// StringUtils.substring returns null for a null value instead of throwing.
			bean.setString("shareNames",StringUtils.substring(workLogBase.getShareNames(), 0, 10));
			SetList.add(bean);
		}
		return SetList;
	}
    
	//编辑工作日志页面
	public ActionForward toEditWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		String fid = request.getParameter("fid");
		String returnUrl = "editWorkLog";
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogBase workLogBase = proxy.getWorkLog(fid);
		request.setAttribute("WorkLogBase", workLogBase);
		// An empty list is set first so the edit page always receives an attachList, even when the
		// log has no attachments.
		List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
		request.setAttribute("attachList", attachList);
		// Attachments are fetched only when the log's accessory flag is set, and they replace the
		// empty list.
		if(workLogBase.getHasAsscessory()){
			UploadProxy ulp = new UploadProxy();
			attachList = ulp.getAccessorys(fid);
			request.setAttribute("attachList", attachList);
		}
		return mapping.findForward(returnUrl);
	}
	
	//我的及共享给我的日志列表
	public ActionForward toListWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date")==null?df.format(new Date()):request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
	        List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
	        List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
	        WorkLogProxy proxy = new WorkLogProxy();
	        myWorkLogBases = proxy.myWorkLogBase(userId, logDate);
	        shareWorkLogBases = proxy.shareWorkLogBase(userId, logDate);
	        // Both lists are stored as request attributes, but the XML written below carries only
	        // the result type.
	        request.setAttribute("myWorkLogBases", myWorkLogBases);
	        request.setAttribute("shareWorkLogBases", shareWorkLogBases);
	        result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
	
	//我共享给别人的日志列表
	public ActionForward toShareWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String returnUrl = "error";
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date")==null?df.format(new Date()):request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
	        List<WorkLogBase> myWorkLogBases = new ArrayList<WorkLogBase>();
	        WorkLogProxy proxy = new WorkLogProxy();
	        myWorkLogBases = proxy.myWorkLogBase(userId, logDate);
	        request.setAttribute("myWorkLogBases", myWorkLogBases);
	        // Set only after both lookups succeed, so any exception leaves "error" as the forward
	        // name.
	        returnUrl = "listWorkLog";
		} catch (Exception e) {
			log.error("查看日工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	
	
	//别人共享给我工作日志列表
	public ActionForward toReplyWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
        String returnUrl = "error";
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String logDate = request.getParameter("date")==null?df.format(new Date()):request.getParameter("date");
			String userId = RequestUtil.getUserId(request);
			List<WorkLogBase> shareWorkLogBases = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			shareWorkLogBases = proxy.shareWorkLogBase(userId, logDate);
			request.setAttribute("shareWorkLogBases", shareWorkLogBases);
			// Uses the same listWorkLog forward as toShareWorkLog, but fills shareWorkLogBases
			// instead of myWorkLogBases.
			returnUrl = "listWorkLog";
		} catch (Exception e) {
			log.error("查看日工作日志错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	//保存工作日志
	public ActionForward saveWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
		// A userId sent by the client is only a fallback; the session user from RequestUtil
		// replaces it later when that value is non-empty.
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		List<WorkLogShare> logShares = new ArrayList<WorkLogShare>();
		WorkLogBase workLog = new WorkLogBase();
		WorkLogProxy proxy = new WorkLogProxy();
		String fid = request.getParameter("fid");
		String title =request.getParameter("logTitle");
		String logContent =request.getParameter("logContent") ;
		String hasAccessory =request.getParameter("attachflag");
		String shareIds = request.getParameter("shareIds");
		String shareNames = request.getParameter("shareNames");
		String strLogDate = request.getParameter("logDate");
		
		// For a multipart upload the parsed map takes precedence, and every field is read again
		// from it, so a key missing from the map becomes null even if a plain parameter existed.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if(mqs!=null){
			userId = mqs.get("userId");
			fid = mqs.get("fid");
			title =mqs.get("logTitle") ;
			logContent =mqs.get("logContent") ;
			hasAccessory =mqs.get("attachflag");
			shareIds = mqs.get("shareIds");
			shareNames = mqs.get("shareNames");
			strLogDate = mqs.get("logDate");
		}
		Date logDate = new Date();
		
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// A missing or malformed logDate makes parse throw, which ends in the failed result
			// before any share, notice or record is created.
			logDate = df.parse(strLogDate);
			// defaultIfEmpty prefers the logged-in user, and the request value is used only when
			// the session has none.
			userId = StringUtils.defaultIfEmpty(RequestUtil.getUserId(request), userId);
			String userName = HrCache.getInstance().getUser(userId).getFname();
			// A null shareIds becomes "" and splits to an empty array, so no shares or notices are
			// made. Empty tokens are dropped: "a,,b" yields the two ids a and b.
			String[] shares = StringUtils.split(StringUtils.defaultString(shareIds), ",");
			if(shares.length > 0){
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();		
				AttentionProxy aProxy = new AttentionProxy();
				for(int i=0;i<shares.length;i++){
					WorkLogShare logShare = new WorkLogShare();
					// Each share row and each notice gets its own random UUID as its key.
					logShare.setFid(UUID.randomUUID().toString());
					// The share rows point at the fid supplied by the client, which is also the id
					// the new log is saved under.
					logShare.setWlfid(fid);
					logShare.setWlUserId(userId);
					logShare.setShareUserId(shares[i]);
					logShare.setLogDate(logDate);
					logShares.add(logShare);
					AttentionBase attention = new AttentionBase();
					attention.setUserid(shares[i]);
					attention.setContent(logContent);
					attention.setFid(UUID.randomUUID().toString());
					// The notice memo is the content converted to plain text and cut to 200
					// characters.
					attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(logContent),0,200));
					attention.setTitle(title);
					attention.setMessagetype("31"); 
					attention.setRelativeId(fid);
					attention.setSenddate(new Date());
					attention.setSenderid(userId);
					attention.setUrl("");
					attention.setIsSendSms(true);
					attentions.add(attention);
				}
				// Notices go out in one batch before the log is saved, so a later save failure
				// does not withdraw notices already sent.
				aProxy.sendAttention(attentions);
			}
			workLog.setFid(fid);
			workLog.setTitle(title);
			workLog.setLogContent(logContent);
			// Boolean(String) is true only for "true" in any letter case; null or any other value
			// stores false.
			workLog.setHasAsscessory(new Boolean(hasAccessory));
			workLog.setIsDel(false);
			workLog.setUserId(userId);
			workLog.setUserName(userName);
			workLog.setLogDate(logDate);
			workLog.setCreateDate(new Date());
			workLog.setShareIds(shareIds);
			workLog.setShareNames(shareNames);
			// The log and its share rows are handed to the proxy together in one call.
			proxy.saveWorkLog(workLog,logShares);
			// Indexing runs after the save and catches its own exceptions, so an index failure
			// still returns success.
			addWorkLogToSearch(workLog);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存工作日志失败");
	    	ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	//更新工作日志
	public ActionForward updateWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String userId= request.getParameter("userId");
		String fid =request.getParameter("fid");
		String title =request.getParameter("logTitle") ;
		String logContent =request.getParameter("logContent") ;
		String hasAccessory =request.getParameter("attachflag");
		String shareIds = request.getParameter("shareIds");
		String shareNames = request.getParameter("shareNames");
		String strLogDate = request.getParameter("logDate");
		
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if(mqs!=null){
			userId = mqs.get("userId");
			fid = mqs.get("fid");
			title =mqs.get("logTitle") ;
			logContent =mqs.get("logContent") ;
			hasAccessory =mqs.get("attachflag");
			shareIds = mqs.get("shareIds");
			shareNames = mqs.get("shareNames");
			strLogDate = mqs.get("logDate");
		}
		List<WorkLogShare> logShares = new ArrayList<WorkLogShare>();
		WorkLogProxy proxy = new WorkLogProxy();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Parsed before the ownership check; an unparseable date fails the update before the
			// stored log is read.
			Date logDate = df.parse(strLogDate);
			userId = StringUtils.defaultIfEmpty(RequestUtil.getUserId(request), userId);
			WorkLogBase workLog = proxy.getWorkLog(fid);
			// Only the log's owner may update it; for anyone else an exception is thrown and
			// reported as the failed result, with nothing sent or changed.
			if(!StringUtils.equals(workLog.getUserId(), userId)){
				throw new Exception("work log " + fid + " does not belong to user " + userId);
			}
			String userName = HrCache.getInstance().getUser(userId).getFname();
			String[] shares = StringUtils.split(StringUtils.defaultString(shareIds), ",");
			// Share rows and notices are rebuilt from the submitted shareIds exactly as in
			// saveWorkLog, and a notice goes to each listed user again on every update.
			if(shares.length > 0){
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();		
				AttentionProxy aProxy = new AttentionProxy();
				for(int i=0;i<shares.length;i++){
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
					attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(logContent),0,200));
					attention.setTitle(title);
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
			// The creation date is reset to now on every update, not kept from the stored record.
			workLog.setCreateDate(new Date());
			workLog.setShareIds(shareIds);
			workLog.setShareNames(shareNames);
			// The loaded record is changed in place and passed back with the newly built share
			// rows.
			proxy.updateWorkLog(workLog,logShares);
			// Re-indexes under the same fid through updateToSearch, which builds its entry just
			// like the add path but with a different operation argument.
			updateToSearch(workLog);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("更新失败");
	    	ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	//保存回复日志信息
	public ActionForward saveReplyInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
		MobileResult result = new MobileResult();
		String userId = RequestUtil.getUserId(request);
		String fid = request.getParameter("fid");
		String replyContent = request.getParameter("replyContent");
		
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if(mqs!=null){
			// In a multipart request the session user is preferred, and the form's userId is used
			// only when the session gives an empty value.
			userId = StringUtils.defaultIfEmpty(RequestUtil.getUserId(request), mqs.get("userId"));
			fid = mqs.get("fid");
			replyContent = mqs.get("replyContent");
		}
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogReply workLogReply = new WorkLogReply();
		workLogReply.setCreateDate(new Date());
		workLogReply.setContent(replyContent);
		workLogReply.setFid(UUID.randomUUID().toString());
		workLogReply.setWlfid(fid);
		workLogReply.setUserId(userId);
		workLogReply.setHasAsscessory(false);
		// Reply author names come from HrCache at save time, so later name changes do not alter
		// stored replies.
		workLogReply.setUserName(HrCache.getInstance().getUser(userId).getFname());
		// The parent log lookup and the owner notice happen before the try block, so an exception
		// here escapes the method and no failed XML is written.
		WorkLogBase workLogBase = proxy.getWorkLog(fid);
		AttentionBase attention = new AttentionBase();
		attention.setUserid(workLogBase.getUserId());
		attention.setContent(replyContent);
		attention.setFid(UUID.randomUUID().toString());
		attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(replyContent),0,200));
		// The notice title joins the replier's name, the word 回复 and the log's title.
		attention.setTitle(HrCache.getInstance().getUser(userId).getFname()+"回复"+workLogBase.getTitle());
		attention.setMessagetype("31"); 
		attention.setRelativeId(workLogBase.getFid());
		attention.setSenddate(new Date());
		attention.setSenderid(userId);
		attention.setUrl("");
		attention.setIsSendSms(true);
		AttentionProxy aProxy = new AttentionProxy();
		// The owner is notified before the reply is saved, so the notice is sent even if
		// saveReplyInfo later fails.
		aProxy.sendAttention(attention);
		try {
			proxy.saveReplyInfo(workLogReply);
			addReplyWorkLogToSearch(workLogReply);
			StringBuffer sb = new StringBuffer();
			// After saving, all replies of the log are read again so the response contains the
			// whole thread, including the new reply.
			List<WorkLogReply> workLogReplys = proxy.getWorkReplys(fid);
			if(workLogReplys.size() > 0){
				for(WorkLogReply workLogReply2 : workLogReplys){
					sb.append("<strong><font color=\"#660000\">");
					sb.append(workLogReply2.getUserName());
					sb.append("回复:</font></strong><span>（");
					sb.append(CommonUtils.format(workLogReply2.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
					sb.append("）</span><br>");
					// Content is escaped before the replacements, so the inserted &nbsp; and <br>
					// stay as markup. For example "a b" then a newline and "c" becomes
					// a&nbsp;b<br>c.
					sb.append(StringUtils.replace(StringUtils.replace(CommonUtils.escapeMarkup(workLogReply2.getContent()), " ", "&nbsp;"), "\n", "<br>"));
					sb.append("<br>");
				}
			}
			String[] propertyNames ={ "reply"};
				    			 
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			Bean bean = beanWrapper.getBean("bean");
			// The rendered thread is returned under the property "reply"; getReplyList returns the
			// same markup under "fname".
			bean.setString("reply", sb.toString());
			beans.add(bean);
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存日志回复失败");
	    	ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	//获取当前用户所在部门的负责人姓名
	public ActionForward toNewWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  {
		
		MobileResult result = new MobileResult();
		String userId = RequestUtil.getUserId(request);
		try{
			HrProxy hrProxy = new HrProxy();
			String masterId = "";
			String masterName = "";
			
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			// Each membership adds its unit's head id and name with a trailing comma, so a head of
			// two of the user's units is listed twice.
			for(HrUnitUser hrUnitUser:unitUsers)
			{
				HrUnit unit = HrCache.getInstance().getUnit(hrUnitUser.getUnitId());
				masterId += unit.getMasterUserId()+",";
				masterName += HrCache.getInstance().getUser(unit.getMasterUserId()).getFname()+",";
			}
			// Strips the final comma, so units headed by two people give "A,B". With no
			// memberships both strings stay empty and nothing is trimmed.
			if(StringUtils.endsWith(masterId, ","))
				masterId = StringUtils.substring(masterId, 0, masterId.length()-1);
			if(StringUtils.endsWith(masterName, ","))
				masterName = StringUtils.substring(masterName, 0, masterName.length()-1);
			String[] propertyNames ={"fname"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			Bean bean = beanWrapper.getBean("bean");
			// Only the names go into the response; masterId is assembled but not written.
			bean.setString("fname", masterName);
			beans.add(bean);
			
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
		return null;
	}
	
	public ActionForward getReplyList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String fid = request.getParameter("fid");
		StringBuffer sb = new StringBuffer();
		WorkLogProxy proxy = new WorkLogProxy();
		// The replies are read before the try block, so a failure in the lookup or in building the
		// HTML propagates out of the method instead of producing the failed XML.
		List<WorkLogReply> workLogReplys = proxy.getWorkReplys(fid);
		if(workLogReplys.size() > 0){
			for(WorkLogReply workLogReply : workLogReplys){
				sb.append("<strong><font color=\"#660000\">");
				sb.append(workLogReply.getUserName());
				sb.append("回复:</font></strong><span>（");
				sb.append(CommonUtils.format(workLogReply.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
				sb.append("）</span><br>");
				sb.append(StringUtils.replace(StringUtils.replace(CommonUtils.escapeMarkup(workLogReply.getContent()), " ", "&nbsp;"), "\n", "<br>"));
				sb.append("<br>");
			}
		}
		try {
			String[] propertyNames ={ "fname"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList();
			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fname", sb.toString());
			beans.add(bean);
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
		return null;
	}
	
	//删除工作日志
	public ActionForward delWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String fid = request.getParameter("fid");
	    WorkLogProxy proxy = new WorkLogProxy();
	    try {
	    	String userId = RequestUtil.getUserId(request);
	    	// The ownership check runs only when a session user exists; if RequestUtil returns
	    	// null, the delete proceeds without it.
	    	if(userId != null && !StringUtils.equals(proxy.getWorkLog(fid).getUserId(), userId)){
	    		throw new Exception("work log " + fid + " does not belong to current user");
	    	}
	    	proxy.delWorkLog(fid);
	    	// The index entries are removed only after the proxy delete returns; both helpers
	    	// submit a delete for the same fid and log their own failures without changing the
	    	// result.
	    	delWorkLogToSearch(fid);
	    	delReplyToSearch(fid);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
	    	ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除日志失败");
	    	ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	/**
	 * 在左边的日历控件时间显示高亮显示时间
	 */
	//根据条件加载日程安排(日历上面显示有日志的日期)
	public ActionForward loadSchedule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String year = request.getParameter("year");
		String month = request.getParameter("month");
		
		// A single-digit month is zero-padded, so "3" becomes "03". A missing month throws here,
		// outside the try, so no failure text is written.
		if(month.length()==1) month = "0"+month;

		try {
			String daysList = "";
			// 本年本月的第一天
			String firstDayOfMonth = year + "-" + month + "-"
					+ "01";
			// 本年本月的最后一天
			String lastDayOfMonth = year + "-"
					+ month + "-" + "31";
			List<WorkLogBase> workLogBaseList = new ArrayList<WorkLogBase>();
			WorkLogProxy proxy = new WorkLogProxy();
			// The upper bound is always day 31 whatever the month's length; for month 2 the string
			// ends in -02-31, and the proxy's comparison decides how that is handled.
			workLogBaseList = proxy.getMonthWorkLog(userId, firstDayOfMonth, lastDayOfMonth);
			// The proxy turns the month's logs into the highlight string, which is written raw;
			// with no logs the response body is empty.
			String hilightDaysList = proxy.getScheduleDateStrByList(workLogBaseList);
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

	//加载新的回复
	public ActionForward loadNewReply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		WorkLogProxy proxy = new WorkLogProxy();
		List<WorkLogReply> workLogReplys = new ArrayList<WorkLogReply>();
		try {
			// A failed lookup is only logged; the list stays empty and the placeholder item is
			// written.
			workLogReplys = proxy.getNewReplys(userId);
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
		}
		StringBuffer sb = new StringBuffer();
		WorkLogBase workLogBase = new WorkLogBase();
		try{
			if(workLogReplys.size() > 0){
				for(WorkLogReply workLogReply : workLogReplys){
					// The parent log is read for every reply to show its log date in the link
					// text.
					workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
					// Each item links back to this action's showWorkLog operation and opens in the
					// diary_body frame.
					sb.append("<li>·<a target=\"diary_body\" href=\"/worklog.do?op=showWorkLog&fid=");
					sb.append(workLogReply.getWlfid()).append("\" title=\'");
					// The escaped reply content goes into a single-quoted title attribute, so it
					// appears as the link's tooltip.
					sb.append(CommonUtils.escapeMarkup(workLogReply.getContent())).append("\'>");
					sb.append(workLogReply.getUserName()+"回复");
					sb.append(CommonUtils.format(workLogBase.getLogDate(), "yyyy-MM-dd"));
					sb.append("工作日志</a></li>");
				}
			}else{
				sb.append("<li>.暂无回复</li>");
			}
			ResponseUtil.write(response, sb.toString());
		} catch (Exception e) {
			// On any error a lone placeholder item is written, and any items already built are
			// dropped.
			ResponseUtil.write(response, "<li>.暂无回复</li>");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	//加载新的共享
	public ActionForward loadNewShare(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		List<WorkLogBase> workLogBases = new ArrayList<WorkLogBase>();
		WorkLogProxy proxy = new WorkLogProxy();
		try {
			// As in loadNewReply, a lookup failure only logs and falls through to the empty
			// placeholder.
			workLogBases = proxy.getNewShares(userId);
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
		}
		StringBuffer sb = new StringBuffer();
		try{
			if(workLogBases.size() > 0){
				for(WorkLogBase workLogBase : workLogBases){
					sb.append("<li>·<a target=\"diary_body\" href=\"/worklog.do?op=showWorkLog&fid=");
					sb.append(workLogBase.getFid()).append("\">");
					// Titles are cut to 25 characters for the side list.
					sb.append(StringUtils.substring(workLogBase.getTitle(), 0,25));
					sb.append("</a></li>");
				}
			}else{
				sb.append("<li>.暂无共享</li>");
			}
			ResponseUtil.write(response, sb.toString());
		}catch (Exception e) {
			ResponseUtil.write(response, "<li>.暂无共享</li>");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	//显示工作日志信息
	public ActionForward showWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		String fid = request.getParameter("fid");
		try{
			WorkLogProxy proxy = new WorkLogProxy();
			WorkLogBase workLogBase = proxy.getWorkLog(fid);
			String strAttach = "";
			UploadProxy attachProxy = new UploadProxy();
			// Attachments are fetched whatever the log's accessory flag says; the XML fragment
			// stays empty only when the proxy returns null.
			List<AccessoryBase>  accessorys = attachProxy.getAccessorys(fid);
			if(accessorys!=null){
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}
			StringBuffer sb = new StringBuffer();
			List<WorkLogReply> workLogReplys = proxy.getWorkReplys(fid);
			if(workLogReplys.size() > 0){
				for(WorkLogReply workLogReply : workLogReplys){
					sb.append("<strong><font color=\"#660000\">");
					sb.append(workLogReply.getUserName());
					sb.append("回复:</font></strong><span>（");
					sb.append(CommonUtils.format(workLogReply.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
					sb.append("）</span><br>");
					sb.append(StringUtils.replace(StringUtils.replace(CommonUtils.escapeMarkup(workLogReply.getContent()), " ", "&nbsp;"), "\n", "<br>"));
					sb.append("<br>");
				}
			}
			List<Bean> SetList = new ArrayList<Bean>();
		    String[] propertyNames={"fid","title","logDate","hasAttach","logContent","shareNames","attach","reply","userName"};
		    BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Bean bean = workflowBeanWrapper.getBean("workLog");
			bean.setString("fid", workLogBase.getFid());
			bean.setString("title", workLogBase.getTitle());
			bean.setString("logDate", CommonUtils.format(workLogBase.getLogDate(), "yyyy-MM-dd"));
			// hasAttach reports the stored flag as YES or NO, which can differ from whether the
			// attachment XML is empty.
			bean.setString("hasAttach", workLogBase.getHasAsscessory()?"YES":"NO");
			bean.setString("logContent", SysUtil.formatStringForApp(workLogBase.getLogContent()));
			// Share names are sent in full here, while list rows keep only the first 10
			// characters.
			bean.setString("shareNames", workLogBase.getShareNames());
			bean.setString("attach", strAttach);
			bean.setString("reply", sb.toString());
			bean.setString("userName", workLogBase.getUserName());
			SetList.add(bean);
    		String xml = JsonUtil.listDynaBeanToXml(SetList, "ebb", "ebbs");
    		result.getResultBean().setResultType("success");
    		result.appendDynaBeanXml(xml);
    		String x = result.toXml();
    		ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
	    	ResponseUtil.write(response, result.toXml());
			return null;
		}
		return null;
	}
	
	//查看其他日志详细页面
	public ActionForward showOtherWorkLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		String fid = request.getParameter("fid");
		String returnUrl = "showOtherWorkLog";
		WorkLogProxy proxy = new WorkLogProxy();
		WorkLogBase workLogBase = proxy.getWorkLog(fid);
		request.setAttribute("WorkLogBase", workLogBase);
		List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
		// A missing log or one without the accessory flag sets attachList to null rather than an
		// empty list.
		if(workLogBase != null && workLogBase.getHasAsscessory()){
			UploadProxy ulp = new UploadProxy();
			attachList = ulp.getAccessorys(fid);
			request.setAttribute("attachList", attachList);
		}else{
			request.setAttribute("attachList", null);
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * Indexes a log so that its owner and every user it is shared with can find it; failures are
	 * only logged.
	 */
	private void addWorkLogToSearch(WorkLogBase workLogBase){
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(workLogBase.getUserId());
			
			// With shareIds "a,b" the access list is owner, a, b. An empty string splits to one
			// empty entry, and a null shareIds throws, is caught below, and submits nothing.
			String[] userids = workLogBase.getShareIds().split(",");
			for(int i=0;i<userids.length;i++)
				userList.add(userids[i]);
			
			SearchDocInfo docInfo = new SearchDocInfo("worklog", workLogBase.getFid(), false, 1,workLogBase.getTitle(),workLogBase.getUserName(),workLogBase.getLogDate(),workLogBase.getLogContent(),userList);
			// The log's own fid is registered as its accessory key, so the index can attach files
			// uploaded under that id.
			docInfo.addAccessory(workLogBase.getFid());
			docInfo.addField("userName", workLogBase.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogBase.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * Builds the same entry as addWorkLogToSearch, with 2 where the add path passes 1, and the
	 * same failure handling.
	 */
	private void updateToSearch(WorkLogBase workLogBase){
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(workLogBase.getUserId());
			
			String[] userids = workLogBase.getShareIds().split(",");
			for(int i=0;i<userids.length;i++)
				userList.add(userids[i]);
			SearchDocInfo docInfo = new SearchDocInfo("worklog", workLogBase.getFid(), false, 2,workLogBase.getTitle(),workLogBase.getUserName(),workLogBase.getLogDate(),workLogBase.getLogContent(),userList);
			docInfo.addAccessory(workLogBase.getFid());
			docInfo.addField("userName", workLogBase.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogBase.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	private void delWorkLogToSearch(String fid){
		try {
			// Only the type and fid identify the entry; the true flag and 3 go with null content
			// fields and an empty user list.
			SearchDocInfo docInfo = new SearchDocInfo("worklog", fid, true, 3, null,null, null,null,  new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			log.error("删除日志索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * Indexes a reply under its parent log's id, visible to the replier and the log's owner.
	 */
	private void addReplyWorkLogToSearch(WorkLogReply workLogReply){
		try {
			List<String> userList = new ArrayList<String>();
			WorkLogProxy proxy = new WorkLogProxy();
			// The parent log is read only for its owner's id; the title, date and content come
			// from the reply.
			WorkLogBase workLogBase = proxy.getWorkLog(workLogReply.getWlfid());
			userList.add(workLogReply.getUserId());
			userList.add(workLogBase.getUserId());
			// The entry's title is the replier's name followed by 回复, and its date is the reply's
			// creation time.
			SearchDocInfo docInfo = new SearchDocInfo("worklog", workLogReply.getWlfid(), false, 1,workLogReply.getUserName()+"回复",workLogReply.getUserName(),workLogReply.getCreateDate(),workLogReply.getContent(),userList);
			// The reply's own fid, not the parent's, is registered as the accessory key.
			docInfo.addAccessory(workLogReply.getFid());
			docInfo.addField("userName", workLogReply.getUserName());
			docInfo.addField("createDate", CommonUtils.format(workLogReply.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	private void delReplyToSearch(String fid){
		try {
			// Submits a delete under the parent log's fid with the same arguments as
			// delWorkLogToSearch; only the logged message differs.
			SearchDocInfo docInfo = new SearchDocInfo("worklog", fid, true, 3, null,null, null,null,  new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			log.error("删除日志回复索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
}
