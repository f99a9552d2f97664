/*
 * Serves the certificate pages and AJAX calls of this Struts DispatchAction. Page-entry methods
 * put certificate types and related data into request attributes and forward by name. Write and
 * query methods parse request parameters, call CertProxy, CertTypeProxy, CertBorrowProxy or
 * UploadProxy, write a result straight to the response and return null. After a successful save,
 * edit or delete, a private helper submits a search document with operation code 1, 2 or 3, and an
 * operation log entry of type 37 is recorded as success or failure. Form dates arrive as
 * yyyy-MM-dd and get a time of day appended before parsing.
 */
package com.e3.model.cert;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.CertBase;
import com.e3.orm.e3.CertBorrow;
import com.e3.orm.e3.CertType;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CertAction extends DispatchAction {
	/**
	 * Shared logger; every catch block in this class sends its stack trace here through
	 * LogUtil.getErrorStream.
	 */
	private static final Log log = LogFactory.getLog(CertAction.class);

	/**
	 * 进行证照管理页面需要的数据放入request
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCertManege(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// returnUrl is reassigned below whatever happens, so if loading types fails the page still
		// opens, just without a certTypes attribute.
		String returnUrl = "error";
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		try {
			List<CertType> certTypes = certTypeProxy.getCertTypeList();
			request.setAttribute("certTypes", certTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toCertManege";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 进行证照查询页面需要的数据放入request
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCertQuery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same preparation as toCertManege; only the forward name differs.
		String returnUrl = "error";
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		try {
			List<CertType> certTypes = certTypeProxy.getCertTypeList();
			request.setAttribute("certTypes", certTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toCertQuery";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 进行证照借阅页面需要的数据放入request
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCertBorrow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same preparation as toCertManege, forwarding to the borrow page instead.
		String returnUrl = "error";
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		try {
			List<CertType> certTypes = certTypeProxy.getCertTypeList();
			request.setAttribute("certTypes", certTypes);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toCertBorrow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 进入新增证照页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toNewCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The new record's id is created here and handed to the form page; saveCert later stores
		// whatever fid the form posts back.
		String fid = UUID.randomUUID().toString();
		// searchUrl is passed through untouched so the page can carry it on.
		String searchUrl = request.getParameter("searchUrl");

		CertTypeProxy certTypeProxy = new CertTypeProxy();
		try {
			List<CertType> certTypes = certTypeProxy.getCertTypeList();
			request.setAttribute("certTypes", certTypes);
			request.setAttribute("fid", fid);
			request.setAttribute("searchUrl", searchUrl);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		String returnUrl = "toNewCert";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 编辑证照
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// All editable fields are read as raw strings; non-date fields are copied onto the record
		// even when absent, so an omitted parameter becomes null rather than keeping the stored
		// value.
		String fid = request.getParameter("fid");
		String certName = request.getParameter("certName");
		String certNo = request.getParameter("certNo");
		String certGov = request.getParameter("certGov");
		String certType = request.getParameter("certType");
		String certState = request.getParameter("certState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String hintCount = request.getParameter("hintCount");
		String hintDate = request.getParameter("hintDate");
		String nextCheckBeginDate = request.getParameter("nextCheckBeginDate");
		String nextCheckEndDate = request.getParameter("nextCheckEndDate");
		String manageUnitId = request.getParameter("manageUnitId");
		String manageUnitName = request.getParameter("manageUnitName");
		String manageUserId = request.getParameter("manageUserId");
		String manageUserName = request.getParameter("manageUserName");
		String hasAsscessory = request.getParameter("hasAsscessory");
		String certContent = request.getParameter("certContent");

		CertProxy certProxy = new CertProxy();

		try {
			// An unknown fid leaves certBase null, so the first setter throws and the catch
			// reports failure.
			CertBase certBase = certProxy.getCertById(fid);
			// A fresh SimpleDateFormat per call avoids sharing one between request threads, since
			// that class is not thread-safe.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			certBase.setCertName(certName);
			certBase.setCertNo(certNo);
			certBase.setCertGov(certGov);
			certBase.setCertType(certType);
			// A blank state defaults to 1, which createEnumCerts shows as enabled; a non-numeric
			// value throws NumberFormatException and ends in writeFailed.
			certBase.setCertState(StringUtils.isNotBlank(certState) ? Integer
					.parseInt(certState) : 1);
			// Dates are set only when given, so a blank date field keeps the stored date.
			// Start-type dates get 00:00:00 and end-type dates 23:59:59, so a range from day A to
			// day B covers both whole days.
			if (StringUtils.isNotBlank(startDate)) {
				certBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				certBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			// A blank hint count is stored as null, not zero.
			certBase
					.setHintCount(StringUtils.isNotBlank(hintCount) ? Integer
							.parseInt(hintCount) : null);
			if (StringUtils.isNotBlank(hintDate)) {
				certBase.setHintDate(df.parse(hintDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(nextCheckBeginDate)) {
				certBase.setNextCheckBeginDate(df.parse(nextCheckBeginDate
						+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(nextCheckEndDate)) {
				certBase.setNextCheckEndDate(df.parse(nextCheckEndDate
						+ " 23:59:59"));
			}
			certBase.setManageUnitId(manageUnitId);
			certBase.setManageUnitName(manageUnitName);
			certBase.setManageUserId(manageUserId);
			certBase.setManageUserName(manageUserName);
			// new Boolean(String) yields true only for "true" in any letter case; a missing
			// parameter or any other text gives false, which hides attachments in toEditCert and
			// showCert.
			certBase.setHasAsscessory(new Boolean(hasAsscessory));
			certBase.setCertContent(certContent);
			// The database update comes first; updateCertToSearch catches its own errors, so an
			// indexing failure still reports success to the client.
			certProxy.updateCert(certBase);
			this.updateCertToSearch(certBase);
			// 37 is the operation-log category shared by save, edit and delete here; the same
			// message is logged with false on failure.
			OperateLogManager.addOperation(request, "修改证照：", true, 37);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改证照：", false, 37);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Returning null tells Struts not to forward, because the response has already been
		// written.
		return null;
	}

	/**
	 * 进入证照编辑页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toEditCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Unlike the other page methods, this one forwards to "error" when loading fails.
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		String searchUrl = request.getParameter("searchUrl");

		CertProxy proxy = new CertProxy();
		CertTypeProxy certTypeProxy = new CertTypeProxy();

		try {
			List<CertType> certTypes = certTypeProxy.getCertTypeList();
			request.setAttribute("certTypes", certTypes);
			CertBase certBase = proxy.getCertById(fid);
			request.setAttribute("certBase", certBase);
			request.setAttribute("searchUrl", searchUrl);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			// Attachments are looked up by the certificate's fid only when the record is flagged;
			// otherwise the page gets an empty list.
			if (certBase.getHasAsscessory()) {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			request.setAttribute("attachList", attachList);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		returnUrl = "toEditCert";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存证照
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same parameters as editCert, but a new CertBase is built, so every unspecified field
		// starts from the entity's defaults.
		String fid = request.getParameter("fid");
		String certName = request.getParameter("certName");
		String certNo = request.getParameter("certNo");
		String certGov = request.getParameter("certGov");
		String certType = request.getParameter("certType");
		String certState = request.getParameter("certState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String hintCount = request.getParameter("hintCount");
		String hintDate = request.getParameter("hintDate");
		String nextCheckBeginDate = request.getParameter("nextCheckBeginDate");
		String nextCheckEndDate = request.getParameter("nextCheckEndDate");
		String manageUnitId = request.getParameter("manageUnitId");
		String manageUnitName = request.getParameter("manageUnitName");
		String manageUserId = request.getParameter("manageUserId");
		String manageUserName = request.getParameter("manageUserName");
		String hasAsscessory = request.getParameter("hasAsscessory");
		String certContent = request.getParameter("certContent");

		CertProxy certProxy = new CertProxy();
		try {
			CertBase certBase = new CertBase();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// fid comes from the form, normally the UUID generated in toNewCert.
			certBase.setFid(fid);
			certBase.setCertName(certName);
			certBase.setCertNo(certNo);
			certBase.setCertGov(certGov);
			certBase.setCertType(certType);
			certBase.setCertState(StringUtils.isNotBlank(certState) ? Integer
					.parseInt(certState) : 1);
			if (StringUtils.isNotBlank(startDate)) {
				certBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				certBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			certBase
					.setHintCount(StringUtils.isNotBlank(hintCount) ? Integer
							.parseInt(hintCount) : null);
			if (StringUtils.isNotBlank(hintDate)) {
				certBase.setHintDate(df.parse(hintDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(nextCheckBeginDate)) {
				certBase.setNextCheckBeginDate(df.parse(nextCheckBeginDate
						+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(nextCheckEndDate)) {
				certBase.setNextCheckEndDate(df.parse(nextCheckEndDate
						+ " 23:59:59"));
			}
			certBase.setManageUnitId(manageUnitId);
			certBase.setManageUnitName(manageUnitName);
			certBase.setManageUserId(manageUserId);
			certBase.setManageUserName(manageUserName);
			certBase.setHasAsscessory(new Boolean(hasAsscessory));
			certBase.setCertContent(certContent);
			// New records are created as not deleted.
			certBase.setIsDel(false);
			certProxy.saveCert(certBase);
			// Indexing runs only after saveCert returns without throwing; its own errors are
			// swallowed.
			this.addCertToSearch(certBase);
			OperateLogManager.addOperation(request, "新增证照：", true, 37);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "新增证照：", false, 37);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 删除证照
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward delCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A blank or unknown fid is passed straight to the proxy; any exception becomes a failed
		// response and a failed log entry.
		String fid = request.getParameter("fid");
		CertProxy proxy = new CertProxy();
		try {
			proxy.delCertById(fid);
			// The index entry is removed only after the database call succeeds.
			this.delCertToSearch(fid);
			OperateLogManager.addOperation(request, "删除证照：", true, 37);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除证照：", false, 37);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 获取列表数据，显示为查询结果
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getCertList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Filter parameters are copied onto a throwaway CertBase used as a query template; manager
		// is passed to the proxy separately because it is not a CertBase field.
		String certNo = request.getParameter("certNo");
		String certName = request.getParameter("certName");
		String certType = request.getParameter("certType");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String manager = request.getParameter("manager"); // 经办人
		String manageUserId = request.getParameter("manageUserId"); // 管理人id
		String nextCheckBeginDate = request.getParameter("nextCheckBeginDate"); // 最后年检开始时间
		String nextCheckEndDate = request.getParameter("nextCheckEndDate"); // 最后年检结束时间
		String searchType = request.getParameter("searchType");
		// rowCount is required: Integer.parseInt throws on null or blank, and the catch replies
		// with writeFailed.
		String rowCount = request.getParameter("rowCount");
		String page = request.getParameter("page");
		CertProxy certProxy = new CertProxy();
		try {
			List<Bean> enumCerts = null;
			CertBase certBase = new CertBase();
			certBase.setCertNo(certNo);
			certBase.setCertName(certName);
			certBase.setCertType(certType);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (StringUtils.isNotBlank(nextCheckBeginDate)) {
				certBase.setNextCheckBeginDate(df.parse(nextCheckBeginDate
						+ " 00:00:00"));
			}
			if (StringUtils.isNotBlank(nextCheckEndDate)) {
				certBase.setNextCheckEndDate(df.parse(nextCheckEndDate
						+ " 23:59:59"));
			}
			certBase.setManageUserId(manageUserId);
			if (StringUtils.isNotBlank(startDate)) {
				certBase.setStartDate(df.parse(startDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(endDate)) {
				certBase.setEndDate(df.parse(endDate + " 23:59:59"));
			}
			int count = 0;
			// The total is counted with the same filters first, so PaginationInfo can compute page
			// links before any rows are fetched.
			count = certProxy.getCertsCount(certBase, manager);
			PaginationInfo pageInfo = new PaginationInfo(request, count,
					Integer.parseInt(rowCount), page);
			// page is replaced with the index PaginationInfo reports, so the offset and the
			// returned form value use that index instead of the raw parameter.
			page = pageInfo.getPageIndex() + "";

			int startRow = 0;
			// page was just built from an int, so this branch runs. Example: page 3 with rowCount
			// 20 gives startRow (3-1)*20 = 40, fetching rows 41 to 60.
			if (StringUtils.isNotBlank(page)) {
				startRow = (Integer.parseInt(page) - 1)
						* Integer.parseInt(rowCount);
			}
			List<CertBase> certList = certProxy.getCertList(certBase, manager,
					startRow, Integer.parseInt(rowCount));
			// searchType decides how the action column is filled for each row.
			enumCerts = createEnumCerts(certList, searchType);

			TableValue table = new TableValue();

			// The Sort is built from the request and attached to the table only; the proxy queries
			// above do not receive it.
			Sort sort = new Sort(request);
			table.setDatasetName("enumCerts");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(enumCerts);

			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("certsCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

			// The JSON reply carries the table under the dataset name "enumCerts" and the paging
			// values as form values.
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 显示单个证照的相关信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String fid = request.getParameter("fid");
		String searchUrl = request.getParameter("searchUrl");
		String searchType = request.getParameter("searchType");

		CertProxy proxy = new CertProxy();
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		CertBorrowProxy certBorrowProxy = new CertBorrowProxy();

		try {
			// certType holds a type id in storage; it is swapped for its display name before the
			// page sees it, or becomes null if the map lacks that id.
			CertBase certBase = proxy.getCertById(fid);
			Map<String, String> certTypeMap = certTypeProxy.getCertTypeMap();
			certBase.setCertType(certTypeMap.get(certBase.getCertType()));
			request.setAttribute("certBase", certBase);
			List<AccessoryBase> attachList = new ArrayList<AccessoryBase>();
			if (certBase.getHasAsscessory()) {
				UploadProxy ulp = new UploadProxy();
				attachList = ulp.getAccessorys(fid);
			}
			List<CertBorrow> certBorrows = null;
			// Borrow history is loaded only for the borrow view; otherwise the certBorrows
			// attribute is null.
			if (StringUtils.isNotBlank(searchType)
					&& "borrow".equals(searchType)) {
				certBorrows = certBorrowProxy.getCertBorrowsByCertId(fid);
			}

			request.setAttribute("certBorrows", certBorrows);
			request.setAttribute("searchType", searchType);
			request.setAttribute("attachList", attachList);
			request.setAttribute("searchUrl", searchUrl);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// The page is shown even after an exception, possibly with only part of its attributes
		// set.
		returnUrl = "showCert";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 将该条证照添加到检索系统中去
	 * 
	 * @param certBase
	 */
	private void addCertToSearch(CertBase certBase) {
		// The only listed user is the manage user, so that id is the single entry in the
		// document's user list.
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(certBase.getManageUserId());

			// Arguments after the id are a flag (false here, true in delCertToSearch), operation
			// code 1 for add, then title, author, date, content and the user list;
			// updateCertToSearch differs only in code 2.
			SearchDocInfo docInfo = new SearchDocInfo("cert", certBase
					.getFid(), false, 1, certBase.getCertName(),
					certBase.getManageUserName(), certBase.getStartDate(),
					certBase.getCertContent(), userList);
			// Attachments are registered under the certificate's fid, the same key toEditCert uses
			// to fetch them.
			docInfo.addAccessory(certBase.getFid());
			docInfo.addField("manageUserName", certBase.getManageUserName());
			docInfo.addField("startDate", CommonUtils.format(certBase
					.getStartDate(), "yyyy-MM-dd HH:mm:ss"));

			// Failures here are logged and swallowed so they never fail the save that called this.
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 将更改的证照信息更新到检索系统中去
	 * 
	 * @param certBase
	 */
	private void updateCertToSearch(CertBase certBase) {
		// Must stay in step with addCertToSearch: same fields, but operation code 2 so the
		// existing document is updated.
		try {
			List<String> userList = new ArrayList<String>();
			userList.add(certBase.getManageUserId());

			SearchDocInfo docInfo = new SearchDocInfo("cert", certBase
					.getFid(), false, 2, certBase
					.getCertName(), certBase.getManageUserName(), certBase
					.getStartDate(), certBase.getCertContent(), userList);
			docInfo.addAccessory(certBase.getFid());
			docInfo.addField("manageUserName", certBase.getManageUserName());
			docInfo.addField("startDate", CommonUtils.format(certBase
					.getStartDate(), "yyyy-MM-dd HH:mm:ss"));

			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 将删除的证照信息更新到检索系统中去
	 * 
	 * @param fid
	 */
	private void delCertToSearch(String fid) {
		try {
			// Deletion needs only the type and id; the flag is true, the code is 3, content fields
			// are null and the user list is empty.
			SearchDocInfo docInfo = new SearchDocInfo("cert", fid, true,
					3, null, null, null, null,
					new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Turns one page of CertBase records into beans for the table. Every key set below must appear
	 * in the wrapper's field list.
	 */
	private List<Bean> createEnumCerts(List<CertBase> certList, String searchType)
			throws Exception {
		List<Bean> enumCerts = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "certType", "certName", "certAllName", "certNo", "manageUnitName",
				"manageUserName", "startDate", "endDate", "nextCheckBeginDate",
				"nextCheckEndDate", "certState", "action" });
		
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		// The type map is loaded once per call and reused for every row, turning stored type ids
		// into display names.
		Map<String,String> certTypeMap = certTypeProxy.getCertTypeMap();
		
		Bean bean = null;
		for (CertBase certBase : certList) {
			bean = workflowBeanWrapper.getBean("certs");
			bean.setString("fid", certBase.getFid());
			bean.setString("certType", certTypeMap.get(certBase.getCertType()));
			// Names longer than 10 characters are cut for display: a 12-character name shows its
			// first 10 plus "...", while certAllName keeps the full text.
			bean.setString("certName", certBase.getCertName().length() <= 10 ? certBase
					.getCertName()
					: certBase.getCertName().substring(0, 10) + "...");
			bean.setString("certAllName", certBase.getCertName());
			bean.setString("certNo", certBase.getCertNo());
			bean.setString("manageUnitName", certBase.getManageUnitName());
			bean.setString("manageUserName", certBase.getManageUserName());
			
			// List dates are shown without time, so the padded 00:00:00 or 23:59:59 times are
			// hidden here.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			bean.setString("startDate", certBase.getStartDate() != null ? df
					.format(certBase.getStartDate()) : "");
			bean.setString("endDate", certBase.getEndDate() != null ? df
					.format(certBase.getEndDate()) : "");
			bean.setString("nextCheckBeginDate", certBase.getNextCheckBeginDate() != null ? df
					.format(certBase.getNextCheckBeginDate()) : "");
			bean.setString("nextCheckEndDate", certBase.getNextCheckEndDate() != null ? df
					.format(certBase.getNextCheckEndDate()) : "");
			 
			// State 0 shows as "停用" (disabled) and 1 as "启用" (enabled); any other value leaves
			// certState unset on the bean.
			switch (certBase.getCertState()) {
			case 0:
				bean.setString("certState", "停用");
				break;
			case 1:
				bean.setString("certState", "启用");
				break;
			default:
				break;
			}
			
			// With no searchType every row's action is "0"; a searchType other than "borrow"
			// leaves action unset.
			if (StringUtils.isBlank(searchType)) {
				bean.setString("action", "0");
			} else {
				if ("borrow".equals(searchType)) {
					// One certCanBorrow call is made per row, so a borrow listing costs one extra
					// lookup per certificate shown.
					CertBorrowProxy certBorrowProxy = new CertBorrowProxy();
					//该证照是否可借阅 0表示不可借阅 大于0表示可借阅
					int flag = certBorrowProxy.certCanBorrow(certBase.getFid(), 1);
					// A negative flag matches neither branch and leaves action unset.
					if (flag == 0) {
						bean.setString("action", "0");
					}
					if (flag > 0) {
						bean.setString("action", "1");
					}
				}
			}
			enumCerts.add(bean);
		}
		return enumCerts;
	}

	/**
	 * 新增证照类别
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addCertType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The id is generated up front and returned to the client on success so the new type can
		// be used without reloading.
		String fid = UUID.randomUUID().toString();
		String tname = request.getParameter("tname");
		String smemo = request.getParameter("smemo");
		CertTypeProxy certTypeProxy = new CertTypeProxy();
		try {
			// The name is trimmed both for the duplicate check and for storage, so " A " and "A"
			// count as the same type.
			int flag = certTypeProxy.getCertTypeByName(StringUtils.trim(tname));
			if (flag > 0) {
				// The client must tell the literal reply "exists" apart from a returned id.
				ResponseUtil.write(response, "exists");
			} else {
				CertType certType = new CertType();
				certType.setFid(fid);
				certType.setTname(StringUtils.trim(tname));
				certType.setSmemo(smemo);
				// Types added here are never marked default or deleted.
				certType.setIsDefault(false);
				certType.setIsDel(false);
				certTypeProxy.addCertType(certType);
				ResponseUtil.write(response, fid);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 归还证照
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward returnCert(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// certId picks the certificate, not the borrow record; the lookup below finds its open
		// borrow.
		String certId = request.getParameter("certId");
		String returnDate = request.getParameter("returnDate");
		CertBorrowProxy certBorrowProxy = new CertBorrowProxy();
		try {
			// 取出该证照状态为1的借阅信息，置为已归还状态2
			CertBorrow certBorrow = certBorrowProxy.getCertBorrow(certId, 1);
			certBorrow.setState(2);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// returnDate is required: a null value makes the parsed text "null 00:00:00", which
			// throws ParseException. Return dates use 00:00:00, not end of day.
			certBorrow.setReturnDate(df.parse(returnDate + " 00:00:00"));
			certBorrowProxy.updateCertBorrow(certBorrow);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 证照借阅
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addCertBorrow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A new UUID becomes the borrow record's id; certId links it to the certificate.
		String fid = UUID.randomUUID().toString();
		String certId = request.getParameter("certId");
		String borrowId = request.getParameter("borrowId");
		String borrowName = request.getParameter("borrowName");
		String returnId = request.getParameter("returnId");
		String returnName = request.getParameter("returnName");
		String beginDate = request.getParameter("beginDate");
		String returnDate = request.getParameter("returnDate");
		String borrowMemo = request.getParameter("borrowMemo");
		CertBorrowProxy certBorrowProxy = new CertBorrowProxy();
		try {
			// The registrar is always the logged-in user, whatever the form sends.
			HrUser currentUser = RequestUtil.getUser(request);
			String currentUserId = currentUser.getFid();
			String currentUserName = currentUser.getFname();

			CertBorrow certBorrow = new CertBorrow();
			certBorrow.setFid(fid);
			certBorrow.setCertId(certId);
			certBorrow.setBorrowId(borrowId);
			certBorrow.setBorrowName(borrowName);
			certBorrow.setReturnId(returnId);
			certBorrow.setReturnName(returnName);
			certBorrow.setRegisterId(currentUserId);
			certBorrow.setRegisterName(currentUserName);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Both dates are optional here, unlike in returnCert.
			if (StringUtils.isNotBlank(beginDate)) {
				certBorrow.setStartDate(df.parse(beginDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(returnDate)) {
				certBorrow.setReturnDate(df.parse(returnDate + " 00:00:00"));
			}
			certBorrow.setBorrowMemo(borrowMemo);
			// 表示借阅登记中
			certBorrow.setState(1);
			certBorrowProxy.saveCertBorrow(certBorrow);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 更新证照借阅
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward updateCertBorrow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// fid here is the borrow record's id, not the certificate's.
		String fid = request.getParameter("fid");
		String borrowId = request.getParameter("borrowId");
		String borrowName = request.getParameter("borrowName");
		String returnId = request.getParameter("returnId");
		String returnName = request.getParameter("returnName");
		String beginDate = request.getParameter("beginDate");
		String returnDate = request.getParameter("returnDate");
		String borrowMemo = request.getParameter("borrowMemo");
		CertBorrowProxy certBorrowProxy = new CertBorrowProxy();
		try {
			HrUser currentUser = RequestUtil.getUser(request);
			String currentUserId = currentUser.getFid();
			String currentUserName = currentUser.getFname();

			// certId and state are left as stored, so editing never reopens or closes a borrow;
			// the registrar is reset to whoever makes the edit.
			CertBorrow certBorrow = certBorrowProxy.getCertBorrowById(fid);
			certBorrow.setBorrowId(borrowId);
			certBorrow.setBorrowName(borrowName);
			certBorrow.setReturnId(returnId);
			certBorrow.setReturnName(returnName);
			certBorrow.setRegisterId(currentUserId);
			certBorrow.setRegisterName(currentUserName);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Blank dates keep their stored values, while the borrower, returner and memo fields
			// are overwritten even when blank.
			if (StringUtils.isNotBlank(beginDate)) {
				certBorrow.setStartDate(df.parse(beginDate + " 00:00:00"));
			}
			if (StringUtils.isNotBlank(returnDate)) {
				certBorrow.setReturnDate(df.parse(returnDate + " 00:00:00"));
			}
			certBorrow.setBorrowMemo(borrowMemo);
			certBorrowProxy.updateCertBorrow(certBorrow);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 通过id得到证照的借阅信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getCertBorrowById(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fid = request.getParameter("fid");
		CertBorrowProxy certBorrowProxy = new CertBorrowProxy();
		try {
			CertBorrow certBorrow = certBorrowProxy.getCertBorrowById(fid);
			// The whole entity is serialised by json-lib, then both dates are replaced with
			// yyyy-MM-dd text, or "" when null, so the client gets plain strings.
			JSONObject jsonObject = JSONObject.fromObject(certBorrow);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			jsonObject.put("startDate", certBorrow.getStartDate() != null ? df
					.format(certBorrow.getStartDate()) : "");
			jsonObject.put("returnDate", certBorrow.getReturnDate() != null ? df
					.format(certBorrow.getReturnDate())
					: "");
			ResponseUtil.write(response, jsonObject.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
}
