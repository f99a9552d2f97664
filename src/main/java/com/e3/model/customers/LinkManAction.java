/*
 * Serves the contact screens as a Struts DispatchAction, so each public handler is one action
 * picked by the request's dispatch parameter. Handlers that return a forward load a contact or
 * customer, put it and the education, importance and state option lists from getCustomerTypeList
 * into request attributes, and forward to a named view. Handlers that add, list, edit or delete
 * work on LinkMan records through LinkManProxy. They record an operation log entry, write a plain
 * or JSON body straight to the response, and return null. A change of customer is tracked apart
 * from the contact: editLinkMan stores a LinkmanTransfer row, which the list and view handlers
 * read back.
 */
package com.e3.model.customers;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.manager.UploadProxy;
import com.e3.model.systemparam.CustomerTypeListInfoProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.Customer;
import com.e3.orm.e3.CustomerTypeListInfo;
import com.e3.orm.e3.LinkMan;
import com.e3.orm.e3.LinkmanTransfer;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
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

/**
 * Declares no fields of its own; each handler builds its proxies per call, and errors are written
 * through the log inherited from DispatchAction.
 */
public class LinkManAction extends DispatchAction{

	/**
	 * 重定向到联系人管理界面
	 */
	public ActionForward toLinkManManager(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String returnUrl = "toLinkManManager";
		
		// If loading the option lists throws, the exception leaves this handler, whereas the other
		// forward handlers catch it and still forward.
		getCustomerTypeList(request);
		
		// The current user id goes to the page under the sessionid attribute.
		request.setAttribute("sessionid", RequestUtil.getUserId(request));
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 联系人管理界面添加联系人
	 */

	
	public ActionForward toNewLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		
		String returnUrl = "toNewLinkMan";
		String customerId = request.getParameter("customerId");
		
		try {
			
			getCustomerTypeList(request);
			// A new UUID is handed to the page as fid; addLinkMan takes the record id from the fid
			// parameter and does not generate one.
			request.setAttribute("fid", UUID.randomUUID().toString());
			// If the customer lookup yields null, getCustomerName throws; the catch logs it and
			// the forward still happens with the option lists and fid already set.
			request.setAttribute("customername", new CustomerProxy().getCustomerByFid(customerId).getCustomerName());
			request.setAttribute("customerId", customerId);
		
		} catch (Exception e) {			
			
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(returnUrl);
	}
	
	
	
	public ActionForward toNewLinkManTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		
		// Same steps as toNewLinkMan, differing only in the forward name.
		String returnUrl = "toNewLinkManTab";
		String customerId = request.getParameter("customerId");
		
		try {
			
			getCustomerTypeList(request);
			request.setAttribute("fid", UUID.randomUUID().toString());
			request.setAttribute("customername", new CustomerProxy().getCustomerByFid(customerId).getCustomerName());
			request.setAttribute("customerId", customerId);
		
		} catch (Exception e) {			
			
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(returnUrl);
	}
	
	
	
	
	
	/**
	 * 添加联系人
	 */
	public ActionForward addLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		
		
		// Every field comes straight from a request parameter; an absent parameter reaches its
		// setter as null.
		String fid = request.getParameter("fid");
		String name = request.getParameter("name");
		String customerId= request.getParameter("customerId");
		String sex= request.getParameter("sex");
		String graduation= request.getParameter("graduation");
		String education= request.getParameter("education");
		String nation=request.getParameter("nation");
		String birthday = request.getParameter("birthday");
		String address= request.getParameter("address");
		String hobby= request.getParameter("hobby");
		String telphone= request.getParameter("telphone");
		String departemnt= request.getParameter("departemnt");
		String position= request.getParameter("position");
		String state=request.getParameter("state");
		String importance = request.getParameter("importance");
		String qq= request.getParameter("qq");
		String email= request.getParameter("email");
		String message= request.getParameter("message");
		String family= request.getParameter("family");
		String hasaccessory= request.getParameter("hasaccessory");
		String memo= request.getParameter("memo");
		String fax= request.getParameter("fax");
		String business= request.getParameter("business");
		
		Customer customer = null;
		
		try {
			
			CustomerProxy custoemrProxy = new CustomerProxy();
			customer = custoemrProxy.getCustomerByFid(customerId);
			
			LinkMan linkMan = new LinkMan();
			
			linkMan.setAddress(address);
			
			// An empty birthday is turned into null, so "" and a missing parameter both store no
			// birthday.
			if(birthday != null && !"".equals(birthday)){
				linkMan.setBirthday(birthday);
			}else{
				linkMan.setBirthday(null);
			}
			linkMan.setBusiness(business);
			linkMan.setCreator(RequestUtil.getUserId(request));
			linkMan.setCustomerId(customerId);
			linkMan.setDepartemnt(departemnt);
			
			// With no customer found the stored customer name is "" rather than null.
			if(customer == null){
				linkMan.setCustomerName("");
			}else{
				linkMan.setCustomerName(customer.getCustomerName());
			}
			linkMan.setEducation(education);
			linkMan.setEmail(email);
			linkMan.setFamily(family);
			linkMan.setFax(fax);
			linkMan.setFid(fid);
			linkMan.setGraduation(graduation);
			// new Boolean(String) is true only for "true" in any letter case, so a missing value
			// or "yes" stores false.
			linkMan.setHasaccessory(new Boolean(hasaccessory));
			linkMan.setHobby(hobby);
			linkMan.setImportance(importance);
			linkMan.setMemo(memo);
			linkMan.setMessage(message);
			linkMan.setName(name);
			linkMan.setNation(nation);
			linkMan.setPosition(position);
			linkMan.setQq(qq);
			linkMan.setSex(sex);
			linkMan.setState(state);
			linkMan.setTelphone(telphone);
			linkMan.setCreator(RequestUtil.getUserId(request));
			
			// The transfer id is copied from the customer, or falls back to the current user when
			// there is no customer.
			if(customer == null){
				linkMan.setTransferid(RequestUtil.getUserId(request));
			}else{
				linkMan.setTransferid(customer.getTransferid());
			}
			
			linkMan.setIsDel(0);
			
			LinkManProxy linkManProxy = new LinkManProxy();
			linkManProxy.add(linkMan);
			
			// On success the customer id is written as the plain response body; the catch logs the
			// same operation with false and writes the failure marker instead.
			OperateLogManager.addOperation(request, "新增联系人", true, 41);
			ResponseUtil.write(response, customerId);
			
		} catch (Exception e) {
			
			OperateLogManager.addOperation(request, "新增联系人", false, 41);
			
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
			
		}

		// Returns null because the response body has already been written.
		return null;
	}
	
