/*
 * Serves the browser pages for sales opportunities tied to customers: showing add and edit forms,
 * saving new and changed records, listing them page by page as JSON, viewing one record with its
 * attachments, and deleting. Each public method is a request handler that reads request
 * parameters, calls OpportunityProxy or CustomerProxy, and then either forwards to a named view or
 * writes straight to the response and returns null. The paired "Tab" handlers do the same work
 * from inside a customer's page, so they hand the customer id back or keep it on the record.
 * Form-showing handlers share getOpportunityTypeList to fill the source, stage and state choice
 * lists. Adds, edits and deletes each record one operation-log entry with a success flag before
 * replying.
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
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.Opportunity;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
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

/**
 * Struts DispatchAction picks one of these public methods for each request from a parameter named
 * in the action mapping, so each method's name is part of the URL contract with the pages and must
 * not be renamed alone.
 */
public class OpportunityAction  extends DispatchAction 
{ 	
	
	  //增加商机
	  public ActionForward toAddOpponuity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	  {
		  // The string is a forward name looked up in the Struts mapping, not a path; the Tab
		  // variant below differs only in this name.
		  String returnUrl = "toAddOpponuity";
		  String customerid = request.getParameter("fid"); 
		  this.getOpportunityTypeList(request);
		  // A fresh random fid is handed to the form before anything is saved, so the page posts
		  // it back to addOpponuity as the new record's key; the view handlers later pass that
		  // same fid to getAccessorys to find the attachments.
		  request.setAttribute("fid", UUID.randomUUID().toString() );
		  // The customer is loaded here only to show its name; a customer id that finds no
		  // customer will fail at getCustomerName and the exception leaves this method, since it
		  // declares throws Exception.
		  request.setAttribute("customername", new CustomerProxy().getCustomerByFid(customerid).getCustomerName());
		  request.setAttribute("customerid", customerid);
		  return mapping.findForward(returnUrl);  
	  }
	  //增加商机(Tab)
	  public ActionForward toAddOpponuityTab(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	  {
		  String returnUrl = "toAddOpponuityTab";
		  String customerid = request.getParameter("fid"); 
		  this.getOpportunityTypeList(request);
		  request.setAttribute("fid", UUID.randomUUID().toString() );
		  request.setAttribute("customername", new CustomerProxy().getCustomerByFid(customerid).getCustomerName());
		  request.setAttribute("customerid", customerid);
		  return mapping.findForward(returnUrl);  
	  }
	  /**
	   * Saves a new opportunity from the posted form and replies with the customer id on success,
	   * or the failure reply otherwise; returning null tells Struts the response is already
	   * written and no forward follows.
	   */
	  public ActionForward addOpponuity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  String fid = request.getParameter("fid");
		  String customerid = request.getParameter("customerid");
		  String customername = request.getParameter("customername");
		  String fname = request.getParameter("fname");
		  String content = request.getParameter("content");
		  String source = request.getParameter("source");
		  String stage = request.getParameter("stage");
		  String state = request.getParameter("state");
		  String plandate = request.getParameter("plandate");
		  String linkman =request.getParameter("linkman");
		  // Blank date fields become null so an empty date is stored as no date; the money fields
		  // get no such step and pass through as received, empty string included.
		  if(plandate==null||plandate.isEmpty())
			  plandate = null;
		  String planmoney = request.getParameter("planmoney");
		  String contractmoney = request.getParameter("contractmoney");
		  String actualdate = request.getParameter("actualdate");
		  if(actualdate==null||actualdate.isEmpty())
			  actualdate = null;
		  String department = request.getParameter("department");
		  String responser = request.getParameter("responser");
		  String createdate = request.getParameter("createdate");
		  if(createdate==null||createdate.isEmpty())
			  createdate = null;
		  String hasaccessory = request.getParameter("hasaccessory");
		  String memo = request.getParameter("memo");
		  
		  // The record is built from request values first; the fid comes from the form, which got
		  // it from toAddOpponuity.
		  Opportunity opportunity = new Opportunity();
		  opportunity.setActualdate(actualdate);
		  opportunity.setCustomername(customername);
		  opportunity.setContent(content);
		  opportunity.setContractmoney(contractmoney);
		  // The creator is always the logged-in user from the request, never a posted field, so
		  // the form cannot set it.
		  opportunity.setCreatorid(RequestUtil.getUserId(request));
		  opportunity.setCreatedate(createdate);
		  opportunity.setCustomerid(customerid);
		  opportunity.setDepartment(department);
		  opportunity.setFid(fid);
		  opportunity.setLinkman(linkman);
		  opportunity.setFname(fname);
		  // Boolean(String) is true only for "true" in any letter case; "1", "yes", an empty value
		  // or a missing parameter all give false, which later makes the view handlers skip the
		  // attachment lookup.
		  opportunity.setHasaccessory(new Boolean(hasaccessory));
		  // New records start with isDel 0; the edit handlers set it to 0 again on each save.
		  opportunity.setIsDel(0);
		  opportunity.setMemo(memo);
		  opportunity.setPlandate(plandate);
		  opportunity.setPlanmoney(planmoney);
		  opportunity.setResponser(responser);
		  opportunity.setSource(source);
		  opportunity.setStage(stage);
		  opportunity.setState(state);
		  try{
			  CustomerProxy custoemrProxy = new CustomerProxy();
			  Customer customer = custoemrProxy.getCustomerByFid(customerid);
			  // The transfer id is copied from the owning customer at creation time, and the list
			  // view later turns it into the owner's name through HrCache.
			  opportunity.setTransferid(customer.getTransferid());
			  OpportunityProxy opportunityproxy =new OpportunityProxy();
			  opportunityproxy.addOpportunity(opportunity);
			  // The log entry is written only after addOpportunity returns, so a failed insert
			  // falls to the catch and is logged with false instead.
			  OperateLogManager.addOperation(request, "新增商机", true, 42);//操作日志
			  ResponseUtil.write(response, customerid);
		  }
		  catch (Exception e) {
			  // Any exception from the customer lookup or the insert lands here, including a
			  // customer id that finds no customer, and the client gets the failure reply rather
			  // than an error page.
			  OperateLogManager.addOperation(request, "新增商机", false, 42);//操作日志
			  ResponseUtil.writeFailed(response);
			  e.printStackTrace();
			  e.printStackTrace(LogUtil.getErrorStream(this.log));
		  }
		  return null;  
	  }
	//获取商机的所有类型设置
	  private void getOpportunityTypeList(HttpServletRequest request)  throws Exception{
			// Loads the three choice lists for the opportunity forms and puts them on the request
			// under fixed names the pages read; each handler that shows a form must call this
			// before forwarding.
			CustomerTypeListInfoProxy customerTypeListInfoProxy =new CustomerTypeListInfoProxy();
			List<CustomerTypeListInfo> opportunitySourceList = customerTypeListInfoProxy.getOpportunitySourceList();
			List<CustomerTypeListInfo> opportunityStageList = customerTypeListInfoProxy.getOpportunityStageList();
			List<CustomerTypeListInfo> opportunityStateList = customerTypeListInfoProxy.getOpportunityStateList();
			request.setAttribute("opportunitySourceList", opportunitySourceList);
			request.setAttribute("opportunityStageList", opportunityStageList);
			request.setAttribute("opportunityStateList", opportunityStateList);

	  }
	  
