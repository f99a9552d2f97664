/*
 * Struts dispatch handlers for managing document types. Three methods forward to the list, create
 * and edit pages, putting the record and the WebOffice template list into request attributes.
 * Save, update and delete read request parameters, build or reload a DocumentType and pass it to
 * DocumentTypeProxy, which owns the Hibernate session and transaction. getTypesSetList answers the
 * list page with JSON: it works out the first row from page and rowCount, fetches one page of
 * types and their total, and turns each type into a display bean through createSetResult, which
 * also counts sent and received documents per type. Failures are logged and reported with
 * ResponseUtil.writeFailed.
 */
package com.e3.model.document;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.model.weboffice.WebOfficeProxy;
import com.e3.orm.e3.DocumentType;
import com.e3.orm.e3.WofTemplateFile;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DocumentTypeAction extends DispatchAction {

	/**
	 * 转到 公文设置 列表界面
	 */
	public ActionForward toDocumentTypeList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "toDocumentTypeList";

		return mapping.findForward(returnUrl);
	}

	/**
	 * 转到 公文设置 创建界面
	 */
	public ActionForward toDocumentTypeCreate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "toDocumentTypeCreate";

		try {
			// 加载weboffice模板列表
			// 判断webOffice环境是否配置
			List<WofTemplateFile> wofFilelist = null;
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);

			// The template list is fetched only when WebOffice is available, so the page must
			// treat webofficeTemplateList as absent whenever webofficeAble is false.
			if (webofficeAble) {
				wofFilelist = wofProxy.getTemplateList("document");
				request.setAttribute("webofficeTemplateList", wofFilelist);
			}

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return mapping.findForward(returnUrl);
	}

	/**
	 * 转到 公文设置 编辑界面
	 */
	public ActionForward toDocumentTypeEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "toDocumentTypeEdit";

		DocumentTypeProxy proxy = new DocumentTypeProxy();
		try {
			// fid comes straight from the request, and the proxy returns null for an unknown id,
			// so the edit page can receive a null documentType.
			DocumentType documentType = proxy.getDocumentType(request.getParameter("fid"));
			request.setAttribute("documentType", documentType);

			// 加载weboffice模板列表
			// 判断webOffice环境是否配置
			List<WofTemplateFile> wofFilelist = null;
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);

			if (webofficeAble) {
				wofFilelist = wofProxy.getTemplateList("document");
				request.setAttribute("webofficeTemplateList", wofFilelist);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return mapping.findForward(returnUrl);
	}

	public ActionForward saveDocumentType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// A fresh random UUID is the primary key, so each call inserts a distinct row even when
		// the name repeats.
		String fid = UUID.randomUUID().toString();
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		String rnSuffix = request.getParameter("rnsuffix");
		String rnPrefix = request.getParameter("rnprefix");
		String docType = request.getParameter("docType");
		String redheadContent = request.getParameter("redheadContent");
		String signId = request.getParameter("signId");

		DocumentType documentType = new DocumentType();
		DocumentTypeProxy proxy = new DocumentTypeProxy();

		String userId = RequestUtil.getUserId(request);

		try {
			documentType.setFid(fid);
			// A new type starts as not deleted and records the current user and time as its
			// builder. The update handler leaves these fields as stored.
			documentType.setIsDel(false);
			documentType.setBuilder(userId);
			documentType.setBuildDate(new Date());
			documentType.setContent(content);
			documentType.setFname(fname);
			documentType.setRnPrefix(rnPrefix);
			documentType.setRnSuffix(rnSuffix);
			documentType.setRedheadContent(redheadContent);
			// A missing docType means 0, which the list shows as html. A non-numeric value throws
			// NumberFormatException before the save call, so it lands in the catch block and
			// nothing is stored.
			documentType.setDocType(docType == null ? 0 : Integer.parseInt(docType));
			documentType.setSignId(signId);

			proxy.saveDocumentType(documentType);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		// Returning null tells Struts the response is handled here, so no page forward takes
		// place.
		return null;
	}


	public ActionForward deleteDocumentType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fid = request.getParameter("fid");
		DocumentTypeProxy proxy = new DocumentTypeProxy();

		try {
			// Deletion only sets the record's isDel flag. The row then drops out of the filtered
			// list queries but still appears in getDocumentTypeListAll. An unknown fid is ignored
			// and still reports success.
			proxy.deleteDocumentType(fid);

			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	public ActionForward updateDocumentType(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		String rnSuffix = request.getParameter("rnsuffix");
		String rnPrefix = request.getParameter("rnprefix");
		String redheadContent = request.getParameter("redheadContent");
		String docType = request.getParameter("docType");
		String signId = request.getParameter("signId");

		DocumentType documentType = new DocumentType();
		DocumentTypeProxy proxy = new DocumentTypeProxy();

		try {

			// The stored record is loaded first so that fid, builder, build date and the deletion
			// flag keep their values, and only the submitted fields are overwritten. The proxy
			// then reattaches the object in a new session. An unknown fid gives null here, and the
			// next setter fails into the catch block.
			documentType = proxy.getDocumentType(fid);
			documentType.setContent(content);
			documentType.setFname(fname);
			documentType.setRnPrefix(rnPrefix);
			documentType.setRnSuffix(rnSuffix);
			documentType.setRedheadContent(redheadContent);
			documentType.setDocType(docType == null ? 0 : Integer.parseInt(docType));
			documentType.setSignId(signId);
			proxy.updateDocumentType(documentType);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	public ActionForward getTypesSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// rowCount defaults to 10 and page defaults to "0" when the parameter is absent.
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "0"
				: request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String fname = request.getParameter("fname");

		Sort sort = new Sort(request);
		// sortName and sortType must both be present to replace the default order, fname
		// descending. If only one is given, both are ignored.
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("fname");
			sort.setSortType("desc");
		}

		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// Page numbers are one-based. Page 3 with 10 rows starts at row 20, while page 0 and
			// page 1 both start at row 0 because of the Math.max clamp. A blank page also starts
			// at row 0.
			startRow = Math.max(0, (Integer.parseInt(page) - 1) * iRowCount);
		}

		DocumentTypeProxy proxy = new DocumentTypeProxy();
		List<Bean> documentTypeBeanList = null;
		try {
			// The list query uses the sort values held in sort, so the defaults apply. The DAO
			// applies an order only when the name looks like an identifier and the direction is
			// asc or desc.
			List<DocumentType> documentTypeBases = proxy.getDocumentTypeList(
					startRow, sort.getSortName(), sort.getSortType(), fname);
			documentTypeBeanList = createSetResult(documentTypeBases);

			// The count uses the same fname filter, so the pager total matches the filtered rows.
			// startRow and the sort arguments have no effect on the count.
			count = proxy.getDocumentTypeListCount(startRow, sortName, sortType,
					fname);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);

			return null;
		}

		// PaginationInfo gets the raw page string and the total count, and supplies the next and
		// previous indexes echoed back in the form value.
		PaginationInfo pageInfo = new PaginationInfo(request, count,
				Integer.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("documentTypeList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		// The JSON holds one table named documentTypeList plus the form values. If serialization
		// fails, a failure is written and nothing else.
		JsonResult jsonResult = new JsonResult();

		jsonResult.addTableValue(table);
		jsonResult.setFormValue(formValue);

		String data = null;
		try {
			data = jsonResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);

		return null;
	}

	/**
	 * Turns DocumentType rows into beans with the fixed property set below. A null list, which the
	 * DAO returns when nothing matches, gives an empty result instead of an error.
	 */
	private List<Bean> createSetResult(List<DocumentType> typeBaseList)
			throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();

		String[] propertis = new String[] { "fid", "fname", "rn", "count","doccount","doctype",
				"doctypeshow", "action" };

		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertis);

		DocumentSendProxy sendProxy = new DocumentSendProxy();
		DocumentReceiveProxy receiveProxy = new DocumentReceiveProxy();

		if (typeBaseList != null) {
			for (DocumentType type : typeBaseList) {
				Bean bean = beanWrapper.getBean("documenttype");
				bean.setString("fid", type.getFid());
				// The name and the number format are HTML-escaped because the beans are rendered
				// into the page. doccount is built as markup and embeds only integers.
				bean.setString("fname", StringEscapeUtils.escapeHtml(type.getFname()));
				// rn shows the prefix and suffix around an ellipsis, so prefix "A" and suffix "B"
				// give "A...B".
				bean
						.setString("rn", StringEscapeUtils.escapeHtml(String.valueOf(type.getRnPrefix()) + "..."
								+ String.valueOf(type.getRnSuffix())));


				int sendCount = 0;
				int receiveCount = 0;

				// Two count queries run per type, one for sent and one for received documents, so
				// a page of 10 types issues 20 extra queries.
				sendCount = sendProxy.getCountByDocType(type.getFid());
				receiveCount = receiveProxy.getCountByDocType(type.getFid());


				bean.setString("doctype", String.valueOf(type.getDocType()));
				// Only docType 0 is labelled html; every other value is labelled weboffice.
				bean.setString("doctypeshow", type.getDocType() == 0 ? "html" : "weboffice");
				bean.setString("count", String.valueOf((sendCount+receiveCount)));
				// With 3 sent and 2 received, count becomes "5" and doccount is a span showing 5,
				// with a tooltip listing both numbers.
				bean.setString("doccount", "<span title=\"发文数："+sendCount+" 收文数："+receiveCount+"\">"+(sendCount+receiveCount)+"</span>");

				bean.setString("action", String.valueOf(type.getFid()));

				SetList.add(bean);

			}
		}

		return SetList;
	}
}
