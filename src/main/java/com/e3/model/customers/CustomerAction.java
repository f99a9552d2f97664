/*
 * Serves the customer screens. Page methods put lists and records into request attributes and
 * forward to a view. Ajax methods write JSON, an id, or a success or failure result to the
 * response and return null. Adding and editing both copy the form into a Customer through fill and
 * pass it to CustomerProxy. Edit and delete then call the linkman, opportunity and visit proxies
 * so that related records follow. Every write logs success or failure through OperateLogManager.
 * Importing depends on an earlier upload keyed by the id that toCustomerManager generates.
 */
package com.e3.model.customers;

import com.e3.config.ServerConfig;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.systemparam.CustomerTypeListInfoProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.Customer;
import com.e3.orm.e3.CustomerTransfer;
import com.e3.orm.e3.HrUnit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.io.File;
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
 * As a DispatchAction, it runs the method named by the request parameter that the Struts mapping
 * configures. Each method builds its own proxies, so no state carries over between requests.
 */
public class CustomerAction extends DispatchAction {

	/**
	 * 跳转到客户管理界面
	 */
	public ActionForward toCustomerManager(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		getCustomerTypeList(request);
		// Uses the same getUnitList call that getCustomerList uses for flag "1", so the unit
		// choices on the page match the departments that listing can filter on.
		request.setAttribute("unitList", new CustomerProxy().getUnitList(RequestUtil.getUserId(request)));
		// 导入文件的附件关联id
		request.setAttribute("importId", UUID.randomUUID().toString());
		request.setAttribute("sessionid", RequestUtil.getUserId(request));
		return mapping.findForward("toCustomerManager");
	}

	/**
	 * 得到客户列表
	 */
	public ActionForward getCustomerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String page = request.getParameter("page");
		// rowCount is parsed inside the try. A missing or non-numeric value throws there, and the
		// catch writes a failed response.
		String rowCount = request.getParameter("rowCount");
		String flag = request.getParameter("flag");
		String departmentId = request.getParameter("departmentId");
		String userId = RequestUtil.getUserId(request);

		// Parameters the request lacks are stored as null. creatorId and flag are always present,
		// and departmentId is added only for flag "1".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("creatorId", userId);
		map.put("flag", flag);
		for (String name : new String[] { "customersName", "industry", "business", "property", "ctype", "phase", "source", "areaId", "customerid" }) {
			map.put(name, request.getParameter(name));
		}
		try {
			CustomerProxy customerProxy = new CustomerProxy();
			if ("1".equals(flag)) {
				// 所有客户：用户负责的单位（或其中选定的一个）
				List<String> departmentIds = new ArrayList<String>();
				for (HrUnit unit : customerProxy.getUnitList(userId)) {
					// A blank departmentId keeps every unit of the user. Otherwise only the
					// matching unit is kept. For example, units A and B with departmentId B give
					// [B], while an id outside the user's units gives an empty list.
					if (StringUtils.isBlank(departmentId) || unit.getFid().equals(departmentId)) {
						departmentIds.add(unit.getFid());
					}
				}
				if (departmentIds.isEmpty()) {
					// Keeps the department list non-empty, so the filter always carries at least
					// one value.
					departmentIds.add("-1");
				}
				map.put("departmentId", departmentIds);
			}
			int count = customerProxy.getCustomersCount(map);
			PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);
			// The page index that PaginationInfo settles on replaces the raw parameter. Both the
			// row offset below and the page value echoed back use it.
			page = pageInfo.getPageIndex() + "";
			int startRow = 0;
			if (StringUtils.isNotBlank(page)) {
				// Offset of the first row on the page. For example, page 3 with rowCount 20 gives
				// (3 - 1) * 20 = 40.
				startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
			}
			List<Customer> customerList = customerProxy.getCustomers(map, startRow, Integer.parseInt(rowCount));

			TableValue table = new TableValue();
			table.setDatasetName("enumCustomers");
			table.setPageInfos(pageInfo);
			table.setTableDatas(createEnumCustomers(customerList));
			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("customerCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			ResponseUtil.write(response, jr.toJsonString());
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		// The response has already been written, so returning null tells Struts not to forward
		// anywhere.
		return null;
	}