	//跳转到商机管理界面
	  public ActionForward toOpportunityManager(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	  {
		  // Prepares the management page: the organisation tree JSON, the user's units, the choice
		  // lists and the user id under the name sessionid.
		  String returnUrl = "toOpportunityManager";
			CustomerProxy customerProxy = new CustomerProxy();		
			List<HrUnit> unitList = new ArrayList<HrUnit>();
			String treeData = customerProxy.getOrgJSON();
			request.setAttribute("treeData", treeData);
			
			String userId = RequestUtil.getUserId(request);
			unitList = customerProxy.getUnitList(userId);
			// unitList is put on the request only when it has entries, so the page sees no
			// attribute at all rather than an empty list when the user has no units.
			if(unitList!=null&&unitList.size()>0)
			request.setAttribute("unitList", unitList);
			this.getOpportunityTypeList(request);
			request.setAttribute("sessionid", RequestUtil.getUserId(request)); 
		  return mapping.findForward(returnUrl);  
	  }
	  /**
	   * The warning is suppressed for the casts of getChildren results to List<HrUnit> in the
	   * department loop below.
	   */
	  @SuppressWarnings("unchecked")
	public ActionForward getOpportunityList(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		    // Returns one page of the user's opportunities as JSON; rowCount must parse as an int
		    // or the catch sends the failure reply, and every filter parameter goes into the map
		    // as received, null included.
		    String rowCount = request.getParameter("rowCount");
			String page = request.getParameter("page");
			String stage = request.getParameter("stage");
			String state = request.getParameter("state");
			String name = request.getParameter("name");
			String source = request.getParameter("source");
			String customername = request.getParameter("customername");
			String departmentId = request.getParameter("departmentId");
			String flag = request.getParameter("flag");
			String begindate = request.getParameter("begindate");
			String enddate = request.getParameter("enddate");
			String moneylt = request.getParameter("moneylt");
			String moneygt = request.getParameter("moneygt");
			
			Map<String,Object> map = new HashMap<String,Object> ();
			// creatorId is always the logged-in user, so the filter map starts from the caller's
			// own identity.
			map.put("creatorId",RequestUtil.getUserId(request));
			map.put("stage",stage);
			map.put("state",state);
			map.put("name",name);
			map.put("source", source);
			map.put("customername", customername);		
			map.put("flag", flag);
			map.put("begindate", begindate);
			map.put("enddate", enddate);
			map.put("moneylt", moneylt);
			map.put("moneygt", moneygt);		
			
			 try {
					//增加部门部号索引
				 	CustomerProxy customerProxy = new CustomerProxy();		
				 	String userId = RequestUtil.getUserId(request);
					List<HrUnit> unitList = customerProxy.getUnitList(userId);					
					List<String> departmentIds = new ArrayList<String>();
					List<HrUnit> departmentIdList = new ArrayList<HrUnit>();
					// Builds the list of units whose opportunities may be listed, from the units
					// the user is tied to. For example, with units A and B and departmentId B, the
					// list becomes B plus B's children; with an empty departmentId it becomes A,
					// A's children, B and B's children.
					if(unitList!=null&&unitList.size()>0){
						//如果用户输入了部门部(局),那么就取该部(局)下的部(室)
						 for(HrUnit unit:unitList)
						 {
							// departmentId is compared with equals on the parameter itself, so a
							// request without that parameter throws here and ends in the failure
							// reply.
							if(!departmentId.equals(""))
							{
								if(unit.getFid().equals(departmentId))
								{
									departmentIdList.add(unit);
									List<HrUnit> units = (List<HrUnit>)HrCache.getInstance().getUnit(unit.getFid()).getChildren();
									departmentIdList.addAll(units);
								}
								// When a department was chosen, units that do not match it are
								// passed over, so only the chosen unit and its children are added.
								continue;
							}
							else
							{
								departmentIdList.add(unit);
								List<HrUnit> units = (List<HrUnit>)HrCache.getInstance().getUnit(unit.getFid()).getChildren();
								departmentIdList.addAll(units);
								
							}
						};
						
					}else{
						departmentId = null;
					}
					
					// Only the fids are passed on to the query, in the same order the units were
					// collected.
					for(int i=0;i<departmentIdList.size();i++){
						departmentIds.add(departmentIdList.get(i).getFid());
					}
					//如果有权限查看某部门下的部室商机
					if(departmentIds==null||departmentIds.size()==0){
						//如果没有权限,那么设置唯一索引
						departmentIds.add("-1");
						// "-1" keeps the department filter list from being empty when the user has
						// no units, so the proxy always gets at least one value under
						// departmentId.
						map.put("departmentId",departmentIds);
					}else{
						map.put("departmentId",departmentIds);
					}
					OpportunityProxy opportunityproxy =new OpportunityProxy();
					int count = 0;
					count = opportunityproxy.getOpportunityCount(map);	
					// The total count is fetched first because PaginationInfo needs it to settle
					// the page index; the requested page is replaced by the index it settles on.
					PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);
					page =String.valueOf(pageInfo.getPageIndex());
					int startRow = 0;
					if(StringUtils.isNotBlank(page)){
						// startRow is the zero-based offset of the page: page 3 with rowCount 20
						// gives (3 - 1) * 20 = 40, so rows 40 to 59 are fetched.
						startRow = (Integer.parseInt(page)-1)*Integer.parseInt(rowCount);
					}
					List<Bean> enumOpportunity = null;
					page = String.valueOf( pageInfo.getPageIndex() ); 
					List<Opportunity> opportunityList = opportunityproxy.getOpportunity(map,startRow,Integer.parseInt(rowCount));
					// Each record is turned into a bean row for the table; the second argument is
					// null here.
					enumOpportunity = this.createEnumenumOpportunity(opportunityList,null);	
					TableValue table = new TableValue();
					table.setDatasetName("opportunityList");
					table.setPageInfos(pageInfo);
					table.setTableDatas(enumOpportunity);

					//处理FORM数据
					FormValue formValue = new FormValue();
					// The form part carries the settled page, the total count and the next and
					// previous page indexes so the page can draw its pager.
					formValue.addValue("page", page);
					formValue.addValue("opportunityCount", count);
					formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
					formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

					JsonResult jr = new JsonResult();
					jr.addTableValue(table);
					jr.setFormValue(formValue);
					String data = jr.toJsonString();	
					ResponseUtil.write(response, data);
				}
			 catch (Exception e) 
			 {
					e.printStackTrace();
					ResponseUtil.writeFailed(response);
			}
		  // The JSON or failure reply is already written, so no forward is returned.
		  return null;  
	  }
	  

