/*
 * Serves the screens and AJAX calls for recording customer visits: it opens add, edit and view
 * pages, saves, edits and deletes visit records, and returns a paged JSON visit list. Each handler
 * is a Struts dispatch method that reads request parameters. It fills a Visit or loads one through
 * VisitProxy, and either forwards to a named view with request attributes set or writes a plain or
 * JSON body and returns null. The page-opening methods first load the visit-type list via
 * getCustomerTypeList. The manager page also gets preset date ranges computed by getTime and the
 * month helpers. Every write handler logs its outcome with OperateLogManager under the same
 * operation code, 41, on both success and failure.
 */
package com.e3.model.customers;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.systemparam.CustomerTypeListInfoProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.Customer;
import com.e3.orm.e3.CustomerTypeListInfo;
import com.e3.orm.e3.LinkMan;
import com.e3.orm.e3.Opportunity;
import com.e3.orm.e3.Visit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

public class VisitAction extends DispatchAction{
	/**
	 * 到添加拜访界面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward toAddVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		// Here the "fid" parameter is the contact's id, not a visit id. The new visit's own id is
		// a fresh random UUID placed in the "fid" attribute, and the form posts it back to
		// addVisit.
		String returnUrl="toAddVisit";
		String fid=request.getParameter("fid");
		LinkManProxy linkmanproxy=new LinkManProxy();
		LinkMan linkman=linkmanproxy.getLinkManByFid(fid);
		//拜访类型
		getCustomerTypeList(request);
		request.setAttribute("linkman", linkman);
		request.setAttribute("user", RequestUtil.getUser(request).getFname());
		request.setAttribute("userid", RequestUtil.getUserId(request));
		request.setAttribute("fid", UUID.randomUUID().toString());
		request.setAttribute("linkmanid", fid);
		// Customer id and name come from the contact record, so the form opens already tied to
		// that contact's customer.
		request.setAttribute("customerid", linkman.getCustomerId());
		request.setAttribute("customername", linkman.getCustomerName());
		
		return mapping.findForward(returnUrl);
	}
	
	public ActionForward toAddVisitTab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String returnUrl="toAddVisitTab";
		// In this variant "fid" is a customer id; it is still exposed as "linkmanid", so the
		// shared add form posts it back in that field.
		String fid=request.getParameter("fid");
		CustomerProxy customerProxy = new CustomerProxy();
		Customer customer = customerProxy.getCustomerByFid(fid);
//		拜访类型
		getCustomerTypeList(request);
		request.setAttribute("user", RequestUtil.getUser(request).getFname());
		request.setAttribute("userid", RequestUtil.getUserId(request));
		request.setAttribute("fid", UUID.randomUUID().toString());
		request.setAttribute("linkmanid", fid);
		request.setAttribute("customerid", customer.getFid());
		request.setAttribute("customername", customer.getCustomerName());
		
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 儲存拜訪
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		// The fid read here is the UUID that the add page generated, so the client supplies the
		// new record's primary key.
		String fid=request.getParameter("fid");
		String type=request.getParameter("type");
		String linkmanid=request.getParameter("linkmanid");
		String customerid=request.getParameter("customerid");
		String customername=request.getParameter("customername");
		String linkman=request.getParameter("linkman");
		String cratedate=request.getParameter("cratedate");
		String reason=request.getParameter("reason");
		String visittype=request.getParameter("visittype");
		String otheruser=request.getParameter("otheruser");
		String result=request.getParameter("result");
		String memo=request.getParameter("memo");
		String hasaccessory=request.getParameter("hasaccessory");
		Visit visit=new Visit();
		
		visit.setFid(fid);
		visit.setCratedate(cratedate);
		visit.setCreateuser(RequestUtil.getUserId(request));
		visit.setCustomerid(customerid);
		visit.setFid(fid);
		// new Boolean(String) is true only for "true" in any letter case; a missing parameter
		// (null) or any other text gives false, which later stops attachment lookups.
		visit.setHasaccessory(new Boolean(hasaccessory));
		// New records start with the delete flag at 0.
		visit.setIsDel(0);
		visit.setLinkman(linkman);
		visit.setMemo(memo);
		visit.setOtheruser(otheruser);
		visit.setReason(reason);
		visit.setResult(result);
		visit.setCustomername(customername);
		visit.setVisittype(visittype);
		// Everything from the customer lookup on is guarded, so any failure there, in the insert
		// or in the response write logs a failed operation and writes the failure body instead of
		// propagating.
		try {
			CustomerProxy custoemrProxy = new CustomerProxy();
			Customer customer = custoemrProxy.getCustomerByFid(customerid);
			// The customer's transferid is copied onto the visit; the view pages later use it to
			// look up the name they display as the creator.
			visit.setTransferid(customer.getTransferid());
			VisitProxy visitProxy=new VisitProxy();
			visitProxy.addVisit(visit);
			OperateLogManager.addOperation(request,"新增拜访",true, 41);
			// The response body tells the page where to return: callers sending type "3" or "4"
			// came from a customer page and get the customer id back; any other type, including
			// none, gets the contact id.
			if("3".equals(type)||"4".equals(type))
				ResponseUtil.write(response,customerid);
			else
				ResponseUtil.write(response,linkmanid);
		} catch (Exception e) {
			OperateLogManager.addOperation(request,"新增拜访",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	
	/**
	 * Shared helper for every page that shows a visit-type selector; it only sets a request
	 * attribute and returns nothing.
	 */
	private void getCustomerTypeList(HttpServletRequest request) throws Exception {
		CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
		List <CustomerTypeListInfo> visitTypeListInfo = customerTypeListInfoProxy.getVisitTypeList();
		request.setAttribute("visitTypeListInfo", visitTypeListInfo);
	}
	
