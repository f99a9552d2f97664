/*
 * Serves the mobile sign-in feature as Struts dispatch actions. Each handler reads dates, user
 * filter, paging and sort from the request, calls a fresh MobileSignProxy, and writes JSON or an
 * Excel file straight to the response, mostly returning null so Struts forwards nowhere. A missing
 * beginDate or endDate defaults to today in yyyy-MM-dd. The subordinate list, paged list and both
 * export handlers share getShareMobileSign with the same user, filter and date arguments. Settings
 * and replies are built as ORM objects and saved through the proxy.
 */
package com.e3.model.mobilesign;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.MobileSignBase;
import com.e3.orm.e3.MobileSignReply;
import com.e3.orm.e3.MobileSignSet;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class MobileSignAction extends DispatchAction {
	
	private static final Log log = LogFactory.getLog(MobileSignAction.class);
	
	/**
	 * Puts today's date into the request as signDate and forwards to the showMobileSign view; the
	 * initial "error" value is always overwritten.
	 */
	public ActionForward showMobileSign(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String returnUrl = "error";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		String signDate = df.format(new Date());// new Date()为获取当前系统时间  
		request.setAttribute("signDate",signDate);
		returnUrl = "showMobileSign";
		return mapping.findForward(returnUrl);
	}
	
	public ActionForward getMyMobileSign(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Only an absent parameter falls back to today, so with no dates the query spans just the
		// current day; an empty string is passed through unchanged.
		String firstDay = request.getParameter("beginDate")==null?df.format(new Date()):request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		try {
			// Passes null and 0 for the last two arguments, with no paging taken from the request.
			List<MobileSignBase> mobileSignList = mobileSignProxy.getMyMobileSign(userId,firstDay,lastDay,null,0);
			TableValue table = new TableValue();
			table.setDatasetName("myMobileSignList");
			table.setTableDatas(mobileSignList);		
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			String data = null;
			// A serialization failure writes a failure response and returns early, separate from
			// the outer catch.
			try {
				data = jr.toJsonString();
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
				ResponseUtil.writeFailed(response);
				return null;
			}
			ResponseUtil.write(response,data);
		} catch (Exception e) {
			e.printStackTrace();			
		} 
		return null;
	}
	public ActionForward getMyMobileSignReply(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		return null;
	}
	
	/**
	 * 获取下属签到列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getShareMobileSign(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate")==null?df.format(new Date()):request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		// An empty signUser is turned into null, so an empty and an absent parameter both reach
		// the proxy as null.
		String signUser = "".equals(request.getParameter("signUser"))?null:request.getParameter("signUser");
		
		// Sorting is fixed to createDate descending, overriding anything the Sort read from the
		// request.
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		try {
			// Passes null and 0 in the two slots that getMyAllMobileSign fills with start row and
			// page size and the export handlers fill with null, null.
			List<MobileSignBase> mobileSignList = mobileSignProxy.getShareMobileSign(userId,signUser,firstDay,lastDay,null,0,sort);
			TableValue table = new TableValue();
			table.setDatasetName("shareMobileSignList");
			table.setTableDatas(mobileSignList);		
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			String data = null;
			try {
				data = jr.toJsonString();
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
				ResponseUtil.writeFailed(response);
				return null;
			}
			ResponseUtil.write(response,data);
		} catch (Exception e) {
			e.printStackTrace();			
		} 
		return null;
	}
	
	public ActionForward searchShareMobileSign(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		return null;
	}
	public ActionForward getMobileSignSet(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		try {
			MobileSignProxy mobileSignProxy = new MobileSignProxy();
			MobileSignSet mobileSignSet = mobileSignProxy.getMobileSignSet();
			// The output of commonBeanToJson is wrapped in braces to form the JSON object written
			// to the response.
			String strSignSet = "{" + JsonUtil.commonBeanToJson(mobileSignSet,null)+"}";
			ResponseUtil.write(response,strSignSet);
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 保存签到参数设置
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveMobileSignSet(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// A missing cityName falls back to the default country-wide area; an empty string is kept
		// as the area name.
		String cityName = request.getParameter("cityName") == null?"中国":request.getParameter("cityName");
		String leader = request.getParameter("leader");
		String userIds = request.getParameter("userIds");
		String userNames = request.getParameter("userNames");
		MobileSignSet mobileSignSet = new MobileSignSet();
		mobileSignSet.setFid(UUID.randomUUID().toString());
		mobileSignSet.setMapArea(cityName);
		// The default area gets map level 5, any other city level 13, so a named city is shown
		// zoomed in further.
		if(StringUtils.equals(cityName, "中国")){
			mobileSignSet.setMapLevel(5);
		}else{
			mobileSignSet.setMapLevel(13);
		}
		// Only "leader" in any letter case selects leader mode; any other value, including none,
		// selects upper-leader mode, so exactly one of the two flags is true.
		if(StringUtils.equalsIgnoreCase("leader", leader)){
			mobileSignSet.setLeader(true);
			mobileSignSet.setUpperLeader(false);
		}else{
			mobileSignSet.setLeader(false);
			mobileSignSet.setUpperLeader(true);
		}
		// With no userIds, assignment is turned off and the assigned ids and names stay unset;
		// userNames is stored only alongside non-empty ids.
		if(StringUtils.isEmpty(userIds)){
			mobileSignSet.setAssign(false);
		}else{
			mobileSignSet.setAssign(true);
			mobileSignSet.setAssignUserId(userIds);
			mobileSignSet.setAssignUserName(userNames);
		}
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		// On success nothing is written to the response; only a failure writes one.
		try {
			mobileSignProxy.SaveMobileSignSet(mobileSignSet);
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	
	/**
	 * 获取下属签到列表_包括本人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getMyAllMobileSign(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate")==null?df.format(new Date()):request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		String signUser = "".equals(request.getParameter("signUser"))?null:request.getParameter("signUser");
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		List<Bean> searchSignList = null;
		// The page size is kept as a string and parsed wherever it is needed, giving 10 rows per
		// page.
		String rowCount = "10";
		Sort sort = new Sort(request);
		// The request's sort applies only when both name and type are non-blank; otherwise
		// createDate descending is used.
		if(StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		// Converts the 1-based page to a row offset, for example page 3 gives (3-1)*10 = 20; with
		// no page the offset is 0 and page is set to "1" for the response.
		if(StringUtils.isNotBlank(page)){
			startRow = (Integer.parseInt(page) -1)* Integer.parseInt(rowCount);//每页10条数据
		}else{
			page = "1";
		}
		int count = 0;
		try {
			// Fetches only the current page, then counts all matches with the same user, filter
			// and dates, so the pagination totals match the list.
			List<MobileSignBase> mobileSignList = mobileSignProxy.getShareMobileSign(userId,signUser,firstDay,lastDay,startRow,Integer.parseInt(rowCount),sort);
			searchSignList = createSearchSignResult(mobileSignList);
			count = mobileSignProxy.getShareMobileSignCount(userId,signUser,firstDay,lastDay);
			// Next and previous page indexes from PaginationInfo are copied into the form values
			// next to the current page.
			PaginationInfo pageInfo = new PaginationInfo(request,count,Integer.parseInt(rowCount),page);
			TableValue table = new TableValue();
			table.setDatasetName("workflowList");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(searchSignList);
			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("nextPageIndex",pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex",pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response,data);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		} 
	}
	/**
	 * Flattens sign records into Beans with the columns declared in the wrapper, in the order of
	 * the input list, adding the user's unit name from HrCache.
	 */
	private List<Bean> createSearchSignResult(List<MobileSignBase> mobileSignList) throws Exception {
		List<Bean> searchWorkflowList = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {"fid", "fname","funit","signDate","signAddress","signDesc","hasAsscessory"});
		Set<HrUnit> us;
		for(MobileSignBase mobileSign: mobileSignList){
			// Expects every record's user to be present in HrCache, because getUnits is called on
			// the lookup result without a check.
			us = HrCache.getInstance().getUser(mobileSign.getUserId()).getUnits();
			Iterator<HrUnit> it = us.iterator();
			Bean bean = workflowBeanWrapper.getBean("wfInstance");
			bean.setString("fid", mobileSign.getFid());
			bean.setString("fname", mobileSign.getUserName());
			// Only the first unit the set yields is used; for a user with no units, funit is left
			// unset.
			if(it.hasNext())
			bean.setString("funit", it.next().getFname());
			// The sign time is taken from the record's creation date and formatted with the second
			// entry of Constants.simpleDateFormate.
			bean.setString("signDate",CommonUtils.format(mobileSign.getCreateDate(), Constants.simpleDateFormate[1]));
			bean.setString("signAddress", mobileSign.getAddress());
			bean.setString("signDesc", mobileSign.getSignContent());
			bean.setString("hasAsscessory", String.valueOf(mobileSign.getHasAsscessory()));
			searchWorkflowList.add(bean);
		}
		return searchWorkflowList;
	}
	
	public ActionForward saveReply(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignReply mobileSign = new MobileSignReply();
		MobileSignProxy proxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		String fid = request.getParameter("fid");
		// A reply without fid gets a new random id, so each such call stores a new reply.
		if (StringUtils.isEmpty(fid)) {
			fid = UUID.randomUUID().toString();
		}
		String content = request.getParameter("content");	
		String signId = request.getParameter("signId");
		try{
			List<HrUser> hrUserS = new ArrayList<HrUser>();
			hrUserS = HrCache.getInstance().getUserUpperLeader(userId);
			StringBuffer ids = new StringBuffer();
			StringBuffer names = new StringBuffer();
			// Each id and name is followed by a comma, so both lists end with a trailing comma
			// when non-empty.
			for(HrUser u:hrUserS){
				if(u == null) continue; // a unit without a leader
				ids.append(u.getFid());
				ids.append(",");
				names.append(u.getFname());
				names.append(",");
			}
			// Expects the current user to be present in HrCache, since getFname is called on the
			// lookup result directly.
			String userName = HrCache.getInstance().getUser(userId).getFname();
			mobileSign.setFid(fid);
			mobileSign.setSignfid(signId);
			mobileSign.setUserId(userId);
			mobileSign.setUserName(userName);
			mobileSign.setContent(content);
			// Replies are always saved with no attachment and stamped with the current server
			// time.
			mobileSign.setHasAsscessory(false);
			mobileSign.setCreateDate(new Date());
			proxy.SaveMobileSignReply(mobileSign);
			ResponseUtil.writeSuccess(response);
            return null;
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}


	}
	
	/**
	 * Pre-check for export: writes success only when the full, unpaged query returns at least one
	 * record, and failure otherwise.
	 */
	public ActionForward exportCheck(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate")==null?df.format(new Date()):request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		String signUser = "".equals(request.getParameter("signUser"))?null:request.getParameter("signUser");
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		boolean haveExport = false;
		try {
			// When the request yields no user id, it is taken from the E3 session bound to the
			// HTTP session.
			if(StringUtils.isEmpty(userId)){
				HttpSession session = request.getSession();
				userId = E3Server.getInstance().getSessionManager()
				   .getSession(session).getUserId();
			}
			List<MobileSignBase> mobileSignList = mobileSignProxy.getShareMobileSign(userId,signUser,firstDay,lastDay,null,null,sort);
			if(mobileSignList != null && mobileSignList.size()>0){
				haveExport = true;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		} 
		if(haveExport){
			ResponseUtil.writeSuccess(response);
		}else{
			ResponseUtil.writeFailed(response);
		}
		return mapping.findForward(null);
	}
	
	/**
	 * Streams every matching record as an Excel download built by the proxy, with the same filters
	 * and sort as exportCheck.
	 */
	public ActionForward exportUser(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		MobileSignProxy mobileSignProxy = new MobileSignProxy();
		String userId = RequestUtil.getUserId(request);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String firstDay = request.getParameter("beginDate")==null?df.format(new Date()):request.getParameter("beginDate");
		String lastDay = request.getParameter("endDate")==null?df.format(new Date()):request.getParameter("endDate");
		String signUser = "".equals(request.getParameter("signUser"))?null:request.getParameter("signUser");
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		List<MobileSignBase> mobileSignList = null;
		try {
			if(StringUtils.isEmpty(userId)){
				HttpSession session = request.getSession();
				userId = E3Server.getInstance().getSessionManager()
				   .getSession(session).getUserId();
			}
			// If this query throws, the error is only logged and mobileSignList stays null, and it
			// is still handed to toExcel below.
			mobileSignList = mobileSignProxy.getShareMobileSign(userId,signUser,firstDay,lastDay,null,null,sort);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		} 
		OutputStream out = null;
		try {
			Workbook workBook =  mobileSignProxy.toExcel(mobileSignList);
			// A null workbook ends the action before any download header or content is written.
			if(workBook == null){
				return mapping.findForward(null);
			}	
			response.setContentType("application/x-msdownload"); 
			// The file name's bytes in the platform default charset are reinterpreted as
			// ISO-8859-1 so they pass into the header unchanged.
			response.setHeader("Content-Disposition", "attachment; filename=\"" 
			+new String("签到记录.xls".getBytes(), "ISO-8859-1")+ "\""); 
			out = response.getOutputStream();
			workBook.write(out);
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(null);
		}finally{
			// Errors while closing the response stream are ignored, since the workbook has already
			// been written or the write has failed.
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
			}
		}
        return mapping.findForward(null);
	}
	
}
