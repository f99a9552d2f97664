/*
 * Handles received documents in a Struts web application. It serves the list pages for
 * registration, review, distribution and reading, and the JSON data behind those lists. It also
 * serves the register, edit, transact and view pages, and saves, forwards, distributes, archives
 * and checks documents. The four JSON list handlers share the same paging and sorting setup, then
 * fill table rows through createSetResult. The save and flow handlers persist a DocumentReceive
 * through DocumentReceiveProxy, push it into full-text search, and then snapshot its WebOffice
 * body as a version through saveVersionFile. Failures are logged through LogUtil and reported with
 * ResponseUtil.writeFailed, or are only logged on the page handlers.
 */
package com.e3.model.document;

import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.weboffice.WebOfficeProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.DocumentTransact;
import com.e3.orm.e3.DocumentType;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.orm.e3.WofVersionFile;
import com.e3.orm.e3.WofVersionRelevance;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction picks which public method runs from a request parameter configured in the
 * action mapping. The inherited log field feeds every LogUtil.getErrorStream call here. Methods
 * that write JSON or plain text return a null forward, so Struts renders nothing further; page
 * methods return a named forward after filling request attributes.
 */
public class DocumentReceiveAction extends DispatchAction {
	/**
	 * 调转发收文的登中和待阅例表页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toDocumentInitList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Registration list shell page; the grid on it loads its rows later through
		// getDocumentInitList with the same fromType, fname and ftype echoed here.
		String returnUrl = "toDocumentInitList";
		String fromType = request.getParameter("fromType");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		// A missing fromType defaults to "0", which getDocumentInitList maps to the
		// pending-registration label; any other number there selects the registered label.
		if (fromType == null)
			fromType = "0";
		request.setAttribute("fromType", fromType);
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();

		} catch (Exception e) {
			// A failure loading types is only logged: typeList is then set to null and the page is
			// still forwarded.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * Converts stored rows into table Beans with the fixed column set below. It resolves type ids
	 * to names, sender ids to unit names and builder ids to user names, and tags each row with the
	 * list label statusView. It is shared by all four JSON list handlers, so a column change here
	 * affects every list.
	 */
	private List<Bean> createSetResult(List<DocumentReceive> typeBaseList,
			String statusView) throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		List<DocumentType> typeList = new DocumentTypeProxy()
				.getDocumentTypeListAll();
		// Type id to name lookup built from getDocumentTypeListAll, not the enabled-only list the
		// pages load. A row whose type id is absent from the map gets null, which trimToEmpty
		// turns into an empty string.
		Map<String, String> map = new HashMap<String, String>();
		if (typeList != null) {
			for (DocumentType documentType : typeList) {
				map.put(documentType.getFid(), documentType.getFname());
			}
		}
		// Column keys of the Bean; every key set on the bean below must appear in this array, and
		// adding a column means adding both the key here and a setString call.
		String[] DocumentSend = new String[] { "fid", "fname", "fno",
				"hasaccessory", "ftype", "builder", "fromuser", "builddate",
				"status", "archive", "listview", "docfrom", "docfromid",
				"action", "currentstatus" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(DocumentSend);

		// Minute precision, 24-hour clock: a build time of five past two in the afternoon renders
		// its time part as 14:05.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Process-wide HR cache used to turn user ids into names and units without a database call
		// per row.
		HrCache c = HrCache.getInstance();
		for (DocumentReceive send : typeBaseList) {
			Bean bean = beanWrapper.getBean("documentsend");
			bean.setString("fid", send.getFid());
			bean.setString("fname", send.getFname());
			// The document number is not a stored field; it is read out of the sign content markup
			// under the key "sno".
			bean.setString("fno", DocumentUtil.getHtmlTextByKey("sno", "text",
					send.getSignContent()));
			bean.setString("ftype", StringUtils.trimToEmpty(map.get(send
					.getFtype())));
			bean.setString("hasaccessory", String.valueOf(send
					.getHasAccessory()));
			// The sender column has two sources. When docFromUser is set, it shows the first HR
			// unit of that user; with several units, which one comes first depends on the Set's
			// iteration order. Otherwise it falls back to the from_unit value parsed out of the
			// sign content, or stays empty.
			String from = "";
			if (send.getDocFromUser() != null) {
				if (c.getUser(send.getDocFromUser()) != null) {
					Set<HrUnit> set = c.getUser(send.getDocFromUser())
							.getUnits();
					if (set != null && set.size() > 0) {
						from = ((HrUnit) set.toArray()[0]).getFname();
					}
				}
			} else {
				String signContent = send.getSignContent();
				if (signContent != null) {
					from = StringUtils.trimToEmpty(DocumentUtil
							.getHtmlTextByKey("from_unit", "", signContent));
				}
			}
			bean.setString("fromuser", from);
			// Rows in the pending-registration list show "--" as builder; every other list
			// resolves the builder id to a user name through HrCache.
			if (statusView.equals("待登记列表")) {
				bean.setString("builder", "--");
			} else {
				bean.setString("builder", c.getUser(send.getBuilder())
						.getFname());
			}
			bean.setString("builddate", send.getBuildDate() == null ? "" : df
					.format(send.getBuildDate()));
			// A null archive flag is shown as "false", so the client always receives one of two
			// strings.
			bean.setString("archive", send.getArchive() == null ? "false"
					: send.getArchive() + "");
			// Both the display text from DocumentUtil.getReceiveStatusView and the raw numeric
			// status are sent, so the client can show one and branch on the other.
			bean.setString("status", DocumentUtil
					.getReceiveStatusView(send.getCurrentStatus()));
			bean.setString("currentstatus", send.getCurrentStatus() + "");
			bean.setString("listview", statusView);
			// An empty or blank docFrom marks a document created here ("新建"); a non-blank docFrom
			// marks one that came from a sent document ("发文"), whose id also goes into docfromid.
			bean.setString("docfrom", StringUtils
					.trimToEmpty(send.getDocFrom()).equals("") ? "新建" : "发文");
			bean.setString("docfromid", StringUtils.trimToEmpty(send
					.getDocFrom()));
			// The action column carries the document id again as text.
			bean.setString("action", send.getFid() + "");
			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * 获取某人已经登中或待登中的发文
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward getDocumentInitList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Page size defaults to 10 when rowCount is absent. A non-numeric value throws
		// NumberFormatException here, before the try block, so the exception leaves this method.
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");// 页大小
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");// 当前页
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		// fromType 0 or absent selects the pending list; any other integer selects the registered
		// list and its label.
		int initType = request.getParameter("fromType") == null ? 0 : Integer
				.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "待登记列表" : "已登记列表";
		Sort sort = new Sort(request);
		// The default sort is buildDate descending unless both sortName and sortType are
		// non-blank; one of them alone is ignored.
		if (!StringUtils.isNotBlank(sortName)
				|| !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		int count = 0;// 总条数
		int startRow = 0;// 从第几条开始取
		// Zero-based offset of the first row: page 3 with rowCount 10 gives (3 - 1) * 10 = 20. A
		// blank page keeps the offset at 0.
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		List<Bean> documentTypeBeanList = null;
		String userId = RequestUtil.getUserId(request);
		try {
			// Rows and total count come from two calls with the same user, type, filters and sort,
			// so the count matches the filtered list the page shows.
			List<DocumentReceive> documentTypeBases = proxy.getInitorList(
					startRow, sort.getSortName(), sort.getSortType(), userId,
					initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases, statusView);
			count = proxy.getInitorListCount(startRow, sort.getSortName(), sort
					.getSortType(), userId, initType, params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// Paging metadata is built from the total count, page size and current page; its next and
		// previous indexes are copied into the form values below.
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		// All four list handlers use the dataset name "documentSendList", so the client table
		// binding is the same whichever list is shown.
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		// The JSON is written straight to the response; no forward is used.
		ResponseUtil.write(response, data);

		return null; // 不需指定返回url
	}

	/**
	 * 登记，保存一篇收文
	 */
	public ActionForward saveDocumentSend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// fid comes from the client. For a new document, toInitoPage generates it as a UUID, so
		// whether this save is a create or an update depends only on whether a stored record with
		// this id exists.
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String signContent = StringUtils.trimToEmpty(request
				.getParameter("signContent"));
		String hasAccessory = StringUtils.trimToEmpty(request
				.getParameter("hasAccessory"));
		String content = StringUtils.trimToEmpty(request
				.getParameter("content"));
		String content1 = StringUtils.trimToEmpty(request
				.getParameter("content1"));
		String docFrom = StringUtils.trimToEmpty(request
				.getParameter("docFrom"));
		String docFromUser = StringUtils.trimToEmpty(request
				.getParameter("docFromUser"));
		String contentType = StringUtils.trimToEmpty(request
				.getParameter("contentType"));
		// currentStatus is required: a missing or non-numeric value throws before the try block
		// and the exception leaves this method.
		int currentStatus = Integer.parseInt(request
				.getParameter("currentStatus"));
		String transactId = request.getParameter("transactId");

		// A fresh object is filled on every save, even for an existing record. Only builder and
		// build date are carried over from the stored row. Every other field is overwritten from
		// the request, so an absent parameter becomes an empty string, because trimToEmpty maps
		// null to "".
		DocumentReceive documentReceive = new DocumentReceive();
		try {
			DocumentReceiveProxy proxy = new DocumentReceiveProxy();
			boolean isNew = true;
			DocumentReceive existing = proxy.getDocumentReceive(fid);
			if (existing != null) {
				isNew = false;
			}

			String userId = RequestUtil.getUserId(request);
			// On create, the current user becomes the builder and the build date is now; on
			// update, both keep their stored values.
			documentReceive.setBuilder(isNew ? userId : existing.getBuilder());
			documentReceive.setBuildDate(isNew ? new Date() : existing.getBuildDate());
			documentReceive.setContent(content);
			documentReceive.setContent1(content1);
			// A blank contentType is stored as 0; any other value must parse as an integer, or the
			// exception is caught below and reported as a failure.
			documentReceive.setContentType(contentType.equals("") ? 0 : Integer
					.parseInt(contentType));
			documentReceive.setFid(fid);
			documentReceive.setDocFrom(docFrom);
			documentReceive.setDocFromUser(docFromUser);
			documentReceive.setFname(fname);
			documentReceive.setFtype(ftype);
			// Only the exact string "true" marks the document as having accessories; "TRUE" or "1"
			// count as false.
			documentReceive.setHasAccessory(hasAccessory.equals("true"));
			documentReceive.setIsDel(false);
			documentReceive.setSignContent(signContent);
			documentReceive.setArchive(false);
			documentReceive.setCurrentStatus(currentStatus);
			// The record is persisted first; search indexing and versioning below read the saved
			// state and the users with rights to it.
			proxy.saveDocumentReceive(documentReceive, userId);

			// Creates go to addToSearch and updates go to updateToSearch. Both receive the users
			// with rights on this document, fetched after the save. Indexing errors are swallowed
			// inside those helpers, so they never turn a save into a failure response.
			if (isNew) {
				DocumentTransactProxy tProxy = new DocumentTransactProxy();
				List<String> userList = tProxy.getDocumentRightUsers(fid);
				addToSearch(documentReceive, userList);
			} else {
				DocumentTransactProxy tProxy = new DocumentTransactProxy();
				List<String> userList = tProxy.getDocumentRightUsers(fid);
				if (documentReceive == null) {// 如果没有修改正文和附件为空则为保存之前的信息
					documentReceive = proxy.getDocumentReceive(fid);
				}
				updateToSearch(documentReceive, userList);
			}
			// The version snapshot runs last. An exception here or in any earlier step produces
			// writeFailed, but the record saved above is not undone by this method.
			String username = RequestUtil.getUser(request).getFname();
			saveVersionFile(documentReceive, transactId, username);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 处理版本管理原文信息
	 */
	public void saveVersionFile(DocumentReceive documentReceive,
			String transactId, String username) throws Exception {
		// Takes a version snapshot of the WebOffice body. content1 holds the WebOffice record id:
		// a blank content1 or a disabled WebOffice means nothing is stored.
		WebOfficeProxy wofProxy = new WebOfficeProxy();
		boolean webofficeAble = wofProxy.isWebofficeAble();
		if (webofficeAble
				&& !StringUtils.trimToEmpty(documentReceive.getContent1())
						.equals("")) {
			// The snapshot is tied to a transact instance. An unknown or null transactId yields no
			// transact, and then no version is written.
			DocumentTransact transact = new DocumentTransactProxy()
					.getDocumentTransact(transactId);
			/****** 如果办理事项不存在，则不能在父表中保存版本信息 **********/
			if (transact != null) {
				// The current WebOffice file for the record; when none exists, no version row is
				// created.
				WofDocumentFile file = wofProxy.getDocumentFile(documentReceive
						.getContent1());
				// 非空，添加一条新的版本信息
				if (file != null) {
					// Two separate UUIDs are used: versionId links the version file to its
					// relevance row, and the relevance row gets its own fid as primary key.
					String versionId = UUID.randomUUID().toString();
					WofVersionRelevance relevance = new WofVersionRelevance();
					relevance.setFid(UUID.randomUUID().toString());
					relevance.setFileId(versionId);
					// The relevance points at the transact id, not the document id, with module
					// type "document", so versions are grouped per transact instance.
					relevance.setInstanceId(transactId); // 业务id
					relevance.setModuleType("document"); // 关联模块
					// The version copies every field of the current file, including the body, but
					// stamps the current time and the acting user's display name.
					WofVersionFile versionFile = new WofVersionFile();
					versionFile.setFileId(versionId);
					versionFile.setDescript(file.getDescript());
					versionFile.setFileBody(file.getFileBody());
					versionFile.setFileDate(new Date());
					versionFile.setFileName(file.getFileName());
					versionFile.setFilePath(file.getFilePath());
					versionFile.setFileSize(file.getFileSize());
					versionFile.setFileType(file.getFileType());
					versionFile.setModuleId(file.getModuleId());
					versionFile.setRecordId(file.getRecordId());
					versionFile.setUsername(username);
					// Both rows are handed to the proxy in one call.
					wofProxy.saveVersionRelevance(versionFile, relevance);// 保存关联关系
				}
			}
		}
	}

	/**
	 * 删除一篇收文
	 */
	public ActionForward deleteDocumentSend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Deletion is delegated entirely to the proxy; the fid is passed as received, including
		// null when absent.
		String fid = request.getParameter("fid");
		try {
			DocumentReceiveProxy proxy = new DocumentReceiveProxy();
			proxy.deleteDocumentReceive(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 发送文件到待阅列表
	 */
	public ActionForward documentReceiveSend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Adds receivers to the distribution of a document. It uses the current user's own
		// transact row as a template and creates one new row for each listed user who has no row
		// yet.
		String docId = StringUtils.trimToEmpty(request.getParameter("docId"));
		String userids = request.getParameter("transactReceiver");
		String userId = RequestUtil.getUserId(request);
		try {
			DocumentReceiveProxy proxy = new DocumentReceiveProxy();
			// 获取当前用户办理状态信息
			List<DocumentTransact> transactList = proxy.getDocumentTransacts(
					null, userId, 1, 5, docId);
			if (transactList != null && transactList.size() != 0) {
				DocumentTransact dt = transactList.get(0);
				// StringUtils.split drops empty tokens, so "a,,b" yields two ids, not three.
				String[] userList = StringUtils.split(userids, ",");
				//查找分发表中已经存在的办理人信息
				List<DocumentTransact> tempTransactList = proxy
						.getDocumentTransacts(null, null, 1, 5, docId);
				List<DocumentTransact> transacts = new ArrayList<DocumentTransact>();
				for (String uid : userList) {
					/*
					 * 判断表单中传过来的用户在分发表中是否存在，如果存在，不对其进行保存
					 */
					boolean isExist = false;
					if (tempTransactList != null && !(tempTransactList.size()<0)) {
						// Linear scan for each requested id. A user who already has a stored row
						// is skipped. Repeated ids within one request are compared only against
						// stored rows, not against rows built in this loop.
						for (DocumentTransact ts : tempTransactList) {
							if (StringUtils.equals(uid, ts.getTransactor())) {
								isExist = true;
								break;
							}
						}
					}
					if (!isExist) {
						// Each new row gets a fresh UUID, the current time and isDel false;
						// everything else comes from the template row.
						DocumentTransact d = new DocumentTransact();
						d.setFid(UUID.randomUUID().toString());
						d.setBuildDate(new Date());
						d.setTransactor(uid);
						d.setBuildStatus(dt.getBuildStatus());
						d.setContent(dt.getContent());
						d.setContentPath(dt.getContentPath());
						d.setDocid(dt.getDocid());
						d.setDoctype(dt.getDoctype());
						d.setIsDel(false);
						transacts.add(d);
					}
				}
				// The batch is saved even when every user already had a row and the list is empty;
				// success is reported in both cases.
				proxy.saveDocumentTransact(transacts);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.write(response, "获取办理信息失败！");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 流转一篇文件
	 */
	public ActionForward flowDocumentSend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Saves a document and moves it to a target status in one step. It notifies each receiver,
		// updates search and takes a version snapshot. Unlike saveDocumentSend, it leaves builder,
		// build date and current status as loaded, or unset on a new record; the status change
		// travels through transactMap instead.
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String signContent = StringUtils.trimToEmpty(request.getParameter("signContent"));
		String hasAccessory = StringUtils.trimToEmpty(request.getParameter("hasAccessory"));
		String content = StringUtils.trimToEmpty(request.getParameter("content"));
		String content1 = StringUtils.trimToEmpty(request.getParameter("content1"));
		String contentType = StringUtils.trimToEmpty(request.getParameter("contentType"));
		String docFrom = StringUtils.trimToEmpty(request.getParameter("docFrom"));
		String docFromUser = StringUtils.trimToEmpty(request.getParameter("docFromUser"));
		String userids = request.getParameter("transactReceiver");
		String opinion = request.getParameter("opinion");
		String optype = request.getParameter("optype");
		int targetStatus = 0;
		try {
			// targetStatus is mandatory. When it is missing or not an integer, a message is
			// written and the method stops before touching any data.
			targetStatus = Integer.parseInt(request.getParameter("targetStatus"));
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, "没有指定流转状态！");
			return null;
		}
		String transactId = request.getParameter("transactId");
		Map<String, Object> transactMap = new HashMap<String, Object>();

		// String.split turns "" into one empty element, so the length test alone would not catch
		// an empty receiver list; the explicit equals("") check covers it. A trailing comma is
		// dropped: "a," gives ["a"].
		String[] users = userids == null ? new String[0] : userids.split(",");

		if (userids == null || userids.equals("") || users.length == 0) {
			ResponseUtil.write(response, "没有指定办理人！");
			return null;
		}
		// Keys consumed by transactDocumentReceiveToTargetStatus. Note that "fid" here carries the
		// transact id, not the document id.
		transactMap.put("users", users);
		transactMap.put("fid", transactId);
		transactMap.put("opinion", opinion);
		transactMap.put("targetStatus", targetStatus);

		DocumentReceive documentReceive = null;
		try {
			DocumentReceiveProxy proxy = new DocumentReceiveProxy();
			boolean isNew = true; // 设置新建文件标识

			// 流程相关
			documentReceive = proxy.getDocumentReceive(fid);
			if (documentReceive != null) { // 存在该文档，不是新建
				isNew = false;
				// Only a completely absent content parameter keeps the stored body. An empty one
				// replaces it with "". The kept body is then also used for the notification text
				// below.
				if (request.getParameter("content") == null) {
					content = documentReceive.getContent();
				}
			} else {
				documentReceive = new DocumentReceive();
			}
			// With optype "flowOnly", null is handed to the proxy instead of the record, so only
			// the status and distribution change. The record is reloaded further down for indexing
			// and versioning.
			if (optype != null && optype.equals("flowOnly")) {
				documentReceive = null;
			} else {
				documentReceive.setDocFrom(docFrom);
				documentReceive.setDocFromUser(docFromUser);
				documentReceive.setContent(content);
				documentReceive.setContent1(content1);
				documentReceive.setContentType(contentType.equals("") ? 0 : Integer.parseInt(contentType));
				documentReceive.setFid(fid);
				documentReceive.setFname(fname);
				documentReceive.setFtype(ftype);
				documentReceive.setHasAccessory(hasAccessory.equals("true"));
				documentReceive.setIsDel(false);
				documentReceive.setSignContent(signContent);
				documentReceive.setArchive(false);
			}
			
			// The acting user id is resolved through the server's session manager, keyed by the id
			// taken from the request.
			String userId = E3Server.getInstance().getSessionManager()
					.getSession(RequestUtil.getUserId(request)).getUserId();
			/**
			 * 修改当前办理状态，修改分发表中信息，保存内容信息
			 */
			proxy.transactDocumentReceiveToTargetStatus(documentReceive,transactMap, userId, fid);

			
			// 公共消息相关  
			if (users.length > 0) {
				// One notification for each receiver. The memo is the content with HTML stripped,
				// cut to its first 200 characters; the title prefixes the document name, and
				// relativeId links back to the document. Each notification is flagged for SMS.
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();
				AttentionProxy aProxy = new AttentionProxy();
				for (int i = 0; i < users.length; i++) {
					AttentionBase attention = new AttentionBase();
					attention.setUserid(users[i]);
					attention.setContent(content.trim());
					attention.setFid(UUID.randomUUID().toString());
					attention.setMemo(StringUtils.substring(CommonUtils
							.getHtmlToText(content.trim()), 0, 200));
					attention.setTitle("公文[收文]：" + fname);
					attention.setMessagetype("29");
					attention.setRelativeId(fid);
					attention.setSenddate(new Date());
					attention.setSenderid(userId);
					attention.setUrl("");
					attention.setIsSendSms(true);
					attentions.add(attention);
				}
				// All notifications are sent in one batch after the loop.
				aProxy.sendAttention(attentions);
			}

			if (isNew) {
				DocumentTransactProxy tProxy = new DocumentTransactProxy();
				List<String> userList = tProxy.getDocumentRightUsers(fid);
				addToSearch(documentReceive, userList);
			} else {
				DocumentTransactProxy tProxy = new DocumentTransactProxy();
				List<String> userList = tProxy.getDocumentRightUsers(fid);
				// On the flowOnly path documentReceive was set to null above, so the stored record
				// is reloaded here before it is re-indexed and versioned.
				if (documentReceive == null) {// 如果没有修改正文和附件为空则为保存之前的信息
					documentReceive = proxy.getDocumentReceive(fid);
				}
				updateToSearch(documentReceive, userList);
			}
			// The snapshot uses the transactId from the request, so the version is attached to
			// that transact instance.
			String username = RequestUtil.getUser(request).getFname();
			saveVersionFile(documentReceive, transactId, username);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 调转到登记页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toInitoPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "toInitoPage";
		// A new UUID becomes the id of the document to be registered; because no stored record has
		// it yet, saveDocumentSend treats the first save as a create.
		request.setAttribute("fid",UUID.randomUUID().toString());
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		// The list filters are echoed back as s_ftype and s_fname.
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();
			// 判断正文是否加载webOffice
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			// Type loading and the WebOffice check share one try block, so if type loading throws,
			// webofficeAble is never set on the request.
			request.setAttribute("webofficeAble", webofficeAble);
		} catch (Exception e) {			
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 调转到登记编辑页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toInitoPageEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Builds the edit page for a stored document: the record, the current user's transact,
		// accessories, types, all transacts and the WebOffice file.
		String fromPage = request.getParameter("fromPage");
		request.setAttribute("fromPage", fromPage);
		String fromType = request.getParameter("fromType");
		request.setAttribute("fromType", fromType);
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		String returnUrl = "toInitoPageEdit";
		String fid = request.getParameter("fid");

		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		DocumentReceive documentReceive = null;
		String userId = RequestUtil.getUserId(request);

		String _targetStatus = request.getParameter("targetStatus");
		// targetStatus is mandatory and parsed outside the try block; a missing or non-numeric
		// value throws out of this method.
		int targetStatus = Integer.parseInt(_targetStatus);
		request.setAttribute("targetStatus", targetStatus);

		DocumentTransact documentTransact = null;
		List<DocumentType> list = null;
		List<DocumentTransact> transacts = null;
		try {
			documentReceive = proxy.getDocumentReceive(fid);
			request.setAttribute("documentSend", documentReceive);
			DocumentTransactProxy docProxy = new DocumentTransactProxy();
			// The current user's transact for this document, or null; its id is passed to the page
			// as transactId for later version snapshots.
			documentTransact = docProxy
					.getDocumentTransactByDocIdAndDocTypeAndUserId(userId, fid,
							1);
			// When the received document has no sign content of its own, the fields are read from
			// the sign content of the sent document named by docFrom, and exposed to the page as
			// send_* attributes.
			if (StringUtils.trimToEmpty(documentReceive.getSignContent())
					.equals("")) {
				DocumentSend send = (new DocumentSendProxy())
						.getDocumentSend(documentReceive.getDocFrom());
				String signContent = send.getSignContent();
				String fname = DocumentUtil.getHtmlTextByKey("fname", "",
						signContent);
				String secret = DocumentUtil.getHtmlTextByKey("secret", "",
						signContent);
				String keywords = DocumentUtil.getHtmlTextByKey("keywords", "",
						signContent);
				String from_unit = DocumentUtil.getHtmlTextByKey("from_unit",
						"", signContent);
				String priority = DocumentUtil.getHtmlTextByKey("priority", "",
						signContent);
				request.setAttribute("send_fname", fname);
				request.setAttribute("send_secret", secret);
				request.setAttribute("send_keywords", keywords);
				request.setAttribute("send_from_unit", from_unit);
				request.setAttribute("send_priority", priority);
			}

			request.setAttribute("documentTransact", documentTransact);
			// 获取当前用户实例id，保存版本信息时使用
			request.setAttribute("transactId", documentTransact == null ? "" : documentTransact.getFid());

			/****** 查出附件的集合并独立放到map里面 **********/
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			// Accessories are stored under the sent document's id when docFrom is set, otherwise
			// under this document's id. The map is keyed by this document's fid in both cases.
			if (documentReceive.getHasAccessory()) {
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy
						.getAccessorys(StringUtils.trimToEmpty(
								documentReceive.getDocFrom()).equals("") ? fid
								: documentReceive.getDocFrom());
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			// Types and transacts are loaded after the steps above. If an earlier step throws,
			// they stay null, yet the attributes below are still set and the page is forwarded.
			list = (new DocumentTypeProxy()).getDocumentTypeListAllEnabled();
			transacts = (new DocumentTransactProxy())
					.getDocumentTransactsByDocId(fid);

			// 判断正文是否加载webOffice
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);
			
			// The WebOffice file is looked up by content1 even when WebOffice is disabled.
			String recordId = documentReceive.getContent1();
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 办理
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toTransactPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Builds the transact page. It loads the same record, transact, accessory, type and
		// WebOffice data as toInitoPageEdit, but does not pull sign fields from the sent document.
		String fromPage = request.getParameter("fromPage");
		request.setAttribute("fromPage", fromPage);
		String fromType = request.getParameter("fromType");
		request.setAttribute("fromType", fromType);
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		String returnUrl = "toTransactPage";
		String fid = request.getParameter("fid");

		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		DocumentReceive documentReceive = null;
		String userId = RequestUtil.getUserId(request);

		String _targetStatus = request.getParameter("targetStatus");
		// Parsed outside the try block; a missing or non-numeric targetStatus throws out of this
		// method.
		int targetStatus = Integer.parseInt(_targetStatus);
		request.setAttribute("targetStatus", targetStatus);

		DocumentTransact documentTransact = null;
		List<DocumentType> list = null;
		List<DocumentTransact> transacts = null;
		try {
			documentReceive = proxy.getDocumentReceive(fid);
			request.setAttribute("documentSend", documentReceive);

			DocumentTransactProxy docProxy = new DocumentTransactProxy();
			documentTransact = docProxy
					.getDocumentTransactByDocIdAndDocTypeAndUserId(userId, fid,
							1);
			request.setAttribute("documentTransact", documentTransact);

			// 获取当前用户实例id，保存版本信息时使用
			request.setAttribute("transactId", documentTransact == null ? "" : documentTransact.getFid());

			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			// Same accessory rule as the edit page: the sent document's id when docFrom is set,
			// otherwise this document's id.
			if (documentReceive.getHasAccessory()) {
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy
						.getAccessorys(StringUtils.trimToEmpty(
								documentReceive.getDocFrom()).equals("") ? fid
								: documentReceive.getDocFrom());
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			DocumentTypeProxy documentTypeProxy = new DocumentTypeProxy();
			list = documentTypeProxy.getDocumentTypeListAllEnabled();
			DocumentTransactProxy documentTransactProxy = new DocumentTransactProxy();
			transacts = documentTransactProxy
					.getDocumentTransactsByDocId(fid);

			// 判断正文是否加载webOffice
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);
			String recordId = documentReceive.getContent1();
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Set after the try block, so a failure above leaves typeList and transactList null while
		// the page still renders.
		request.setAttribute("typeList", list);
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 显示一篇文章
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toShowPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Read-only view. Besides the fromPage, fromType and filter values, it echoes isout and
		// issearch to the page and needs no targetStatus. It loads no type list.
		String returnUrl = "toShowPage";
		String fid = request.getParameter("fid");
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		String fromPage = request.getParameter("fromPage");
		String fromType = request.getParameter("fromType");
		request.setAttribute("fromPage", fromPage);
		request.setAttribute("fromType", fromType);
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		String isout = request.getParameter("isout");
		request.setAttribute("isout", isout);
		String issearch = request.getParameter("issearch");
		request.setAttribute("issearch", issearch);
		DocumentReceive documentReceive = null;
		List<DocumentTransact> transacts = null;
		try {
			documentReceive = proxy.getDocumentReceive(fid);
			request.setAttribute("documentSend", documentReceive);

			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			if (documentReceive.getHasAccessory()) {
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy
						.getAccessorys(StringUtils.trimToEmpty(
								documentReceive.getDocFrom()).equals("") ? fid
								: documentReceive.getDocFrom());
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}

			// As on the edit page, an empty sign content is filled from the sent document named by
			// docFrom through the send_* attributes.
			if (StringUtils.trimToEmpty(documentReceive.getSignContent())
					.equals("")) {
				DocumentSend send = (new DocumentSendProxy())
						.getDocumentSend(documentReceive.getDocFrom());
				String signContent = send.getSignContent();
				String fname = DocumentUtil.getHtmlTextByKey("fname", "",
						signContent);
				String secret = DocumentUtil.getHtmlTextByKey("secret", "",
						signContent);
				String keywords = DocumentUtil.getHtmlTextByKey("keywords", "",
						signContent);
				String from_unit = DocumentUtil.getHtmlTextByKey("from_unit",
						"", signContent);
				String priority = DocumentUtil.getHtmlTextByKey("priority", "",
						signContent);
				request.setAttribute("send_fname", fname);
				request.setAttribute("send_secret", secret);
				request.setAttribute("send_keywords", keywords);
				request.setAttribute("send_from_unit", from_unit);
				request.setAttribute("send_priority", priority);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			DocumentTransactProxy documentTransactProxy = new DocumentTransactProxy();
			transacts = documentTransactProxy
					.getDocumentTransactsByDocId(fid);

			// 判断正文是否加载webOffice
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);
			
			// The WebOffice body is looked up by content1 regardless of the webofficeAble flag.
			String recordId = documentReceive.getContent1();
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 调转收文的批阅列表页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toTransactList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Review list shell page; its rows come from getTransactList with the same fromType and
		// filters.
		String returnUrl = "toTransactList";
		String fromType = request.getParameter("fromType");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		// A missing fromType defaults to "0", which getTransactList maps to the pending-review
		// label.
		if (fromType == null)
			fromType = "0";
		request.setAttribute("fromType", fromType);
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 获取某人待批阅或已批阅的收文
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getTransactList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Same paging and sorting setup as getDocumentInitList. The rows come from the review
		// list, and statusView switches between the pending-review label (fromType 0) and the
		// reviewed label (any other value).
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");// 页大小
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");// 当前页
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		int initType = request.getParameter("fromType") == null ? 0 : Integer
				.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "待批阅列表" : "已批阅列表";
		Sort sort = new Sort(request);
		if (!StringUtils.isNotBlank(sortName)
				|| !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		int count = 0;// 总条数
		int startRow = 0;// 从第几条开始取
		if (StringUtils.isNotBlank(page)) {
			// Offset example: page 2 with rowCount 15 gives (2 - 1) * 15 = 15.
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		List<Bean> documentTypeBeanList = null;
		String userId = RequestUtil.getUserId(request);
		try {
			// List and count use identical filters and sort, so the count matches the filtered
			// review list.
			List<DocumentReceive> documentTypeBases = proxy.getTransactList(
					startRow, sort.getSortName(), sort.getSortType(), userId,
					initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases, statusView);
			count = proxy.getTransactListCount(startRow, sort.getSortName(),
					sort.getSortType(), userId, initType, params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);

		return null; // 不需指定返回url
	}

	/**
	 * 调转收文的分发例表页面
	 *          负责分发收文列表（公文分发）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toSendList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Distribution list shell page; its rows come from getSendList.
		String returnUrl = "toSendList";
		String fromType = request.getParameter("fromType");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		// A missing fromType defaults to "0", which getSendList treats as the pending-distribution
		// list.
		if (fromType == null)
			fromType = "0";
		request.setAttribute("fromType", fromType);
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 获取收文的分发列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getSendList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same paging and sorting setup as the other list handlers; the rows come from the
		// distribution list, labelled pending (fromType 0) or distributed (any other value).
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");// 页大小
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");// 当前页
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		int initType = request.getParameter("fromType") == null ? 0 : Integer
				.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "待分发列表" : "已分发列表";
		Sort sort = new Sort(request);
		if (!StringUtils.isNotBlank(sortName)
				|| !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		int count = 0;// 总条数
		int startRow = 0;// 从第几条开始取
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		List<Bean> documentTypeBeanList = null;
		String userId = RequestUtil.getUserId(request);
		try {
			// List and count are queried with the same user, type, filters and sort.
			List<DocumentReceive> documentTypeBases = proxy.getSendList(
					startRow, sort.getSortName(), sort.getSortType(), userId,
					initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases, statusView);
			count = proxy.getSendListCount(startRow, sort.getSortName(), sort
					.getSortType(), userId, initType, params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);

		return null; // 不需指定返回url
	}

	/**
	 * 调转收文的待阅例表页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toReadList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Reading list shell page; its rows come from getReadList.
		String returnUrl = "toReadList";
		String fromType = request.getParameter("fromType");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		// A missing fromType defaults to "0", the unread variant in getReadList.
		if (fromType == null)
			fromType = "0";
		request.setAttribute("fromType", fromType);
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 获取某人的待阅例表页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getReadList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same paging and sorting setup as the other list handlers; the rows come from the reading
		// list, labelled unread (fromType 0) or read (any other value).
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");// 页大小
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");// 当前页
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		int initType = request.getParameter("fromType") == null ? 0 : Integer
				.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "待阅读列表" : "已阅读列表";
		Sort sort = new Sort(request);
		if (!StringUtils.isNotBlank(sortName)
				|| !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		int count = 0;// 总条数
		int startRow = 0;// 从第几条开始取
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		List<Bean> documentTypeBeanList = null;
		String userId = RequestUtil.getUserId(request);
		try {
			// List and count are queried with the same user, type, filters and sort.
			List<DocumentReceive> documentTypeBases = proxy.getReadList(
					startRow, sort.getSortName(), sort.getSortType(), userId,
					initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases, statusView);
			count = proxy.getReadListCount(startRow, sort.getSortName(), sort
					.getSortType(), userId, initType, params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);

		return null; // 不需指定返回url
	}

	/**
	 * 查看收文办理状态
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toReceivePage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Shows the transact rows of one document filtered by status 5 on the transact status
		// page.
		DocumentTransactProxy proxy = new DocumentTransactProxy();
		String docId = request.getParameter("fid");
		List<DocumentTransact> list = null;
		try {
			list = proxy.getDocumentTransactListByDocIdAndStatus(docId, 5);
		} catch (Exception e) {
			// On failure, a failure marker is written and no page is forwarded.
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		String returnUrl = "toTransactStatusPage";
		request.setAttribute("transactList", list);
		return mapping.findForward(returnUrl);

	}

	/**
	 * 添加到全文检索
	 * 
	 * @param send
	 */
	private void addToSearch(DocumentReceive send, List<String> userList) {
		// Indexes a newly created document. The indexed text is the sign content followed by the
		// body, the builder's display name comes from HrCache, the document's accessories are
		// attached by its id, and only the given users are granted visibility. Exceptions are
		// logged and swallowed, so callers always continue.
		try {
			SearchDocInfo docInfo = new SearchDocInfo("documentreceive", send
					.getFid(), false, 1, send.getFname(),
					HrCache.getInstance().getUser(send.getBuilder()).getFname(),
					send.getBuildDate(), send.getSignContent() + ""
							+ send.getContent(), userList);
			docInfo.addAccessory(send.getFid());
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Same as addToSearch but submits with mode argument 2 instead of 1, and is used when the
	 * document already existed before the save.
	 */
	private void updateToSearch(DocumentReceive send, List<String> userList) {
		try {
			SearchDocInfo docInfo = new SearchDocInfo("documentreceive", send
					.getFid(), false, 2,
					send.getFname(), HrCache.getInstance().getUser(
							send.getBuilder()).getFname(), send.getBuildDate(),
					send.getSignContent() + "" + send.getContent(), userList);
			docInfo.addAccessory(send.getFid());
			docInfo.submit();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Builds a search entry with only the id, the flag true, mode argument 3 and an empty user
	 * list, then submits it. An error is logged with a fixed message and then its stack trace.
	 */
	private void delToSearch(String fid) {
		try {
			SearchDocInfo docInfo = new SearchDocInfo("documentreceive", fid,
					true, 3, null, null, null, null,
					new ArrayList<String>());
			docInfo.submit();
		} catch (Exception e) {
			log.error("删除日志索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 归档一篇收文
	 */
	public ActionForward saveArchives(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Marks a document as archived; all other fields keep their stored values.
		DocumentReceiveProxy proxy = new DocumentReceiveProxy();
		String docId = request.getParameter("fid");
		DocumentReceive receive = null;
		try {
			// An unknown fid makes setArchive throw, which is caught and reported as a failure.
			receive = proxy.getDocumentReceive(docId);
			receive.setArchive(true);
			proxy.updateDocumentReceive(receive);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		return null;

	}
	
	/**
	 * 检查'分发公文'时是否重复办理或者正在办理
	 */
	public ActionForward checkTransact(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Before distributing, reports which of the listed receivers already hold or have finished
		// a transact for the target status. An empty response means no conflict.
		DocumentTransactProxy proxy = new DocumentTransactProxy();
		String docId = request.getParameter("fid");
		String userids = request.getParameter("transactReceiver");
		// A null or blank receiver list is rejected with a message before any lookup.
		if (userids == null || "".equals(StringUtils.trim(userids))) {
			ResponseUtil.write(response, "没有指定办理人！");
			return null;
		}
		
		String message="";
		try {
			String[] users = userids.split(",");
			// A missing or non-numeric targetStatus is caught below and reported as a failure.
			int targetStatus = Integer.parseInt(request.getParameter("targetStatus"));
			
			message = proxy.getDocumentTransactsCheckMessage(docId, 1, users,targetStatus);
			// The proxy returns an empty string when there is no conflict. Otherwise a suffix is
			// appended: status 3 says the users are reviewing or have reviewed, status 5 says they
			// are reading or have read, and any other status gets the bare message.
			if(!"".equals(message)){
				if(targetStatus==3){
					message = message+" 正在批阅或者已经批阅！";
				}
				
				if(targetStatus==5){
					message = message+" 正在阅读或者已经阅读！";
				}
			}
			
			ResponseUtil.write(response, message);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