	/**
	 * 到拜访管理界面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward toVisitManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String returnUrl="toVisitManager";
		//拜访类型
		getCustomerTypeList(request);
		// Each preset is a separate getTime call, and each call builds a fresh Calendar from the
		// current time. Types 2 to 6 give this week, this month, the last 3 months, the last 6
		// months and the last year.
		request.setAttribute("beginweek", getTime("2").get("beginDate"));
		request.setAttribute("endweek", getTime("2").get("endDate"));
		request.setAttribute("beginmonth", getTime("3").get("beginDate"));
		request.setAttribute("endmonth", getTime("3").get("endDate"));
		request.setAttribute("recent3beginmonth", getTime("4").get("beginDate"));
		request.setAttribute("recent3endmonth", getTime("4").get("endDate"));	
		request.setAttribute("recent6beginmonth", getTime("5").get("beginDate"));
		request.setAttribute("recent6endmonth", getTime("5").get("endDate"));
		request.setAttribute("recentbeginyear", getTime("6").get("beginDate"));
		request.setAttribute("recentendyear", getTime("6").get("endDate"));
		// The current user's id is exposed as "sessionid" for the page's own use.
		request.setAttribute("sessionid", RequestUtil.getUserId(request));
		
		return mapping.findForward(returnUrl);
	}
	/**
	 * 拜访数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVisitList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		//获取页面的参数
		String page=request.getParameter("page");
		// rowCount must be a decimal integer; it is parsed inside the try, so a missing or
		// non-numeric value ends in the failure response.
		String rowCount=request.getParameter("rowCount");
		String name=request.getParameter("name");
		String customers=request.getParameter("customers");
		String visitType=request.getParameter("visitType");
		String reason=request.getParameter("reason");
		String begindate=request.getParameter("begindate");
		String enddate=request.getParameter("enddate");
		Map<String,Object> map=new HashMap<String, Object>();
		
		// The list is always limited to visits created by the current user; the other filters come
		// straight from the request and may be null.
		map.put("createuser", RequestUtil.getUserId(request));
		map.put("name", name);
		map.put("customers", customers);
		map.put("visitType", visitType);
		map.put("reason", reason);
		map.put("begindate", begindate);
		map.put("enddate", enddate);
		try {
			VisitProxy visitproxy=new VisitProxy();
			int count=0;
			// The total is counted with the same filter map as the page query, so page numbers and
			// the count stay consistent.
			count=visitproxy.getLinkVisitsCount(map);
			PaginationInfo pageInfo= new PaginationInfo(request,count,Integer.parseInt(rowCount),page);
			// The page index is taken back from PaginationInfo rather than the raw parameter, so
			// the offset is based on the index that PaginationInfo settles on.
			page=pageInfo.getPageIndex()+"";
			int startRow=0;
			if(StringUtils.isNotBlank(page)){
				// Offset is zero-based: page 3 with rowCount 10 gives startRow (3-1)*10 = 20, so
				// rows 21 to 30 are fetched.
				startRow=(Integer.parseInt(page)-1)*(Integer.parseInt(rowCount));
			}
			List<Bean> enumvisitlist=null;
			List<Visit> visitlist=visitproxy.getVisits(map, startRow, Integer.parseInt(rowCount));
			// The second argument of createEnumVisit is not read by it, so null is passed.
			enumvisitlist=createEnumVisit(visitlist,null);
			//转换为JSON数据
			TableValue table=new TableValue();
			// The client reads the rows under the dataset name "enumvisitlist"; renaming it here
			// requires the page script to change too.
			table.setDatasetName("enumvisitlist");
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumvisitlist);
			FormValue formValue=new FormValue();
			formValue.addValue("page",page);
			formValue.addValue("visitCount",count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			// The date filters are echoed back through toString, so a request without begindate or
			// enddate fails here and ends in the failure response.
			formValue.addValue("begindate",map.get("begindate").toString());
			formValue.addValue("enddate",map.get("enddate").toString());
			
			JsonResult jr=new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data=jr.toJsonString();
			ResponseUtil.write(response,data);
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * Converts Visit entities into generic Beans for the JSON table. The wrapper declares the nine
	 * column names once, and each row is a bean of type "visits" with those columns.
	 */
	private List<Bean> createEnumVisit(List<Visit> visitlist,Object object) throws Exception {
		List<Bean> enumvisit=new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","linkman","cratedate"
				,"visittype","otheruser","result","action","customerid","opportunityname"
				});
		// Rows keep the order of the input list; an empty list yields an empty table.
		for(Visit visit:visitlist){
			Bean bean=workflowBeanWrapper.getBean("visits");
			bean.setString("fid", visit.getFid()); 
			bean.setString("linkman", visit.getLinkman());
			bean.setString("cratedate", visit.getCratedate());
			bean.setString("visittype", visit.getVisittype());
			bean.setString("otheruser", visit.getOtheruser());
			bean.setString("result", visit.getResult());
			// The "customerid" column is filled from the visit's customer name, so the table
			// displays a name under that key.
			bean.setString("customerid", visit.getCustomername());
			bean.setString("opportunityname", visit.getOpportunityname());
			// The "action" column is always "0" for every row.
			bean.setString("action", "0");
			enumvisit.add(bean);
		}
		return enumvisit;
	}
	
	/**
	 * 查看拜访
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward viewVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		
		String returnUrl="toViewVisit";
		String fid=request.getParameter("fid");
		String type=request.getParameter("ttype");
		// The "ttype" parameter names the page the user came from. Each of the four known values
		// selects the detail view and sets a Chinese breadcrumb label in "ctype". Any other value,
		// or none, keeps the plain view with no label.
		if("par_customer".equals(type)){
			returnUrl="toViewVisitDetail";
			request.setAttribute("ctype", "客户列表");
		}else if("par_visit".equals(type)){
			returnUrl="toViewVisitDetail";
			request.setAttribute("ctype", "客户拜访");
		}else if("par_oppor".equals(type)){
			returnUrl="toViewVisitDetail";
			request.setAttribute("ctype", "客户商机");
		}else if("par_linkman".equals(type)){
			returnUrl="toViewVisitDetail";
			request.setAttribute("ctype", "客户联系人");
		}
		
		
		VisitProxy visitProxy=new VisitProxy();
		try {
			Visit visit=visitProxy.getVisitByFid(fid);
			// Createuser is overwritten only on this in-memory copy, for display: it becomes the
			// full name of the HR user whose id is the visit's transferid.
			visit.setCreateuser(HrCache.getInstance().getUser(visit.getTransferid()).getFname());
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			
			// Attachments are fetched only when the visit's accessory flag is set; otherwise the
			// view gets an empty list, never null.
			if(visit.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			
			request.setAttribute("visit", visit);
			request.setAttribute("attachList", attachList);
		} catch (Exception e) {
			// On any failure the error is logged and the forward still happens, but without
			// "visit" or "attachList" attributes.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 查看拜访视图
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward viewVisitTab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String returnUrl="toViewVisitTab";
		String fid=request.getParameter("fid");		
		
		
		VisitProxy visitProxy=new VisitProxy();
		try {
			// Same loading steps as viewVisit, with the tab view as the only target; the customer
			// id is also exposed so the tab can link back to its customer.
			Visit visit=visitProxy.getVisitByFid(fid);
			visit.setCreateuser(HrCache.getInstance().getUser(visit.getTransferid()).getFname());
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(visit.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			
			request.setAttribute("visit", visit);
			request.setAttribute("customerid", visit.getCustomerid());
			request.setAttribute("attachList", attachList);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 到修改拜访界面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toEditVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		// The target starts as "error" and becomes the edit view only after every step has
		// succeeded, so any exception leads to the error forward.
		String returnUrl="error";
		String fid=request.getParameter("fid");		
		
		
		VisitProxy visitProxy=new VisitProxy();
		try {
			Visit visit=visitProxy.getVisitByFid(fid);
			// For the edit form the creator field is set to the current user's name, not the
			// stored value.
			visit.setCreateuser(RequestUtil.getUser(request).getFname());			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(visit.getHasaccessory()) {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			
			//拜访类型
			getCustomerTypeList(request);
		
			CustomerProxy customerProxy = new CustomerProxy();
			// Loads the current user's own customers as JSON for the customer picker tree on the
			// edit form.
			String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));			
			request.setAttribute("treeData", treeData);

			
			request.setAttribute("user", RequestUtil.getUser(request).getFname());
			request.setAttribute("visit", visit);
			request.setAttribute("attachList", attachList);
			returnUrl="toEditVisit";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	public ActionForward toEditVisitTab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){ 
		// Unlike toEditVisit, the target starts as the edit view and is switched to "error" in the
		// catch; the outcome is the same. This tab variant loads no customer tree.
		String returnUrl="toEditVisitTab";
		String fid=request.getParameter("fid");		
		
		
		VisitProxy visitProxy=new VisitProxy();
		try {
			Visit visit=visitProxy.getVisitByFid(fid);
			visit.setCreateuser(RequestUtil.getUser(request).getFname());			
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(visit.getHasaccessory()) {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			
			//拜访类型
			getCustomerTypeList(request);
			
			request.setAttribute("user", RequestUtil.getUser(request).getFname());
			request.setAttribute("visit", visit);
			request.setAttribute("attachList", attachList);
			request.setAttribute("customerid", visit.getCustomerid());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			returnUrl="error";
		}
		return mapping.findForward(returnUrl);
	}
	/**
	 * 修改拜访
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String fid=request.getParameter("fid");
		String cratedate=request.getParameter("cratedate");
		String reason=request.getParameter("reason");
		String visittype=request.getParameter("visittype");
		String otheruser=request.getParameter("otheruser");
		String result=request.getParameter("result");
		String memo=request.getParameter("memo");
		String linkman=request.getParameter("linkman");
		String customername=request.getParameter("customername");
		String customerid=request.getParameter("customerid");
		String hasaccessory=request.getParameter("hasaccessory");
		try {						
			VisitProxy visitProxy=new VisitProxy();
			// The stored visit is loaded first and only the form fields are overwritten, so fields
			// the form does not send, such as transferid and the opportunity link, keep their
			// stored values.
			Visit visit = visitProxy.getVisitByFid(fid);
			visit.setCratedate(cratedate);
			// Editing records the current user as creator, replacing whoever created the visit.
			visit.setCreateuser(RequestUtil.getUserId(request));
			// As in addVisit, only "true" in any letter case keeps the attachment flag set; a
			// missing parameter clears it.
			visit.setHasaccessory(new Boolean(hasaccessory));
			// Saving an edit always resets the delete flag to 0.
			visit.setIsDel(0);
			visit.setMemo(memo);
			visit.setOtheruser(otheruser);
			visit.setLinkman(linkman);
			visit.setReason(reason);
			visit.setResult(result);
			// This variant lets the form move the visit to another customer; editVisitTab does not
			// read customerid and keeps the stored one.
			visit.setCustomerid(customerid);
			visit.setCustomername(customername);
			visit.setVisittype(visittype);
			visitProxy.editVisit(visit);
			OperateLogManager.addOperation(request,"修改拜访",true, 41);
			// The reply is the generic success body, whereas the tab variant replies with the
			// customer id.
			ResponseUtil.writeSuccess(response);
			
		} catch (Exception e) {
			OperateLogManager.addOperation(request,"修改拜访",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * Tab variant of editVisit: it applies the same field updates except customerid, and replies
	 * with the visit's stored customer id so the tab can go back to that customer.
	 */
	public ActionForward editVisitTab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String fid=request.getParameter("fid");
		String cratedate=request.getParameter("cratedate");
		String reason=request.getParameter("reason");
		String visittype=request.getParameter("visittype");
		String otheruser=request.getParameter("otheruser");
		String result=request.getParameter("result");
		String memo=request.getParameter("memo");
		String linkman=request.getParameter("linkman");
		String customername=request.getParameter("customername");
		String hasaccessory=request.getParameter("hasaccessory");
		try {						
			VisitProxy visitProxy=new VisitProxy();
			Visit visit = visitProxy.getVisitByFid(fid);
			visit.setCratedate(cratedate);
			visit.setCreateuser(RequestUtil.getUserId(request));
			visit.setHasaccessory(new Boolean(hasaccessory));
			visit.setIsDel(0);
			visit.setMemo(memo);
			visit.setOtheruser(otheruser);
			visit.setLinkman(linkman);
			visit.setReason(reason);
			visit.setResult(result);
			visit.setCustomername(customername);
			visit.setVisittype(visittype);
			visitProxy.editVisit(visit);
			OperateLogManager.addOperation(request,"修改拜访",true, 41);
			// The id written here is the one loaded from storage, since this method never changes
			// it.
			ResponseUtil.write(response,visit.getCustomerid());
		} catch (Exception e) {
			OperateLogManager.addOperation(request,"修改拜访",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	
	/**
	 * 删除拜访
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		// Deletion is done by VisitProxy using only the visit id, and the reply is the generic
		// success or failure body.
		String fid=request.getParameter("fid");
		VisitProxy visitProxy=new VisitProxy();
		try {
			visitProxy.deleteVist(fid);
			OperateLogManager.addOperation(request,"删除拜访",true, 41);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request,"删除拜访：",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	public ActionForward deleteVisitTab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String fid=request.getParameter("fid");
		VisitProxy visitProxy=new VisitProxy();
		try {
			// The customer id is read before deletion so the reply can carry it whatever
			// deleteVist does to the stored record; if the lookup fails, nothing is deleted and
			// the failure body is written.
			String customnerid=visitProxy.getVisitByFid(fid).getCustomerid();
			visitProxy.deleteVist(fid);
			OperateLogManager.addOperation(request,"删除拜访",true, 41);
			ResponseUtil.write(response,customnerid);
		} catch (Exception e) {
			OperateLogManager.addOperation(request,"删除拜访：",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	//按类型获取起止日期
	private Map<String, Object> getTime(String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date endDate = calendar.getTime();
		map.put("endDate", sdf.format(endDate));
		if ("1".equals(type)) {
			map.put("endDate", "");
			map.put("beginDate", "");
		} else if ("2".equals(type)) {
			// Setting DAY_OF_WEEK moves within the current week as defined by the default locale's
			// first day of week, so the Monday found is that week's Monday.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			map.put("beginDate", sdf.format(calendar.getTime()));
			// Moving to Sunday and then adding one week gives the range end; under a Sunday-first
			// calendar, on a Wednesday this yields the Sunday right after the Monday found above.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			map.put("endDate", sdf.format(calendar.getTime()));

		} else if ("3".equals(type)) {
			// This month's range comes from the two helpers below, each of which reads the clock
			// again.
			map.put("beginDate", getMonthFirstDay());
			map.put("endDate", getMonthLastDay());
		}else if ("4".equals(type)) {
			// The calendar is lenient, so a negative month rolls back into the previous year: a
			// month index of 1 minus 3 becomes -2, which normalizes to index 10 of the year
			// before. A day of month beyond the target month's length also rolls forward into the
			// next month.
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
			Date beginDate = calendar.getTime();
			map.put("beginDate", sdf.format(beginDate));
		
		
		}else if ("5".equals(type)) {
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 6);
			Date beginDate = calendar.getTime();
			map.put("beginDate", sdf.format(beginDate));
		
		
		}else if ("6".equals(type)) {
			// One year back from today; on a leap day the lenient calendar rolls the missing date
			// forward into the next month.
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			Date beginDate = calendar.getTime();
			map.put("beginDate", sdf.format(beginDate));
		}
		return map;
	}
	
//本月第一天
	public String getMonthFirstDay() {
		Calendar calendar = Calendar.getInstance();
		// getActualMinimum for DAY_OF_MONTH is 1 for the Gregorian calendar, so this yields the
		// first of the current month.
		calendar.set(Calendar.DAY_OF_MONTH, calendar
				.getActualMinimum(Calendar.DAY_OF_MONTH));
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleFormate.format(calendar.getTime());
	}

	// 本月最后一天
	public String getMonthLastDay() {
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum follows the current month's real length, for example 28 or 29 for
		// February depending on the year, and 30 or 31 for other months.
		calendar.set(Calendar.DAY_OF_MONTH, calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleFormate.format(calendar.getTime());
	}
	
	public ActionForward toAddOppVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String returnUrl="toAddOppVisit";
		// Here "fid" is an opportunity id. It is also exposed as "linkmanid" so the shared form
		// fields are filled, while the visit itself gets a new UUID.
		String fid=request.getParameter("fid");
		OpportunityProxy opportunityproxy=new OpportunityProxy();
		Opportunity opportunity=opportunityproxy.getOpportunityFid(fid);
		//拜访类型
		getCustomerTypeList(request);
		request.setAttribute("opportunity", opportunity);
		request.setAttribute("user", RequestUtil.getUser(request).getFname());
		request.setAttribute("userid", RequestUtil.getUserId(request));
		request.setAttribute("fid", UUID.randomUUID().toString());
		request.setAttribute("linkmanid", fid);
		request.setAttribute("customerid", opportunity.getCustomerid());
		request.setAttribute("customername", opportunity.getCustomername());
		// The opportunity's id and customer are passed so the saved visit can be linked to this
		// opportunity through addOppVisit.
		request.setAttribute("opportunityid", opportunity.getFid());
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * Same record building and error handling as addVisit, with the opportunity id and name added
	 * to the visit. It always replies with the opportunity id so the page can return to that
	 * opportunity.
	 */
	public ActionForward addOppVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String fid=request.getParameter("fid");
		String customerid=request.getParameter("customerid");
		String customername=request.getParameter("customername");
		String linkman=request.getParameter("linkman");
		String cratedate=request.getParameter("cratedate");
		String reason=request.getParameter("reason");
		String visittype=request.getParameter("visittype");
		String otheruser=request.getParameter("otheruser");
		String result=request.getParameter("result");
		String opportunityname=request.getParameter("opportunityname");
		String opportunityid=request.getParameter("opportunityid");
		String memo=request.getParameter("memo");
		String hasaccessory=request.getParameter("hasaccessory");
		Visit visit=new Visit();
		
		visit.setFid(fid);
		visit.setCratedate(cratedate);
		visit.setCreateuser(RequestUtil.getUserId(request));
		visit.setCustomerid(customerid);
		visit.setFid(fid);
		visit.setHasaccessory(new Boolean(hasaccessory));
		visit.setIsDel(0);
		visit.setLinkman(linkman);
		visit.setMemo(memo);
		visit.setOtheruser(otheruser);
		visit.setReason(reason);
		visit.setResult(result);
		visit.setCustomername(customername);
		visit.setOpportunityid(opportunityid);
		visit.setOpportunityname(opportunityname);
		visit.setVisittype(visittype);
		try {
			CustomerProxy custoemrProxy = new CustomerProxy();
			Customer customer = custoemrProxy.getCustomerByFid(customerid);
			// As in addVisit, the visit's transferid comes from the owning customer, which must
			// load successfully or the insert is skipped and the failure body is written.
			visit.setTransferid(customer.getTransferid());
			VisitProxy visitProxy=new VisitProxy();
			visitProxy.addVisit(visit);
			OperateLogManager.addOperation(request,"新增拜访",true, 41);
			ResponseUtil.write(response,opportunityid);

		} catch (Exception e) {
			OperateLogManager.addOperation(request,"新增拜访",false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * Opens a free-standing new-visit page: no contact, customer or opportunity is preset, so the
	 * page gets the user's customer tree to pick from, plus a fresh UUID to use as the new visit's
	 * id.
	 */
	public ActionForward toNewVisit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		String returnUrl="toNewVisit";
		CustomerProxy customerProxy = new CustomerProxy();
		String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));
		request.setAttribute("fid", UUID.randomUUID().toString());
		request.setAttribute("treeData", treeData);
		request.setAttribute("user", RequestUtil.getUser(request).getFname());
		return mapping.findForward(returnUrl);
	}
	
}