	//商机列表	  
	  private List<Bean> createEnumenumOpportunity(List<Opportunity> opportunityList,Object object) throws Exception
		{
			List<Bean>enumopportunitys = new ArrayList<Bean>();
			// The wrapper is built from the listed column names, and each row bean is made from it
			// under "opportunitys"; a setString for a name outside this list would not match the
			// wrapper.
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(
					new String[]{"fid","fname","source","stage","state","plandate","actualdate","department","createdate","action","responser","customerid","customerowner"});
			for (Opportunity opportunity : opportunityList)
			{
				Bean bean = workflowBeanWrapper.getBean("opportunitys");				
				bean.setString("fid", opportunity.getFid());				
				bean.setString("fname", opportunity.getFname());
				bean.setString("source", opportunity.getSource());				
				bean.setString("stage", opportunity.getStage());
				bean.setString("state", opportunity.getState());				
				bean.setString("plandate", opportunity.getPlandate());
				bean.setString("actualdate", opportunity.getActualdate());
				bean.setString("department", opportunity.getDepartment());
				bean.setString("responser", opportunity.getResponser());
				bean.setString("createdate", opportunity.getCreatedate());
				// The customerid column is filled from getCustomername, so the table shows the
				// customer name under that key.
				bean.setString("customerid", opportunity.getCustomername());
				// The owner name is found by looking up the record's transfer id in HrCache; if
				// that lookup returns null for a record, getFname throws and the whole list
				// request fails.
				bean.setString("customerowner", HrCache.getInstance().getUser(opportunity.getTransferid()).getFname());
				// Every row gets action "0", a fixed value the table receives unchanged.
				bean.setString("action", "0");	
				enumopportunitys.add(bean);
			}
			return enumopportunitys;
		}
	  //查看商机
	  public ActionForward viewOpportunity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  // The default view is toViewOpportunity; the ttype parameter switches to the detail view
		  // when it names one of four known origins.
		  String url = "toViewOpportunity";
		  String fid = request.getParameter("fid");
		  String type = request.getParameter("ttype");
		  // Each known ttype sets ctype to a label of where the user came from; any other or
		  // missing ttype keeps the default view and sets no ctype.
		  if ("par_customer".equals(type)) {
				url =  "toViewOpportunityDetail";
				request.setAttribute("ctype", "客户列表");
			} else if("par_visit".equals(type)) {
				url = "toViewOpportunityDetail";
				request.setAttribute("ctype", "客户拜访");
			} else if("par_oppor".equals(type)) {
				url = "toViewOpportunityDetail";
				request.setAttribute("ctype", "客户商机");
			} else if("par_linkman".equals(type)) {
				url = "toViewOpportunityDetail";
				request.setAttribute("ctype", "客户联系人");
			}
		  try {
			OpportunityProxy opportunityproxy =new OpportunityProxy();
			Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are looked up by the opportunity's fid only when hasaccessory is set, so
			// a record saved with a false flag shows an empty list even if files exist.
			if (opportunity.getHasaccessory())
			 {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			 }
				request.setAttribute("opportunity", opportunity);	
				request.setAttribute("attachList", attachList);				
		} 
		  catch (Exception e) 
		  {
				// On any failure, including a fid that finds no record, only the stack trace is
				// logged and the view is still forwarded, without the opportunity or attachList
				// attributes.
				e.printStackTrace(LogUtil.getErrorStream(this.log));		
		  }
		// The forward is chosen from url as set by the ttype check above, whether or not loading
		// succeeded.
		return mapping.findForward(url);			  
  
	  }
	  //查看商机(Tab)
	  public ActionForward viewOpportunityTab(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  // Same load as viewOpportunity for the customer-tab view, which also gets the record's
		  // customer id so the tab can link back.
		  String url = "toViewOpportunityTab";
		  String fid = request.getParameter("fid");
		  try {
			OpportunityProxy opportunityproxy =new OpportunityProxy();
			Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (opportunity.getHasaccessory())
			 {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			 }
				request.setAttribute("opportunity", opportunity);	
				request.setAttribute("customerid", opportunity.getCustomerid());
				request.setAttribute("attachList", attachList);			
		} 
		  catch (Exception e) 
		  {
				e.printStackTrace(LogUtil.getErrorStream(this.log));		
		  }
		return mapping.findForward(url);			  
  
	  }
	  //从查询列表跳转修改商机
	  public ActionForward toEditOpportunity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  // Prepares the edit form opened from the list page: the record, its attachments, the
		  // choice lists and a tree of the user's own customers so the customer can be changed.
		  String url = "toEditOpportunity";
		  String fid = request.getParameter("fid");
		  try {
			OpportunityProxy opportunityproxy =new OpportunityProxy();
			Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (opportunity.getHasaccessory())
			 {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			 }
			this.getOpportunityTypeList(request);			
			CustomerProxy customerProxy = new CustomerProxy();
			// The tree is built for the logged-in user, so only that user's own customers are
			// offered.
			String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));
			request.setAttribute("treeData", treeData);
				request.setAttribute("opportunity", opportunity);	
				request.setAttribute("attachList", attachList);
		} 
		  catch (Exception e) 
		  {
				e.printStackTrace(LogUtil.getErrorStream(this.log));		
		  }
		return mapping.findForward(url);
    
	  }
	  //从客户修改商机
	  public ActionForward toEditOpportunityTab(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  // Prepares the edit form opened from a customer's tab; unlike toEditOpportunity it sends
		  // no customer tree, only the record's current customer id.
		  String url = "toEditOpportunityTab";
		  String fid = request.getParameter("fid");
		  try {
			OpportunityProxy opportunityproxy =new OpportunityProxy();
			Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (opportunity.getHasaccessory())
			 {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			 }
			this.getOpportunityTypeList(request);			
			request.setAttribute("opportunity", opportunity);	
			// The customer id comes from the stored record, not the request, so the tab stays on
			// the customer that owns the opportunity.
			request.setAttribute("customerid", opportunity.getCustomerid());
			request.setAttribute("attachList", attachList);
		} 
		  catch (Exception e) 
		  {
				e.printStackTrace(LogUtil.getErrorStream(this.log));		
		  }
		return mapping.findForward(url);
	    
	  }
	  //修改商机
	  public ActionForward editOpponuity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  String fid = request.getParameter("fid");
		  String fname = request.getParameter("fname");
		  String content = request.getParameter("content");
		  String source = request.getParameter("source");
		  String stage = request.getParameter("stage");
		  String state = request.getParameter("state");
		  String plandate = request.getParameter("plandate");
		  String linkman =request.getParameter("linkman");
		  String customername = request.getParameter("customername");
		  String customerid = request.getParameter("customerid");
		  if(plandate==null||plandate.isEmpty())
			  plandate = null;
		  String planmoney = request.getParameter("planmoney");
		  String contractmoney = request.getParameter("contractmoney");
		  String actualdate = request.getParameter("actualdate");
		  if(actualdate==null||actualdate.isEmpty())
			  actualdate = null;	  
		  String department = request.getParameter("department");
		  String responser = request.getParameter("responser");
		  String createdate = request.getParameter("createdate");
		  if(createdate==null||createdate.isEmpty())
			  createdate = null;
		  String hasaccessory = request.getParameter("hasaccessory");
		  String memo = request.getParameter("memo");		
		  try{
			 
			  OpportunityProxy opportunityproxy =new OpportunityProxy();
			  // The stored record is loaded first and then overwritten field by field, so
			  // creatorid and transferid keep their stored values, while every field set below
			  // takes the posted value even when it is missing.
			  Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			  opportunity.setActualdate(actualdate);
			  opportunity.setContent(content);
			  opportunity.setContractmoney(contractmoney);
			  opportunity.setCreatedate(createdate);		
			  opportunity.setDepartment(department);
			  opportunity.setFid(fid);
			  opportunity.setLinkman(linkman);
			  opportunity.setCustomername(customername);
			  // This edit replaces the customer id with the posted one, which lets the list-page
			  // form move the opportunity to another customer; editOpponuityTab leaves it
			  // unchanged.
			  opportunity.setCustomerid(customerid);
			  opportunity.setFname(fname);
			  opportunity.setHasaccessory(new Boolean(hasaccessory));
			  opportunity.setIsDel(0);
			  opportunity.setMemo(memo);
			  opportunity.setPlandate(plandate);
			  opportunity.setPlanmoney(planmoney);
			  opportunity.setResponser(responser);
			  opportunity.setSource(source);
			  opportunity.setStage(stage);
			  opportunity.setState(state);
			  // The edit is logged as successful only after editOpportunity returns; any exception
			  // before or during it is logged as failed.
			  opportunityproxy.editOpportunity(opportunity);
			  OperateLogManager.addOperation(request, "修改商机", true, 42);//操作日志修改商机
			  // This handler replies with the plain success message, while the Tab version replies
			  // with the customer id.
			  ResponseUtil.writeSuccess(response);
		  }
		  catch (Exception e) {
			  OperateLogManager.addOperation(request, "修改商机", false, 42);//操作日志修改商机
			  ResponseUtil.writeFailed(response);
			  e.printStackTrace(LogUtil.getErrorStream(this.log));
		  }
		  return null;  
	  }
	//修改商机(Tab)
	  public ActionForward editOpponuityTab(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  String fid = request.getParameter("fid");
		  String fname = request.getParameter("fname");
		  String content = request.getParameter("content");
		  String source = request.getParameter("source");
		  String stage = request.getParameter("stage");
		  String state = request.getParameter("state");
		  String plandate = request.getParameter("plandate");
		  String linkman =request.getParameter("linkman");
		  String customername = request.getParameter("customername");
		  		  
		  if(plandate==null||plandate.isEmpty())
			  plandate = null;
		  String planmoney = request.getParameter("planmoney");
		  String contractmoney = request.getParameter("contractmoney");
		  String actualdate = request.getParameter("actualdate");
		  if(actualdate==null||actualdate.isEmpty())
			  actualdate = null;	  
		  String department = request.getParameter("department");
		  String responser = request.getParameter("responser");
		  String createdate = request.getParameter("createdate");
		  if(createdate==null||createdate.isEmpty())
			  createdate = null;
		  String hasaccessory = request.getParameter("hasaccessory");
		  String memo = request.getParameter("memo");		
		  try{
			 
			  OpportunityProxy opportunityproxy =new OpportunityProxy();
			  // Same field-by-field overwrite as editOpponuity, except customerid is not set, so
			  // the stored owner customer is kept.
			  Opportunity opportunity = opportunityproxy.getOpportunityFid(fid);
			  opportunity.setActualdate(actualdate);
			  opportunity.setContent(content);
			  opportunity.setContractmoney(contractmoney);
			  opportunity.setCreatedate(createdate);		
			  opportunity.setDepartment(department);
			  opportunity.setFid(fid);
			  opportunity.setLinkman(linkman);
			  opportunity.setCustomername(customername);
			  opportunity.setFname(fname);
			  opportunity.setHasaccessory(new Boolean(hasaccessory));
			  opportunity.setIsDel(0);
			  opportunity.setMemo(memo);
			  opportunity.setPlandate(plandate);
			  opportunity.setPlanmoney(planmoney);
			  opportunity.setResponser(responser);
			  opportunity.setSource(source);
			  opportunity.setStage(stage);
			  opportunity.setState(state);
			  opportunityproxy.editOpportunity(opportunity);
			  OperateLogManager.addOperation(request, "修改商机", true, 42);//操作日志修改商机
			  // The customer id is taken from the loaded record and sent back so the customer tab
			  // can refresh itself.
			  ResponseUtil.write(response, opportunity.getCustomerid());
		  }
		  catch (Exception e) {
			  OperateLogManager.addOperation(request, "修改商机", false, 42);//操作日志修改商机
			  ResponseUtil.writeFailed(response);
			  e.printStackTrace(LogUtil.getErrorStream(this.log));
		  }
		  return null;  
	  }
	  //删除商机
	  public ActionForward deleteOpponuity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  String fid =request.getParameter("fid");
		  OpportunityProxy opportunityproxy =new OpportunityProxy();
		  try
		  {
			  // Deletion is by fid alone; success and failure are both logged and answered as in
			  // the edit handlers.
			  opportunityproxy.deleteOpportunit(fid);
			  OperateLogManager.addOperation(request, "删除商机", true, 42);//操作日志
			  ResponseUtil.writeSuccess(response);
		  }
		  catch (Exception e) {
			  OperateLogManager.addOperation(request, "删除商机：", false, 42);//操作日志
			  ResponseUtil.writeFailed(response);
			  e.printStackTrace(LogUtil.getErrorStream(this.log));
		  }
		return null;		
	  }
	//删除商机(Tab)
	  public ActionForward deleteOpponuityTab(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  {
		  String fid =request.getParameter("fid");
		  OpportunityProxy opportunityproxy =new OpportunityProxy();
		  try
		  {
			  // The customer id is read before deletion so it is in hand to send back once the
			  // record is removed; a fid that finds no record throws here and nothing is deleted.
			  String customerid = opportunityproxy.getOpportunityFid(fid).getCustomerid();
			  opportunityproxy.deleteOpportunit(fid);
			  OperateLogManager.addOperation(request, "删除商机", true, 42);//操作日志
			  ResponseUtil.write(response, customerid);
		  }
		  catch (Exception e) {
			  OperateLogManager.addOperation(request, "删除商机：", false, 42);//操作日志
			  ResponseUtil.writeFailed(response);
			  e.printStackTrace(LogUtil.getErrorStream(this.log));
		  }
		return null;		
	  }
	  //从查询列表新增商机
	  public ActionForward toNewOpponuity(ActionMapping mapping,
			  ActionForm form, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	  {
		  // Prepares a blank add form from the list page, where no customer is fixed yet, so a
		  // tree of the user's own customers is sent for picking one.
		  String returnUrl = "toNewOpponuity";
		  this.getOpportunityTypeList(request);
		  CustomerProxy customerProxy = new CustomerProxy();
		  String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));
		  request.setAttribute("treeData", treeData);
		  // As in toAddOpponuity, the new record's fid is made here and posted back with the form.
		  request.setAttribute("fid", UUID.randomUUID().toString() );
		  return mapping.findForward(returnUrl);  
	  }

}