	/**
	 * 得到联系人列表
	 */
	public ActionForward getLinkManList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// The same filter map, with creator fixed to the current user, is passed to both the count
		// and the page query, so the total and the rows are filtered alike.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("creator", RequestUtil.getUserId(request));
		
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount");
		
		String name = request.getParameter("name");
		String customersName = request.getParameter("customersName");
		String state = request.getParameter("state");
		String importance = request.getParameter("importance");
		
		map.put("name", name);
		map.put("customersName", customersName);
		map.put("state", state);
		map.put("importance", importance);
		
		try {
			LinkManProxy linkManProxy = new LinkManProxy();
			//得到联系人总数
            int count =0;
            
			count = linkManProxy.getLinkMansCount(map);
            // rowCount is parsed here; a missing or non-numeric value throws
            // NumberFormatException, which the catch turns into a failure response.
            PaginationInfo pageInfo = new PaginationInfo(request,count,Integer.parseInt(rowCount),page);  
//          设置显示的页数
            page = pageInfo.getPageIndex()+"";
            int startRow=0;
            if(StringUtils.isNotBlank(page)){
            	// Zero-based offset of the first row: page 3 with rowCount 10 gives (3-1)*10 = 20.
            	startRow=(Integer.parseInt(page)-1)*Integer.parseInt(rowCount);
            }
            
            List<Bean> enumLinkMans = null;
            List<LinkMan> linkManList = linkManProxy.getLinkMans(map, startRow, Integer.parseInt(rowCount));

	       	// Each LinkMan is turned into a Bean for the table; the second argument is passed as
	       	// null.
	       	enumLinkMans = createEnumLinkMans(linkManList,null);
            
	         // 创建一个TableValue(表)值对象实例，用于储存数据表
            TableValue table = new TableValue();
            // 设置表的数据集为enumLinkMans
            table.setDatasetName("enumLinkMans");
             // 将分页对象设置到表对象的pageInfos属性中
            table.setPageInfos(pageInfo); 
             // 将联系人集合设置到表对象的tableDatas属性中来
            table.setTableDatas(enumLinkMans);
            // 创建Json格式的表单元素
            FormValue formValue = new FormValue();
            // 向json格式的表单元素中添加page参数
            formValue.addValue("page",page);
            
            // 将联系人总数设置到表单元素中
            formValue.addValue("linkManCount", count);
            // 将下页的页数添加到表单中
            formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
            // 将前页的页数添加到表单中
            formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
            // 创建json对象实例
            JsonResult jr = new JsonResult();
            // 将上面设置好的表对象加入到jr对象中
            jr.addTableValue(table);
            // 将上面设置好的表单元素加到jr对象中,这里所有的实际数据信息包含在jr对象
            jr.setFormValue(formValue);
            // 直接将jr对象输出,这里的toJsonString()方法直接将数据对象输出json字符串
            String data = jr.toJsonString();  
            // 最终调用ResponseUtil的write方法行数据返回到前台页面
			ResponseUtil.write(response, data);
			
		} catch (Exception e) {
			
			// 在后台记录错误日志，告诉开发者哪里出错了
			e.printStackTrace();
			// 结果没通过,即写入失败到页面
			ResponseUtil.writeFailed(response);
		}
		