	private List<Bean> createEnumCustomers(List<Customer> customerList) throws Exception {
		List<Bean> enumCustomers = new ArrayList<Bean>();
		// The ten column names fix the fields of every "customers" bean written to the
		// enumCustomers table.
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "customerNo", "customerName", "ctype", "industry",
				"phase", "telphone", "address", "customerowner", "action" });
		for (Customer customer : customerList) {
			Bean bean = beanWrapper.getBean("customers");
			bean.setString("fid", customer.getFid());
			bean.setString("customerNo", customer.getCustomerNo());
			bean.setString("customerName", customer.getCustomerName());
			bean.setString("ctype", customer.getCtype());
			bean.setString("industry", customer.getIndustry());
			bean.setString("phase", customer.getPhase());
			bean.setString("telphone", customer.getTelphone());
			bean.setString("address", customer.getAddress());
			// The owner shown is the user in transferid, which addCustomer sets to the creating
			// user.
			bean.setString("customerowner", HrCache.getInstance().getUser(customer.getTransferid()).getFname());
			bean.setString("action", "0");
			enumCustomers.add(bean);
		}
		return enumCustomers;
	}

	/**
	 * 读取客户类型、行业、业务、性质、阶段、来源、关系列表并返回到界面
	 */
	private void getCustomerTypeList(HttpServletRequest request) throws Exception {
		CustomerTypeListInfoProxy proxy = new CustomerTypeListInfoProxy();
		request.setAttribute("customerTypeList", proxy.getCustomerTypeList());
		request.setAttribute("industryList", proxy.getIndustryList());
		request.setAttribute("businessList", proxy.getBusinessList());
		request.setAttribute("propertyList", proxy.getPropertyList());
		request.setAttribute("phaseList", proxy.getCustomerPhaseList());
		request.setAttribute("sourceList", proxy.getCustomerSourceList());
		request.setAttribute("relationList", proxy.getCustomerRelationList());
	}

	/**
	 * 新增、修改客户界面的选择列表：类型、用户所在单位、上级客户
	 */
	private void getFormLists(HttpServletRequest request) throws Exception {
		CustomerProxy customerProxy = new CustomerProxy();
		getCustomerTypeList(request);
		request.setAttribute("units", customerProxy.getUnitsByUserId(RequestUtil.getUserId(request)));
		// treeData gives the parent-customer choices, built from the current user's own customers.
		request.setAttribute("treeData", customerProxy.getSelfCustomerJSON(RequestUtil.getUserId(request)));
	}

	/**
	 * 跳转到新增客户界面
	 */
	public ActionForward toNewCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		getFormLists(request);
		// addCustomer reads this id back as the new customer's fid, and viewCustomer looks up
		// attachments under the same id.
		request.setAttribute("fid", UUID.randomUUID().toString());
		return mapping.findForward("toNewCustomer");
	}

	/**
	 * 把界面上的客户字段填到客户
	 */
	private void fill(Customer customer, HttpServletRequest request) {
		String pid = request.getParameter("pid");
		// A missing or blank pid is stored as "0", so pid is never null or blank after fill.
		customer.setPid(StringUtils.isBlank(pid) ? "0" : pid);
		customer.setCustomerNo(request.getParameter("customerNo"));
		customer.setCustomerName(request.getParameter("customerName"));
		customer.setAddress(request.getParameter("address"));
		customer.setTelphone(request.getParameter("telphone"));
		customer.setBusiness(request.getParameter("business"));
		customer.setCtype(request.getParameter("ctype"));
		customer.setIndustry(request.getParameter("industry"));
		customer.setPhase(request.getParameter("phase"));
		customer.setRelation(request.getParameter("relation"));
		customer.setCountry(request.getParameter("country"));
		customer.setProperty(request.getParameter("property"));
		customer.setLegal(request.getParameter("legal"));
		customer.setOutput(request.getParameter("output"));
		customer.setSource(request.getParameter("source"));
		customer.setScale(request.getParameter("scale"));
		customer.setDepartmentId(request.getParameter("departmentId"));
		customer.setAreaId(request.getParameter("areaId"));
		// new Boolean(String) is true only for "true" in any letter case, so a missing parameter
		// gives false. viewCustomer loads attachments only when this flag is true.
		customer.setHasaccessory(new Boolean(request.getParameter("hasaccessory")));
	}

	/**
	 * 添加客户
	 */
	public ActionForward addCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			Customer customer = new Customer();
			// The fid comes from the form, generated by toNewCustomer, and is not created here.
			customer.setFid(fid);
			fill(customer, request);
			customer.setCreatorId(RequestUtil.getUserId(request));
			// The creator also starts as the holder in transferid, which the customer list shows
			// as the owner.
			customer.setTransferid(RequestUtil.getUserId(request));
			customer.setCreateDate(new Date());
			customer.setIsDel(0);
			new CustomerProxy().addCustomer(customer);
			OperateLogManager.addOperation(request, "新增客户", true, 40);
			// On success the body is the fid, where the other writes send the generic success
			// result.
			ResponseUtil.write(response, fid);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "新增客户", false, 40);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 查看客户及其转移记录
	 */
	public ActionForward viewCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CustomerProxy customerProxy = new CustomerProxy();
			Customer customer = customerProxy.getCustomerByFid(fid);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Without the flag the empty list stays, so the view always receives an attachment
			// list.
			if (customer.getHasaccessory()) {
				attachList = new UploadProxy().getAccessorys(fid);
			}
			request.setAttribute("customer", customer);
			request.setAttribute("attachList", attachList);
			request.setAttribute("transferList", customerProxy.getCustomersTransfer(fid));
			// 转移客户时选择的单位及人员
			request.setAttribute("orgUserData", customerProxy.getOrgUserJSON());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// The forward happens even after an exception, and only the attributes set before the
		// failure reach the view.
		return mapping.findForward("toViewCustomer");
	}

	/**
	 * 跳转到修改客户界面
	 */
	public ActionForward toEditCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			// The customer attribute is set before the form lists. Any failure in either writes a
			// failed result and returns null, with no forward.
			request.setAttribute("customer", new CustomerProxy().getCustomerByFid(request.getParameter("fid")));
			getFormLists(request);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		return mapping.findForward("toEditCustomer");
	}

	/**
	 * 修改客户；客户名称随之改到联系人、商机、拜访及联系人转移记录
	 */
	public ActionForward editCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			CustomerProxy customerProxy = new CustomerProxy();
			// The stored record is reloaded before fill. Fields that fill does not touch, such as
			// creatorId, createDate, transferid and isDel, keep their stored values.
			Customer customer = customerProxy.getCustomerByFid(fid);
			fill(customer, request);
			customerProxy.editCustomer(customer);
			// The new name is copied to related records only after the customer itself is saved.
			// Each proxy call is separate, so an exception here does not undo the calls already
			// made.
			customerProxy.updateCustomerNameByCustomerId(customer.getCustomerName(), fid);
			new LinkManProxy().updatelinkManCustomernameByCustomerId(customer.getCustomerName(), fid);
			new OpportunityProxy().updateCustomerNameByCustomerId(customer.getCustomerName(), fid);
			new VisitProxy().updateCustomerNameByCustomerId(customer.getCustomerName(), fid);
			OperateLogManager.addOperation(request, "修改客户", true, 40);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改客户", false, 40);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除客户及其联系人、商机、拜访
	 */
	public ActionForward deleteCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		try {
			// The customer is removed first, then its linkmen, opportunities and visits. A failure
			// partway through stops the later steps and logs the delete as failed.
			new CustomerProxy().deleteCustomer(fid);
			new LinkManProxy().deletelinkManByCustomerId(fid);
			new OpportunityProxy().deleteOpportCustomerId(fid);
			new VisitProxy().deleteVisitCustomerId(fid);
			OperateLogManager.addOperation(request, "删除客户", true, 40);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除客户", false, 40);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 转移客户给另一负责人
	 */
	public ActionForward transferCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			CustomerTransfer transfer = new CustomerTransfer();
			// Only the customer, receiver and department come from the form. The id and date are
			// set here, and the action is logged under 43 where the other writes use 40.
			transfer.setFid(UUID.randomUUID().toString());
			transfer.setCustomerid(request.getParameter("customerid"));
			transfer.setReceiverid(request.getParameter("receiverid"));
			transfer.setDepartmentId(request.getParameter("departmentId"));
			transfer.setCreatedate(new Date());
			transfer.setIsDel(0);
			new CustomerProxy().addCustomerTransfer(transfer);
			OperateLogManager.addOperation(request, "新增客户转移", true, 43);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "新增客户转移", false, 43);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 从上传的 .xls 导入客户及联系人（文件先经 upload.do?op=uploadOneFile 以 relateId 上传）
	 */
	public ActionForward importCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		try {
			// Takes the first attachment stored under relateId. If none exists, get(0) throws, and
			// the catch logs the import as failed.
			AccessoryBase accessory = new UploadProxy().getAccessorys(request.getParameter("relateId")).get(0);
			// The file path is HOMEPATH joined directly to the attachment's stored path. The
			// current user id is passed as both the first and the last argument.
			new CustomerProxy().importCustomerByExcel(userId, new File(ServerConfig.HOMEPATH + accessory.getFilePath()), false, userId);
			OperateLogManager.addOperation(request, "导入客户", true, 40);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "导入客户", false, 40);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
}