		return null;
	}
	
	/**
	 * 创建联系人集合并返回到界面
	 * @param linkManList
	 * @param object
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Bean> createEnumLinkMans(List<LinkMan> linkManList,Object object) throws Exception {
		
		// The proxy is needed here because each row triggers its own transfer lookup.
		LinkManProxy linkmanproxy = new LinkManProxy();
		List<Bean> enumLinkMans = new ArrayList<Bean>();
		
		// The wrapper is built from the listed field names, and each row is taken from it as a
		// "linkMans" bean.
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","name","customerId","customername","business","telphone","departemnt","position","qq","action","email","address","importance","creator"});
		
		for(LinkMan linkMan:linkManList){
			Bean bean = workflowBeanWrapper.getBean("linkMans");
			bean.setString("fid", linkMan.getFid());
			bean.setString("name", linkMan.getName());
			List<LinkmanTransfer> transfer = linkmanproxy.getTransferLinkMan(linkMan.getFid());
			// When transfer records exist, the customer name shown is the one on whichever record
			// the proxy returns first; otherwise the name stored on the contact is used.
			if(transfer != null && transfer.size() !=0){
				bean.setString("customername", transfer.get(0).getCustomername());
			}else{
				bean.setString("customername", linkMan.getCustomerName());
			}
			
			bean.setString("customerId", linkMan.getCustomerId());
			bean.setString("business", linkMan.getBusiness());
			bean.setString("departemnt", linkMan.getDepartemnt());
			bean.setString("telphone", linkMan.getTelphone());
			bean.setString("position", linkMan.getPosition());
			bean.setString("qq", linkMan.getQq());
			bean.setString("email", linkMan.getEmail());
			bean.setString("address", linkMan.getAddress());
			bean.setString("importance", linkMan.getImportance());
			// Every row gets the fixed action value "0".
			bean.setString("action","0");
			
			enumLinkMans.add(bean);
		}
		
		return enumLinkMans;
	}
	
	/**
	 * 读取联系人学历、重要程度、状态列表并返回到界面
	 * @param request
	 * @throws Exception
	 */
	private void getCustomerTypeList(HttpServletRequest request) throws Exception {
		
		// Every forward handler except viewLinkMan's callers' failures depends on these three
		// lists being set as request attributes before the view renders.
		CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
		
		List<CustomerTypeListInfo> customerEducationListInfo = customerTypeListInfoProxy.getLinkManEducationList();
		List<CustomerTypeListInfo> customerImportanceListInfo = customerTypeListInfoProxy.getLinkManImportanceList();
		List<CustomerTypeListInfo> customerStateListInfo = customerTypeListInfoProxy.getLinkManStateList();
		
		request.setAttribute("customerEducationListInfo", customerEducationListInfo);
		request.setAttribute("customerImportanceListInfo", customerImportanceListInfo);
		request.setAttribute("customerStateListInfo", customerStateListInfo);
		
	}
	
	/**
	 * 查询联系人详细信息
	 */
	public ActionForward viewLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		
		String url = "toViewLinkMan";
		String fid = request.getParameter("fid");
		
		
		//判断是从哪个菜单进去的
		String type = request.getParameter("ttype");
		
		// ttype picks the detail view and a label, e.g. "par_visit" forwards to
		// toViewLinkManDetail with ctype 客户拜访; any other value keeps toViewLinkMan and sets no
		// ctype.
		if("par_customer".equals(type)){
			url = "toViewLinkManDetail";
			request.setAttribute("ctype", "客户列表");
		}else if("par_visit".equals(type)){
			url = "toViewLinkManDetail";
			request.setAttribute("ctype", "客户拜访");
		}else if("par_oppor".equals(type)){
			url = "toViewLinkManDetail";
			request.setAttribute("ctype", "客户商机");
		}else if("par_linkman".equals(type)){
			url = "toViewLinkManDetail";
			request.setAttribute("ctype", "客户联系人");
		}
		
		try {
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			//获取该联系人对应的附件信息到附件表
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are fetched only when the contact is flagged as having them; otherwise
			// the empty list is sent, so the page always receives a list.
			if(linkMan.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			/**
			 * 读取联系人所有角色并返回到界面
			 */
			getCustomerTypeList(request);
			request.setAttribute("linkMan", linkMan);
			request.setAttribute("attachList", attachList);
			// The transfer history of the contact is passed to the page as well.
			request.setAttribute("transferlinkman", linkManProxy.getTransferLinkMan(linkMan.getFid()));
			
		} catch (Exception e) {
			// Errors are only logged; the forward below still happens with whatever attributes
			// were set before the failure.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(url);
	}
	
	public ActionForward viewLinkManTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		
		// Tab variant of viewLinkMan: no ttype handling, and it also exposes the contact's
		// customer id.
		String url = "toViewLinkManTab";
		String fid = request.getParameter("fid");
		
		try {
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			//获取该联系人对应的附件信息到附件表
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(linkMan.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			/**
			 * 读取联系人所有角色并返回到界面
			 */
			getCustomerTypeList(request);
			request.setAttribute("linkMan", linkMan);
			// The customer id is exposed separately as customerid for the tab page.
			request.setAttribute("customerid", linkMan.getCustomerId());
			request.setAttribute("attachList", attachList);
			request.setAttribute("transferlinkman", linkManProxy.getTransferLinkMan(linkMan.getFid()));
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(url);
	}
	
	/**
	 * 编辑联系人
	 */
	public ActionForward toEditLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String url = "toEditLinkMan";
		String fid = request.getParameter("fid");
		
		try {
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			
			CustomerProxy customerProxy = new CustomerProxy();
			// JSON built from the current user's customers, handed to the edit page as treeData.
			String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));
			//获取该联系人对应的附件信息到附件表
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(linkMan.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			/**
			 * 读取联系人所有角色并返回到界面
			 */
			getCustomerTypeList(request);
			request.setAttribute("linkMan", linkMan);
			request.setAttribute("attachList", attachList);
			request.setAttribute("treeData", treeData);
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(url);
	}
	
	public ActionForward toEditLinkManTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		
		// Tab variant of toEditLinkMan: no customer tree, but the contact's customer id is exposed
		// as customerid.
		String url = "toEditLinkManTab";
		String fid = request.getParameter("fid");
		
		try {
			
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			//获取该联系人对应的附件信息到附件表
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if(linkMan.getHasaccessory()){
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			/**
			 * 读取联系人所有角色并返回到界面
			 */
			getCustomerTypeList(request);
			request.setAttribute("linkMan", linkMan);
			request.setAttribute("customerid", linkMan.getCustomerId());
			request.setAttribute("attachList", attachList);
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return mapping.findForward(url);
		
	}
	
	
	/**
	 * 转移联系人到新客户
	 */
	public ActionForward editLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String fid = request.getParameter("fid");
		String name = request.getParameter("name");
		String sex= request.getParameter("sex");
		String graduation= request.getParameter("graduation");
		String education= request.getParameter("education");
		String nation=request.getParameter("nation");
		String birthday = request.getParameter("birthday");
		String address= request.getParameter("address");
		String hobby= request.getParameter("hobby");
		String telphone= request.getParameter("telphone");
		String departemnt= request.getParameter("departemnt");
		String position= request.getParameter("position");
		String state=request.getParameter("state");
		String importance = request.getParameter("importance");
		String qq= request.getParameter("qq");
		String email= request.getParameter("email");
		String message= request.getParameter("message");
		String family= request.getParameter("family");
		String hasaccessory= request.getParameter("hasaccessory");
		String memo= request.getParameter("memo");
		String fax= request.getParameter("fax");
		String business= request.getParameter("business");
		String customerid = request.getParameter("customerid");
		String customername = request.getParameter("customername");
		// flag ends up true when the customer is unchanged, which suppresses the transfer record
		// below.
		boolean flag = false;
		try {
			
			LinkmanTransfer linkmantransfer = new LinkmanTransfer();
			
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			
			// The comparison is by customer name, not id: stored "A" and submitted "A" count as
			// unchanged even if the submitted customerid differs.
			if(linkMan != null && linkMan.getCustomerName() !=null && linkMan.getCustomerName().equals(customername)){
				flag =true;
			}
			
			linkmantransfer.setFid(UUID.randomUUID().toString());
			linkmantransfer.setCustomerid(customerid);
			linkmantransfer.setCreatedate(new Date());
			linkmantransfer.setLinkmanid(fid);
			linkmantransfer.setCustomername(customername);
			// The old customer id is read before the customer id is overwritten further down, so
			// moving this after the setters would record the new id as the old one; a null contact
			// throws here and the outer catch reports failure.
			linkmantransfer.setOldcustomerid(linkMan.getCustomerId());;
			
			linkMan.setAddress(address);
			
			if(birthday != null && !"".equals(birthday)){
				linkMan.setBirthday(birthday);
			}else{
				linkMan.setBirthday(null);
			}
			
			linkMan.setBusiness(business);
			linkMan.setDepartemnt(departemnt);
			linkMan.setEducation(education);
			linkMan.setCustomerId(customerid);
			linkMan.setCustomerName(customername);
			linkMan.setEmail(email);
			linkMan.setFamily(family);
			linkMan.setFax(fax);
			linkMan.setGraduation(graduation);
			linkMan.setHasaccessory(new Boolean(hasaccessory));
			linkMan.setHobby(hobby);
			linkMan.setImportance(importance);
			linkMan.setMemo(memo);
			linkMan.setMessage(message);
			linkMan.setName(name);
			linkMan.setNation(nation);
			linkMan.setPosition(position);
			linkMan.setQq(qq);
			linkMan.setSex(sex);
			linkMan.setState(state);
			linkMan.setTelphone(telphone);
			
			// The contact is saved before the transfer row is written.
			linkManProxy.editLinkMan(linkMan);
			OperateLogManager.addOperation(request, "修改联系人", true, 41);
			
			// A failed transfer insert is logged with false but does not alter the outer result:
			// the edit is already saved and success is still written.
			try {
				
				if(!flag){
					linkManProxy.addLinkManTransfer(linkmantransfer);
					OperateLogManager.addOperation(request, "新增联系人转移", true, 44);
				}
			} catch (Exception e) {
				OperateLogManager.addOperation(request, "新增联系人转移", false, 44);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			
			ResponseUtil.writeSuccess(response);
			
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改联系人", false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	/**
	 * 不改变客户的联系人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editLinkManTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// Unlike editLinkMan, no customerid is read, so the contact keeps its customer id and only
		// the customer name is overwritten.
		String fid = request.getParameter("fid");
		String name = request.getParameter("name");
		String sex= request.getParameter("sex");
		String graduation= request.getParameter("graduation");
		String education= request.getParameter("education");
		String nation=request.getParameter("nation");
		String birthday = request.getParameter("birthday");
		String address= request.getParameter("address");
		String hobby= request.getParameter("hobby");
		String telphone= request.getParameter("telphone");
		String departemnt= request.getParameter("departemnt");
		String position= request.getParameter("position");
		String state=request.getParameter("state");
		String importance = request.getParameter("importance");
		String qq= request.getParameter("qq");
		String email= request.getParameter("email");
		String message= request.getParameter("message");
		String family= request.getParameter("family");
		String hasaccessory= request.getParameter("hasaccessory");
		String memo= request.getParameter("memo");
		String fax= request.getParameter("fax");
		String business= request.getParameter("business");
		String customername = request.getParameter("customername");
		boolean flag = false;
		try {
			
			LinkManProxy linkManProxy = new LinkManProxy();
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			
			linkMan.setAddress(address);
			if(birthday != null && !"".equals(birthday)){
				linkMan.setBirthday(birthday);
			}else{
				linkMan.setBirthday(null);
			}
			linkMan.setBusiness(business);
			linkMan.setDepartemnt(departemnt);
			linkMan.setEducation(education);
			linkMan.setCustomerName(customername);
			linkMan.setEmail(email);
			linkMan.setFamily(family);
			linkMan.setFax(fax);
			linkMan.setGraduation(graduation);
			linkMan.setHasaccessory(new Boolean(hasaccessory));
			linkMan.setHobby(hobby);
			linkMan.setImportance(importance);
			linkMan.setMemo(memo);
			linkMan.setMessage(message);
			linkMan.setName(name);
			linkMan.setNation(nation);
			linkMan.setPosition(position);
			linkMan.setQq(qq);
			linkMan.setSex(sex);
			linkMan.setState(state);
			linkMan.setTelphone(telphone);
			
			linkManProxy.editLinkMan(linkMan);
			OperateLogManager.addOperation(request, "修改联系人", true, 41);
			
			// On success the contact's unchanged customer id is written as the response body.
			ResponseUtil.write(response, linkMan.getCustomerId());
			
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改联系人", false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	/**
	 * 删除联系人
	 */
	public ActionForward deleteLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String fid = request.getParameter("fid");
		LinkManProxy linkManProxy = new LinkManProxy();
		VisitProxy visitproxy = new VisitProxy();
		
		try {
			//删除联系人表
			linkManProxy.deletelinkMan(fid);
			
			// This lookup supplies the customer id and contact name used to remove the matching
			// visit links.
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			
			// Visit links are matched by customer id together with the contact's name, not by the
			// contact's fid.
			visitproxy.deleteVisitLinkMan(linkMan.getCustomerId(), linkMan.getName());
			
			OperateLogManager.addOperation(request, "删除联系人", true, 41);
			// 结果通过
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			
			// Failure is logged under the same operation code as success, and the failure marker
			// is written.
			OperateLogManager.addOperation(request, "删除联系人：", false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	public ActionForward deleteLinkManTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// Same steps as deleteLinkMan, but responds with the contact's customer id instead of a
		// success marker.
		String fid = request.getParameter("fid");
		
		LinkManProxy linkManProxy = new LinkManProxy();
		VisitProxy visitproxy = new VisitProxy();
		
		try {
			//删除联系人表
			linkManProxy.deletelinkMan(fid);
			
			LinkMan linkMan = linkManProxy.getLinkManByFid(fid);
			
			visitproxy.deleteVisitLinkMan(linkMan.getCustomerId(), linkMan.getName());
			
			OperateLogManager.addOperation(request, "删除联系人", true, 41);
			// 结果通过
			ResponseUtil.write(response, linkMan.getCustomerId());
		} catch (Exception e) {
			
			OperateLogManager.addOperation(request, "删除联系人：", false, 41);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		return null;
	}
	
	/**
	 * 跳转到创建联系人界面
	 */
	public ActionForward toAddLinkMan(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// Prepares the create page with the option lists, the current user's customer tree and a
		// new fid for addLinkMan to use.
		String returnUrl = "toAddLinkMan";
		
		try {
			CustomerProxy customerProxy = new CustomerProxy();
			
			getCustomerTypeList(request);
			
			// Both this tree and the fid are set after the option lists, so an exception in
			// getCustomerTypeList leaves them unset while the forward still happens.
			String treeData = customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request));
			request.setAttribute("treeData", treeData);
			request.setAttribute("fid", UUID.randomUUID().toString());
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
}
