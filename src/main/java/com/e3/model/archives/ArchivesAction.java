/*
 * Serves the web requests of an archives module: a tree of catalogs with per-catalog user lists
 * and permission records, archive documents filed in those catalogs, and borrow requests that move
 * through numbered statuses. Each handler reads its request parameters and hands storage and
 * queries to a fresh ArchivesProxy. It then either writes a text or JSON body straight to the
 * response and returns null, or puts objects on the request and returns a named Struts forward to
 * a page. List handlers share one pattern: a default sort, a page size of 20, a start row derived
 * from the page number, a page query plus a matching count query, and a TableValue and FormValue
 * packed into a JsonResult. Display names come from HrCache and attachment lists from UploadProxy,
 * and many changes are reported to OperateLogManager with a success or failure flag.
 */
package com.e3.model.archives;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArchivesBase;
import com.e3.orm.e3.ArchivesBorrow;
import com.e3.orm.e3.ArchivesBorrowProcess;
import com.e3.orm.e3.ArchivesCatalog;
import com.e3.orm.e3.ArchivesCatalogPower;
import com.e3.orm.e3.HrUser;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.pubsub.Tree;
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction calls one of these public methods per request, picked by the request
 * parameter named in the action mapping. The class holds no per-request state, so every handler
 * builds its own proxy and formatters.
 */
public class ArchivesAction extends DispatchAction {
	/**
	 * Shared by all handlers; exceptions are printed as stack traces through
	 * LogUtil.getErrorStream(log) rather than logged as messages.
	 */
	private static final Log log = LogFactory.getLog(ArchivesAction.class);

	/**
	 * Lists the child catalogs of catalogId as a paged JSON table, with the names of each
	 * catalog's assigned users resolved through HrCache. The pseudo id "-1" means the top level,
	 * where the rows depend on whether the session user is admin.
	 */
	public ActionForward getChildCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");
		String pageCount = request.getParameter("pageCount");

		String page = request.getParameter("page");

		String userId = RequestUtil.getUserId(request);
		Sort sort = new Sort(request);
		// Without a client sort the list is ordered by fname descending; a client sortName is
		// taken together with its sortType, which may itself be null.
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("fname");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		// Page numbers are 1-based; page=3 with pageCount=20 gives startRow (3-1)*20 = 40. A blank
		// page starts at row 0. The parse happens before the try block, so a non-numeric page or
		// pageCount throws NumberFormatException out of this method.
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}

		ArchivesCatalog archivesCatalog = null;
		PaginationInfo pageInfo = null;
		List<ArchivesCatalog> catalogList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			archivesCatalog = proxy.getArchivesCatalogById(catalogId);
			int count = 0;
			// The user id is read from the server session here, while the non-admin query below
			// uses the id from RequestUtil; only the session id is compared with the literal
			// "admin".
			String sessionUserId = E3Server.getInstance().getSessionManager().getSession(request.getSession()).getUserId();
			if (StringUtils.equalsIgnoreCase("-1", catalogId)) {
				if (sessionUserId.equals("admin")) {
					// The admin branch passes no sort and a fixed window of rows 0 to 10000, so
					// the whole top level comes back in one response regardless of the page
					// parameters, even though pageInfo is still built from pageCount.
					catalogList = proxy.getArchivesCatalogByParentId("-1", null, 0, 10000);
					count = proxy.getArchivesCatalogCountByParentId("-1");
				} else {
					// Non-admin users see only the top-level catalogs returned by the
					// manager-power query for their id, paged and sorted as requested, with a
					// count from the matching count query.
					catalogList = proxy.getRootArchivesCatalogByManagerPower(userId, sort, startRow,
							Integer.parseInt(pageCount));
					count = proxy.getRootArchivesCatalogCountByManagerPower(userId);
				}
			} else {
				catalogList = proxy.getArchivesCatalogByParentId(catalogId, sort, startRow, Integer.parseInt(pageCount));
				count = proxy.getArchivesCatalogCountByParentId(catalogId);
			}
			// The total count and page size let PaginationInfo derive the page index and the next
			// and previous indexes copied into the form values below.
			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List resultList = new ArrayList();
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "fname", "fmemo", "userIds", "userNames", "parentId",
						"isfixed" });

		// Each catalog is turned into a Bean with the seven columns declared above; userIds holds
		// a comma-separated list of user ids, for example "u1,u2", which becomes "Name1,Name2" in
		// userNames.
		for (ArchivesCatalog catalog : catalogList) {
			StringBuffer userNames = new StringBuffer("");
			if (StringUtils.isNotBlank(catalog.getUserIds())) {
				// StringUtils.split merges adjacent commas and drops empty tokens, so "u1,,u2"
				// yields two ids; the isBlank check below only filters tokens made of whitespace.
				String[] userIds = StringUtils.split(catalog.getUserIds(), ",");
				for (String tmp : userIds) {
					if (!StringUtils.isBlank(tmp)) {
						HrUser hrUser = HrCache.getInstance().getUser(tmp);
						userNames.append(hrUser.getFname()).append(",");
					}
				}
				// Removes the trailing comma left by the append loop; the length check keeps an
				// empty buffer from being cut to a negative length.
				if (userNames.length() > 0) {
					userNames.setLength(userNames.length() - 1);
				}

			}
			Bean bean = null;
			try {
				// A failure to create the bean aborts the whole listing with writeFailed instead
				// of returning a partial table.
				bean = beanWrapper.getBean("catalog");
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
				return null;
			}
			bean.setString("fid", catalog.getFid());
			bean.setString("fname", catalog.getFname());
			bean.setString("fmemo", catalog.getFmemo());
			bean.setString("userIds", catalog.getUserIds());
			bean.setString("userNames", userNames.toString());
			bean.setString("parentId", catalog.getParentId());
			// Concatenation with the empty string turns the isFixed value into text, since the
			// bean stores every column as a string.
			bean.setString("isfixed", catalog.getIsFixed() +"");
			resultList.add(bean);
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("catalogList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(resultList);
		FormValue formValue = new FormValue();
		formValue.addValue("catalogSortName", sort.getSortName());
		formValue.addValue("catalogSortType", sort.getSortType());
		// Form values carry the paging and sort state back under catalog-prefixed keys so the page
		// can keep this table's state apart from the archives table.
		formValue.addValue("catalogPage", pageInfo.getPageIndex());
		formValue.addValue("catalogNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("catalogPrevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("catalogCount", pageInfo.getResultCount());
		// The top level has no catalog record of its own, so it gets the fixed label "档案目录"
		// (archives catalog); any other id uses the fname of the catalog loaded at the start.
		if (StringUtils.equalsIgnoreCase("-1", catalogId)) {
			formValue.addValue("catalogName", "档案目录");
		} else {
			formValue.addValue("catalogName", archivesCatalog.getFname());
		}
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		try {
			// Every ASCII percent sign in the serialized JSON is replaced with the full-width
			// percent character before it is written, so no raw % reaches the client.
			String tt = StringUtils.replace(jsonResult.toJsonString(), "%", "％");
			ResponseUtil.write(response, tt);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Lists the archives filed directly under catalogId for a manager view, filtered by name,
	 * state and draft flag, as a paged JSON table with date and user formatting hints.
	 */
	public ActionForward getChildArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		String searchName = request.getParameter("searchName");

		String archivesState = request.getParameter("archivesState");

		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");

		String showDraft = request.getParameter("showDraft");

		String page = request.getParameter("page");

		String pageCount = request.getParameter("pageCount");
		// Defaults to newest first by buildDate when the client gives no sortName.
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		ArchivesCatalog archivesCatalog = null;
		PaginationInfo pageInfo = null;
		List<ArchivesBase> archivesList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			archivesCatalog = proxy.getArchivesCatalogById(catalogId);
			// showDraft is three-valued: blank passes null to the proxy, "true" (any case) passes
			// TRUE, and any other text passes FALSE; the count query below gets the same value so
			// the count matches the page.
			archivesList = proxy.searchArchivesByManager(catalogId, searchName, archivesState,
					StringUtils.isBlank(showDraft) ? null : Boolean.valueOf(Boolean.parseBoolean(showDraft)), sort,
					startRow, Integer.parseInt(pageCount));
			// The summary of every returned archive is blanked so that long summaries are not sent
			// in the list response.
			for (ArchivesBase ab : archivesList) {
				ab.setSummary("");
			}
			int count = proxy.searchArchivesByManagerCount(catalogId, searchName, archivesState,
					StringUtils.isBlank(showDraft) ? null : Boolean.valueOf(Boolean.parseBoolean(showDraft)));

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("archivesList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(archivesList);
		FormValue formValue = new FormValue();
		formValue.addValue("archivesSortName", sort.getSortName());
		formValue.addValue("archivesSortType", sort.getSortType());
		formValue.addValue("archivesPage", pageInfo.getPageIndex());
		formValue.addValue("archivesNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("archivesPrevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("archivesCount", pageInfo.getResultCount());
		// Same label rule as the catalog listing: "-1" gets the fixed label, other ids the loaded
		// catalog's name.
		if (StringUtils.equalsIgnoreCase("-1", catalogId)) {
			formValue.addValue("catalogName", "档案目录");
		} else {
			formValue.addValue("catalogName", archivesCatalog.getFname());
		}
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		// Format hints tell JsonResult how to render given columns: the four date columns use the
		// first pattern in Constants.simpleDateFormate, and the issue user and unit ids are tagged
		// "username" and "unitname".
		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("invalidDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		try {
			ResponseUtil.write(response, StringUtils.replace(jsonResult.toJsonString(), "%", "％"));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Lists the top-level catalogs (parent "-1") for every caller without the admin or
	 * manager-power split, using six columns and no isfixed value.
	 */
	public ActionForward getRootArchivesCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");
		String pageCount = request.getParameter("pageCount");

		String page = request.getParameter("page");
		// The result of this call is not kept.
		RequestUtil.getUserId(request);
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("fname");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}

		ArchivesCatalog archivesCatalog = null;
		PaginationInfo pageInfo = null;
		List<ArchivesCatalog> catalogList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {

			// Unlike getChildCatalog, the top level here is paged and sorted from the request for
			// every user.
			catalogList = proxy.getArchivesCatalogByParentId("-1", sort, startRow, Integer.parseInt(pageCount));
			int count = proxy.getArchivesCatalogCountByParentId("-1");
			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List resultList = new ArrayList();
		String[] propertyNames = { "fid", "fname", "fmemo", "userIds", "userNames",
				"parentId" };

		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

		for (ArchivesCatalog catalog : catalogList) {
			StringBuffer userNames = new StringBuffer("");
			if (StringUtils.isNotBlank(catalog.getUserIds())) {
				String[] userIds = StringUtils.split(catalog.getUserIds(), ",");
				for (String tmp : userIds) {
					if (!StringUtils.isBlank(tmp)) {
						HrUser hrUser = HrCache.getInstance().getUser(tmp);
						userNames.append(hrUser.getFname()).append(",");
					}
				}
				if (userNames.length() > 0) {
					userNames.setLength(userNames.length() - 1);
				}

			}
			// If bean creation fails the exception is only logged and execution continues to the
			// setString calls with a null bean.
			Bean bean = null;
			try {
				bean = beanWrapper.getBean("catalog");
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			bean.setString("fid", catalog.getFid());
			bean.setString("fname", catalog.getFname());
			bean.setString("fmemo", catalog.getFmemo());
			bean.setString("userIds", catalog.getUserIds());
			bean.setString("userNames", userNames.toString());
			bean.setString("parentId", catalog.getParentId());
			resultList.add(bean);
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("catalogList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(resultList);
		FormValue formValue = new FormValue();
		// Only sort and page indexes are returned in the form; there is no count or catalogName
		// key in this response.
		formValue.addValue("catalogSortName", sort.getSortName());
		formValue.addValue("catalogSortType", sort.getSortType());
		formValue.addValue("catalogPage", pageInfo.getPageIndex());
		formValue.addValue("catalogNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("catalogPrevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		try {
			ResponseUtil.write(response, StringUtils.replace(jsonResult.toJsonString(), "%", "％"));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Searches archives the current user may see, by catalog, name, number, date range and state,
	 * and returns a paged JSON table.
	 */
	public ActionForward searchChildArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);

		String catalogId = request.getParameter("catalogId");

		String searchName = request.getParameter("searchName");

		String archivesNumber = request.getParameter("archivesNumber");

		String archivesState = request.getParameter("archivesState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");

		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");

		String page = request.getParameter("page");

		String pageCount = request.getParameter("pageCount");
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		PaginationInfo pageInfo = null;
		List<ArchivesBase> archivesList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// The page query and the count query receive the same filters so the reported count
			// matches the rows being paged.
			archivesList = proxy.searchArchivesByPower(userId, catalogId, searchName, archivesNumber, startDate,
					endDate, archivesState, sort, startRow, Integer.parseInt(pageCount));
			int count = proxy.searchArchivesByPowerCount(userId, catalogId, searchName, archivesNumber, startDate,
					endDate, archivesState);
			// Summaries are blanked after both queries ran, so only the response rows are
			// affected.
			for (ArchivesBase ab : archivesList) {
				ab.setSummary("");
			}

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("archivesList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(archivesList);
		FormValue formValue = new FormValue();
		// Form keys here carry no prefix (sortName, page, count), unlike the catalog and archives
		// listings above.
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", pageInfo.getResultCount());
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		try {
			ResponseUtil.write(response, StringUtils.replace(jsonResult.toJsonString(), "%", "％"));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Same flow and output shape as searchChildArchives, but backed by the proxy's searchArchives
	 * and searchArchivesCount queries with the same filter arguments.
	 */
	public ActionForward searchArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);

		String catalogId = request.getParameter("catalogId");

		String searchName = request.getParameter("searchName");

		String archivesNumber = request.getParameter("archivesNumber");

		String archivesState = request.getParameter("archivesState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");

		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");

		String page = request.getParameter("page");

		String pageCount = request.getParameter("pageCount");
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		PaginationInfo pageInfo = null;
		List<ArchivesBase> archivesList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			archivesList = proxy.searchArchives(userId, catalogId, searchName, archivesNumber, startDate, endDate,
					archivesState, sort, startRow, Integer.parseInt(pageCount));
			int count = proxy.searchArchivesCount(userId, catalogId, searchName, archivesNumber, startDate, endDate,
					archivesState);
			for (ArchivesBase ab : archivesList) {
				ab.setSummary("");
			}

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("archivesList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(archivesList);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", pageInfo.getResultCount());
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		try {
			ResponseUtil.write(response, StringUtils.replace(jsonResult.toJsonString(), "%", "％"));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Summarizes the steps of one borrow request into a flat map and writes it as
	 * {"proccess":{...}}. Keys are pTransactor, pInitdate and pBorrowId from the status 1 step,
	 * pTransactdate and pResult from the latest status 2 or 3 step, and pReturndate from a status
	 * 4 step.
	 */
	public ActionForward getArchivesBorrowProcessList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String borrowId = request.getParameter("borrowId");
		List<ArchivesBorrowProcess> archivesList = null;
		HrCache hrCache = HrCache.getInstance();
		ArchivesProxy proxy = new ArchivesProxy();
		Map<String, String> map = new HashMap<String, String>();
		// Minute precision; each step's createDate is formatted with this pattern.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			archivesList = proxy.getArchivesBorrowProcessList(borrowId);
			Date tmpDate = null;
			for (ArchivesBorrowProcess archivesBorrowProcess : archivesList) {
				// The status 1 step supplies the initiator's display name and start time; if
				// several such steps exist, the last one in list order wins.
				if (archivesBorrowProcess.getFromStatus() == 1) {
					map.put("pTransactor",
							hrCache.getUser(archivesBorrowProcess.getTransactor()).getFname());
					map.put("pInitdate", df.format(archivesBorrowProcess.getCreateDate()));
					map.put("pBorrowId", archivesBorrowProcess.getBorrowId());
				}
				// Status 2 is reported as "审批通过" (approved) and 3 as "审批未通过" (not approved). With
				// a status 3 step at 09:00 and a status 2 step at 10:00, only the 10:00 step
				// survives, so the result is approved; equal times keep the first seen.
				if((archivesBorrowProcess.getFromStatus()==2)||(archivesBorrowProcess.getFromStatus()==3)){
					// keep only the latest approval step
					if(tmpDate==null||tmpDate.before(archivesBorrowProcess.getCreateDate())){
						tmpDate = archivesBorrowProcess.getCreateDate();
						map.put("pTransactdate",
								df.format(archivesBorrowProcess.getCreateDate()));
						map.put("pResult",
								(archivesBorrowProcess.getFromStatus() == 2) ? "审批通过"
										: "审批未通过");
					}
				}
				// A status 4 step supplies the return time; missing steps simply leave their keys
				// out of the map.
				if (archivesBorrowProcess.getFromStatus() == 4) {
					map.put("pReturndate", df.format(archivesBorrowProcess.getCreateDate()));
				}
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		try {
			// The map is serialized with json-lib and wrapped by hand in an object under the key
			// "proccess", with the same percent replacement as the other JSON responses.
			String jsonString = JSONObject.fromObject(map).toString();
			ResponseUtil.write(response, "{\"proccess\":" + StringUtils.replace(jsonString, "%", "％")
					+ "}");
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	public ActionForward requestArchivesContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			proxy.getArchivesById(archivesId);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Creates a catalog under parentId with a random UUID as its id and writes that id back as the
	 * response body.
	 */
	public ActionForward saveCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String fname = request.getParameter("fname");

		String fmemo = request.getParameter("fmemo");

		String parentId = request.getParameter("parentId");
		String userId = RequestUtil.getUserId(request);
		ArchivesCatalog catalog = new ArchivesCatalog();
		catalog.setFid(UUID.randomUUID().toString());
		catalog.setFname(fname);
		catalog.setFmemo(fmemo);
		catalog.setParentId(parentId);
		catalog.setCreateDate(new Date());
		// parentId is required: it is dereferenced before the try block, so a missing parameter
		// throws out of the method. A top-level catalog starts with its creator as its only
		// assigned user, while child catalogs start with an empty user list.
		if (parentId.equals("-1")) {
			catalog.setUserIds(userId);
		} else {
			catalog.setUserIds("");
		}
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			proxy.saveArchivesCatalog(catalog);
			// The new id is written before the log call, so the client gets the id even if logging
			// fails afterwards inside the try.
			ResponseUtil.write(response, catalog.getFid());
			OperateLogManager.addOperation(request, "新建档案目录：" + catalog.getFname(), true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "新建档案目录：" + catalog.getFname(), false, 34);		
		}
		return null;
	}

	/**
	 * Moves a catalog by reloading it and replacing only its parentId; nothing is written to the
	 * response on success.
	 */
	public ActionForward saveMoveCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		String parentId = request.getParameter("parentId");
		try {
			ArchivesProxy proxy = new ArchivesProxy();

			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);

			catalog.setParentId(parentId);

			proxy.updateArchivesCatalog(catalog);
			OperateLogManager.addOperation(request, "修改档案目录", true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "修改档案目录", false, 34);		
		}
		return null;
	}

	/**
	 * Replaces a catalog's name and memo and, only when parentId is non-blank, its parent, then
	 * writes the catalog id back.
	 */
	public ActionForward updateCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		String fname = request.getParameter("fname");

		String fmemo = request.getParameter("fmemo");

		String parentId = request.getParameter("parentId");
		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog catalog = null;
		try {
			catalog = proxy.getArchivesCatalogById(catalogId);
			catalog.setFname(fname);
			catalog.setFmemo(fmemo);
			if (StringUtils.isNotBlank(parentId))
				catalog.setParentId(parentId);
			proxy.updateArchivesCatalog(catalog);
			ResponseUtil.write(response, catalog.getFid());
			OperateLogManager.addOperation(request, "修改档案目录：" + catalog.getFname(), true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			// catalog is null when the lookup itself failed, so the failure message falls back to
			// an empty name.
			OperateLogManager.addOperation(request, "修改档案目录：" + (catalog != null ? catalog.getFname() : ""), false, 34);		
		}
		return null;
	}

	/**
	 * Overwrites the catalog's assigned user list with the userIds parameter as given, replacing
	 * any earlier list.
	 */
	public ActionForward impowerRootCatalogPower(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		String userIds = request.getParameter("userIds");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);
			catalog.setUserIds(userIds);
			proxy.updateArchivesCatalog(catalog);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "档案目录授权", true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "档案目录授权", false, 34);		
		}
		return null;
	}

	/**
	 * Writes "1" when a catalog with catalogId exists and "0" when the lookup returns null.
	 */
	public ActionForward checkCatalogIsExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);
			if (catalog != null) {
				ResponseUtil.write(response, "1");
			} else {
				ResponseUtil.write(response, "0");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes "true" only when the catalog has neither a child catalog nor a positive
	 * checkChildArchives count, and "false" otherwise.
	 */
	public ActionForward checkCatalogExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// Fetching a single row is enough to tell whether any child catalog exists.
			List<ArchivesCatalog> childCatalog = proxy.getArchivesCatalogByParentId(catalogId, null, 0, 1);
			int count = proxy.checkChildArchives(catalogId);
			if (childCatalog.size() > 0 || count > 0) {
				ResponseUtil.write(response, "false");
			} else {
				ResponseUtil.write(response, "true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes "true" when an archive with archivesId is found, "false" when the lookup returns
	 * null.
	 */
	public ActionForward checkArchivesExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase ArchivesBase = proxy.getArchivesById(archivesId);
			if (ArchivesBase != null) {
				ResponseUtil.write(response, "true");
			} else {
				ResponseUtil.write(response, "false");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes "true" when the archive number may be used and "false" when checkArchivesNumber
	 * reports a positive count; the current archivesId is passed along with the number.
	 */
	public ActionForward checkArchivesNumberExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");

		String archivesNumber = request.getParameter("archivesNumber");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// A blank number is always accepted without a query.
			if (StringUtils.isBlank(archivesNumber)) {
				ResponseUtil.write(response, "true");
			} else {
				int count = proxy.checkArchivesNumber(archivesNumber, archivesId);
				if (count > 0) {
					ResponseUtil.write(response, "false");
				} else {
					ResponseUtil.write(response, "true");
				}
			}

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes "true" when getArchivesBorrowByArchivesId returns a count of zero for the archive,
	 * and "false" for any other count.
	 */
	public ActionForward checkArchivesBorrowExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			int count = proxy.getArchivesBorrowByArchivesId(archivesId);
			if (count == 0) {
				ResponseUtil.write(response, "true");
			} else {
				ResponseUtil.write(response, "false");
			}

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Deletes the catalog if it exists and writes "0" if it does not; both outcomes are logged as
	 * a successful operation.
	 */
	public ActionForward deleteCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		ArchivesProxy proxy = new ArchivesProxy();

		try {
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);
			if (catalog != null) {
				proxy.deleteArchivesCatalog(catalog);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.write(response, "0");
			}
			OperateLogManager.addOperation(request, "删除档案目录", true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "删除档案目录", false, 34);		
		}
		return null;
	}

	/**
	 * Returns one catalog as a single-row JSON table with its assigned users' display names. A
	 * missing "-1" catalog gets the body "no", while any other missing id gets writeFailed.
	 */
	public ActionForward getArchivesCatalog(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);
			if (catalog != null) {
				StringBuffer userNames = new StringBuffer("");
				if (StringUtils.isNotBlank(catalog.getUserIds())) {
					// Unlike the listing loops, blank ids are not skipped here; split already
					// drops empty tokens, so only whitespace tokens reach HrCache.
					String[] userIds = StringUtils.split(catalog.getUserIds(), ",");
					for (String userId : userIds) {
						HrUser hrUser = HrCache.getInstance().getUser(userId);
						userNames.append(hrUser.getFname()).append(",");
					}
					if (userNames.length() > 0) {
						userNames.setLength(userNames.length() - 1);
					}

				}
				List resultList = new ArrayList();
				BeanWrapper beanWrapper = BeanWrapperUtil
						.buildBeanWrapper(new String[] { "fid", "fname", "fmemo", "userIds", "userNames" });
				Bean bean = beanWrapper.getBean("catalog");
				bean.setString("fid", catalog.getFid());
				bean.setString("fname", catalog.getFname());
				bean.setString("fmemo", catalog.getFmemo());
				bean.setString("userIds", catalog.getUserIds());
				bean.setString("userNames", userNames.toString());
				// The row added is the bean's entity, and the wrapper itself is passed to
				// toJsonString so the serializer knows the declared columns.
				resultList.add(bean.getEntity());
				TableValue tableValue = new TableValue();
				tableValue.setDatasetName("catalog");
				tableValue.setTableDatas(resultList);
				JsonResult jsonResult = new JsonResult();
				jsonResult.addTableValue(tableValue);
				ResponseUtil.write(response, jsonResult.toJsonString(beanWrapper));
			} else {
				// A null catalogId reaches equals here and throws, which the outer catch turns
				// into writeFailed.
				if (catalogId.equals("-1")) {
					ResponseUtil.write(response, "no");
				} else {
					ResponseUtil.writeFailed(response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Opens the catalog manager page with a catalog tree: the session user "admin" gets the full
	 * tree, any other user the tree limited by manager power.
	 */
	public ActionForward toArchivesManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		String userId = RequestUtil.getUserId(request);

		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			String sessionUserId = E3Server.getInstance().getSessionManager().getSession(request.getSession()).getUserId();
			if (sessionUserId.equals("admin")) {
				rootCatalog = proxy.getArchivesCatalogTree(null);
			} else {
				rootCatalog = proxy.getArchivesCatalogTreeByManagerPower(userId);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		// The tree root is wrapped in a one-element list because Tree takes a list of top-level
		// nodes.
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		// On a lookup failure the method has already returned null, so this forward is used only
		// when the tree was loaded.
		returnUrl = "toArchivesManager";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the archive viewing page with the full catalog tree for every user; a tree load
	 * failure returns no forward.
	 */
	public ActionForward toShowArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTree(null);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toShowArchives";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Forwards straight to the "toArchives" page with no data loaded.
	 */
	public ActionForward toArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		returnUrl = "toArchives";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the new-archive page with the catalog tree limited by the current user's manager
	 * power.
	 */
	public ActionForward toNewArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);

		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toNewArchives";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Creates or updates one archive from form fields, keyed by fid: an existing record with that
	 * id is updated in place, otherwise a new one is built with the same id. saveType only picks
	 * the log message and the default title.
	 */
	public ActionForward saveOrUpdateArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		RequestUtil.getUserId(request);

		request.getParameter("unitId");

		String fid = request.getParameter("fid");

		String saveType = request.getParameter("saveType");

		String fnum = request.getParameter("fnum");

		String keywords = request.getParameter("keywords");

		String fname = request.getParameter("fname");

		String subTitle = request.getParameter("subTitle");

		String fromDept = request.getParameter("fromDept");

		String fromDate = request.getParameter("fromDate");

		String docLevel = request.getParameter("docLevel");

		String docEmergency = request.getParameter("docEmergency");

		String archivesCatalog = request.getParameter("archivesCatalog");

		String mainbody = request.getParameter("mainbody");

		String attachments = request.getParameter("attachments");

		String hasInvalid = request.getParameter("hasInvalid");

		String builder = request.getParameter("builder");

		String invalidDate = request.getParameter("invalidDate");

		String summary = request.getParameter("summary");

		String status = request.getParameter("status");

		String buildDate = request.getParameter("buildDate");

		String module = request.getParameter("module");

		String refId = request.getParameter("refId");
		// A blank builder defaults to the user id held in the server session.
		if (StringUtils.trimToEmpty(builder).equals("")) {
			builder = E3Server.getInstance().getSessionManager().getSession(request.getSession()).getUserId();
		}
		// buildDate is expected with seconds, while fromDate and invalidDate are plain dates; a
		// value that does not parse aborts the save with writeFailed.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesBase archives = null;
		try {
			// No new id is generated here, so the client must supply fid for both new and existing
			// archives.
			archives = proxy.getArchivesById(fid);
			if (archives == null) {
				archives = new ArchivesBase();
			}
			archives.setFid(fid);
			archives.setArchivesCatalog(archivesCatalog);
			archives.setAttachments(attachments);
			// A blank buildDate or fromDate becomes the current time, while a blank invalidDate
			// below becomes null.
			archives.setBuildDate(StringUtils.trimToEmpty(buildDate).equals("") ? new Date() : df.parse(buildDate));
			archives.setBuilder(builder);
			archives.setDocEmergency(docEmergency);
			archives.setDocLevel(docLevel);
			archives.setFid(fid);
			archives.setFname(fname);
			archives.setFnum(fnum);
			archives.setFromDate(StringUtils.trimToEmpty(fromDate).equals("") ? new Date() : dfDate.parse(fromDate));
			archives.setFromDept(fromDept);
			// Only the exact text "1" sets hasInvalid; the parameter must be present because
			// equals is called on it.
			archives.setHasInvalid(hasInvalid.equals("1"));
			archives.setInvalidDate(StringUtils.trimToEmpty(invalidDate).equals("") ? null : dfDate.parse(invalidDate));
			// Saving always clears the deleted flag, so resubmitting a soft-deleted archive
			// restores it.
			archives.setIsDel(false);
			archives.setKeywords(keywords);
			archives.setMainbody(mainbody);
			// status must be an integer string; the same status field is set to 2 by endArchives
			// and tested by checkEndArchives.
			archives.setStatus(Integer.parseInt(status));
			archives.setSubTitle(subTitle);
			archives.setSummary(summary);
			// A missing module parameter means the archive belongs to this module and is tagged
			// "archives"; refId is only overwritten when the parameter is sent.
			if (module == null) {
				archives.setModule("archives");
			} else {
				archives.setModule(module);
			}
			if (refId != null) {
				archives.setRefId(refId);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		String msg = "";
		// 0 自动保存,1手工保存,2手工发布
		if (StringUtils.equalsIgnoreCase(saveType, "0")) {
			// An auto-save without a title gets a generated name "保存于" (saved at) followed by the
			// current time down to the minute.
			if (StringUtils.isBlank(fname)) {
				String time = CommonUtils.format(new Date(), "yyyy年MM月dd日HH时mm分");
				archives.setFname("保存于" + time);
			}
			msg = "自动保存档案草稿";
		} else if (StringUtils.equalsIgnoreCase(saveType, "1")) {
			msg = "保存档案草稿";
		} else if (StringUtils.equalsIgnoreCase(saveType, "2")) {
			// A saveType other than 0, 1 or 2 leaves the log message empty but still saves.
			msg = "发布档案";
		}
		try {
			// The save runs after the in-memory archive is fully built, so a failed parse above
			// never reaches storage.
			proxy.saveOrUpdateArchivesBase(archives);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, msg, true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, msg, false, 34);		
		}

		return null;
	}

	/**
	 * Opens the archive edit page with the manager-power catalog tree, the archive, and its two
	 * accessory lists.
	 */
	public ActionForward toEditArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String archivesId = request.getParameter("archivesId");

		String userId = RequestUtil.getUserId(request);
		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);

			UploadProxy uploadProxy = new UploadProxy();
			// The main-body accessories are looked up by the id stored in the archive's mainbody
			// field, while the attachment accessories are keyed by the archive's own fid.
			List<AccessoryBase> mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
			List<AccessoryBase> attachmentsList = uploadProxy.getAccessorys(archivesBase.getFid());
			request.setAttribute("archives", archivesBase);
			request.setAttribute("mainbodyAccessorys", mainbodyList);
			request.setAttribute("attachmentsAccessorys", attachmentsList);
			// returnUrl changes only after every attribute is set, so any failure while loading
			// the archive forwards to "error".
			returnUrl = "toEditArchives";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Soft-deletes the archive by setting its deleted flag and updating it; no body is written on
	 * success.
	 */
	public ActionForward deleteArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");

		ArchivesProxy proxy = new ArchivesProxy();

		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			archivesBase.setIsDel(true);
			proxy.updateArchives(archivesBase);
			OperateLogManager.addOperation(request, "删除档案:"+archivesBase.getFname(), true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "删除档案", false, 34);		
		}
		return null;
	}

	/**
	 * Ends an archive by setting its status to 2, the value checkEndArchives tests for.
	 */
	public ActionForward endArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");

		ArchivesProxy proxy = new ArchivesProxy();

		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			archivesBase.setStatus(2);
			proxy.updateArchives(archivesBase);
			OperateLogManager.addOperation(request, "终止档案:"+archivesBase.getFname(), true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "终止档案", false, 34);		
		}
		return null;
	}

	/**
	 * Loads every permission record of the catalog given as currCatalogId into the request for the
	 * permission page; on failure the forward is "error".
	 */
	public ActionForward toChildCatalogPowerManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		String catalogId = request.getParameter("currCatalogId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			List<ArchivesCatalogPower> catalogPowerList = proxy.searchArchivesCatalogPower(catalogId);
			request.setAttribute("catalogPowerList", catalogPowerList);
			returnUrl = "toChildCatalogPowerManager";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Creates or updates the catalog's permission record for one power type. isAll=true stores an
	 * empty user list, otherwise userIds is stored as given.
	 */
	public ActionForward setCatalogPowerManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");

		boolean isAll = Boolean.parseBoolean(request.getParameter("isAll"));

		String userIds = request.getParameter("userIds");

		// powerType is parsed before the try block, so a missing or non-numeric value throws out
		// of the method.
		int powerType = Integer.parseInt(request.getParameter("powerType"));
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// At most one record is kept per catalog and power type; a new record gets a random
			// UUID as its id.
			ArchivesCatalogPower catalogPower = proxy.searchArchivesCatalogPower(catalogId, powerType);
			if (catalogPower == null) {
				catalogPower = new ArchivesCatalogPower();
				catalogPower.setFid(UUID.randomUUID().toString());
			}
			catalogPower.setCatalogId(catalogId);
			catalogPower.setPowerType(powerType);
			catalogPower.setIsAll(isAll);
			if (isAll) {
				catalogPower.setUserIds("");
			} else {
				catalogPower.setUserIds(userIds);
			}
			proxy.saveOrUpdateCatalogPower(catalogPower);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "设置目录权限", true, 34);		
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "设置目录权限", false, 34);		
		}
		return null;
	}

	/**
	 * Opens the detail page for an archive with its catalog, the current user's power record of
	 * type 2 on that catalog (exposed as copyPower), and both accessory lists.
	 */
	public ActionForward showArchivesDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		String userId = RequestUtil.getUserId(request);

		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			// The power lookup uses the catalog loaded just above, so a missing catalog ends in
			// the catch and forwards to "error".
			ArchivesCatalogPower copyPower = proxy.searchArchivesCatalogPower(catalog.getFid(),
					2, userId);
			ArchivesCatalog archivesCatalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			request.setAttribute("catalog", archivesCatalog);
			request.setAttribute("archives", archivesBase);
			// Both "catalog" attributes come from the same catalog id; this later call overwrites
			// the earlier one.
			request.setAttribute("catalog", catalog);
			request.setAttribute("copyPower", copyPower);
			UploadProxy uploadProxy = new UploadProxy();
			List<AccessoryBase> mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
			List<AccessoryBase> attachmentsList = uploadProxy.getAccessorys(archivesBase.getFid());
			request.setAttribute("archives", archivesBase);
			request.setAttribute("mainbodyAccessorys", mainbodyList);
			request.setAttribute("attachmentsAccessorys", attachmentsList);

			returnUrl = "showArchivesDetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Manager variant of the detail page: loads the archive, its catalog and both accessory lists,
	 * with no power lookup.
	 */
	public ActionForward showArchivesDetailByManager(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		// The result of this call is not kept.
		RequestUtil.getUserId(request);

		String archivesId = request.getParameter("archivesId");

		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			request.setAttribute("archives", archivesBase);

			UploadProxy uploadProxy = new UploadProxy();
			List<AccessoryBase> mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
			List<AccessoryBase> attachmentsList = uploadProxy.getAccessorys(archivesBase.getFid());
			request.setAttribute("archives", archivesBase);
			ArchivesCatalog archivesCatalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			request.setAttribute("catalog", archivesCatalog);
			request.setAttribute("mainbodyAccessorys", mainbodyList);
			request.setAttribute("attachmentsAccessorys", attachmentsList);

			returnUrl = "showArchivesDetailByManager";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Looks up the current user's power record of type 3 on the archive's catalog.
	 */
	public ActionForward checkDownloadPower(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			ArchivesCatalogPower downloadPower = proxy.searchArchivesCatalogPower(archivesBase.getArchivesCatalog(),
					3, userId);
			// Writes "false" when a type 3 record is found for the user and "true" when none is
			// found.
			if (downloadPower != null) {
				ResponseUtil.write(response, "false");
			} else {
				ResponseUtil.write(response, "true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes "true" when the archive's status is 2, the value endArchives sets, and "false" for
	 * any other status.
	 */
	public ActionForward checkEndArchives(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			if (archivesBase.getStatus() == 2) {
				ResponseUtil.write(response, "true");
			} else {
				ResponseUtil.write(response, "false");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Prepares a new archive from a record of another module, identified by module, fid and type,
	 * and opens the new-archive page with the catalog tree built for the archive's catalog.
	 */
	public ActionForward toNewArchivesFromModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String module = StringUtils.trimToEmpty(request.getParameter("module"));
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		String type = StringUtils.trimToEmpty(request.getParameter("type"));
		ArchivesBase archivesBase = null;
		ArchivesCatalog catalog = null;
		List<AccessoryBase> mainbodyList = null;
		ArchivesCatalog rootCatalog = null;

		try {
			// When newModuleArchives returns null or throws, catalog, tree root and accessory list
			// stay null, yet the method still forwards to the page with those null attributes.
			archivesBase = new ArchivesUtil().newModuleArchives(module, fid, type);
			if (archivesBase != null) {
				// The current user and the current time always replace any builder and build date
				// the module data brought.
				archivesBase.setBuilder(userId);
				archivesBase.setBuildDate(new Date());
				ArchivesProxy archivesProxy = new ArchivesProxy();
				catalog = archivesProxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
				rootCatalog = archivesProxy.getArchivesCatalogTreeByCatalog(userId, catalog);

				UploadProxy uploadProxy = new UploadProxy();
				mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
			}

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);

		request.setAttribute("archives", archivesBase);
		request.setAttribute("catalog", catalog);
		request.setAttribute("mainbodyAccessorys", mainbodyList);
		// A module-derived archive has no attachment list yet, so the attribute is set to null
		// explicitly.
		request.setAttribute("attachmentsAccessorys", null);
		returnUrl = "toNewArchivesFromModule";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the borrow viewing page with the full catalog tree; a tree load failure returns no
	 * forward.
	 */
	public ActionForward toShowArchivesBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTree(null);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toShowArchivesBorrow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the borrow process page with the full catalog tree, in the same way as
	 * toShowArchivesBorrow.
	 */
	public ActionForward toShowArchivesProcess(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTree(null);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toShowArchivesProcess";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the new borrow request page with the catalog tree limited by the current user's
	 * manager power.
	 */
	public ActionForward toNewArchivesBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);

		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toNewArchivesBorrow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the borrow edit page with the same manager-power tree as toNewArchivesBorrow.
	 */
	public ActionForward toEditArchivesBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		ArchivesProxy proxy = new ArchivesProxy();
		ArchivesCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getArchivesCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		returnUrl = "toEditArchivesBorrow";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the archive popup with the archive and its catalog, without accessory lists.
	 */
	public ActionForward showArchivesPop(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		RequestUtil.getUserId(request);

		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			request.setAttribute("archives", archivesBase);
			ArchivesCatalog archivesCatalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			request.setAttribute("catalog", archivesCatalog);

			returnUrl = "showArchivesPop";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the same popup as showArchivesPop, adding the borrow record and accessory lists only
	 * when getArchivesWithRightById returns a borrow for this user.
	 */
	public ActionForward showArchivesPopByRight(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			request.setAttribute("archives", archivesBase);
			ArchivesBorrow borrow = proxy.getArchivesWithRightById(archivesId, userId);
			// Without a borrow record the page receives the archive and catalog but no
			// archivesBorrow or accessory attributes.
			if (borrow != null) {
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
				List<AccessoryBase> attachmentsList = uploadProxy.getAccessorys(archivesBase.getFid());
				request.setAttribute("archivesBorrow", borrow);
				request.setAttribute("mainbodyAccessorys", mainbodyList);
				request.setAttribute("attachmentsAccessorys", attachmentsList);
			}
			ArchivesCatalog archivesCatalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			request.setAttribute("catalog", archivesCatalog);
			returnUrl = "showArchivesPop";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the archive edit page used in the borrow process, with the archive, its catalog and
	 * both accessory lists.
	 */
	public ActionForward toEditArchivesprocess(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";

		RequestUtil.getUserId(request);

		String archivesId = request.getParameter("archivesId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBase archivesBase = proxy.getArchivesById(archivesId);
			request.setAttribute("archives", archivesBase);

			UploadProxy uploadProxy = new UploadProxy();
			List<AccessoryBase> mainbodyList = uploadProxy.getAccessorys(archivesBase.getMainbody());
			List<AccessoryBase> attachmentsList = uploadProxy.getAccessorys(archivesBase.getFid());
			request.setAttribute("archives", archivesBase);
			ArchivesCatalog archivesCatalog = proxy.getArchivesCatalogById(archivesBase.getArchivesCatalog());
			request.setAttribute("catalog", archivesCatalog);
			request.setAttribute("mainbodyAccessorys", mainbodyList);
			request.setAttribute("attachmentsAccessorys", attachmentsList);
			returnUrl = "toEditArchivesprocess";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Builds a borrow request from the form and hands it with the status transition to
	 * flowArchivesBorrow. Every parameter is trimmed to empty, so a missing status or right
	 * becomes "" and fails to parse, ending in writeFailed; no body is written on success.
	 */
	public ActionForward saveArchivesBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String type = StringUtils.trimToEmpty(request.getParameter("type"));
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String archivesId = StringUtils.trimToEmpty(request.getParameter("archivesId"));
		String currentStatus = StringUtils.trimToEmpty(request.getParameter("currentStatus"));
		String targetStatus = StringUtils.trimToEmpty(request.getParameter("targetStatus"));
		String deadline = StringUtils.trimToEmpty(request.getParameter("deadline"));
		String nextUserId = StringUtils.trimToEmpty(request.getParameter("nextUserId"));
		String mainbodyRight = StringUtils.trimToEmpty(request.getParameter("mainbodyRight"));
		String attachmentsRight = StringUtils.trimToEmpty(request.getParameter("attachmentsRight"));
		String content = StringUtils.trimToEmpty(request.getParameter("content"));
		String initor = StringUtils.trimToEmpty(request.getParameter("initor"));
		String initorDept = StringUtils.trimToEmpty(request.getParameter("initorDept"));
		String createDate = StringUtils.trimToEmpty(request.getParameter("createDate"));
		String opinion = StringUtils.trimToEmpty(request.getParameter("opinion"));
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentUserId = RequestUtil.getUserId(request);
		ArchivesBorrow archivesBorrow = null;
		try {
			// The transition map carries the current and target status as integers plus the
			// approver's opinion, the same keys processBorrowByStatus uses.
			Map map = new HashMap();
			map.put("currentStatus", Integer.parseInt(currentStatus));
			map.put("targetStatus", Integer.parseInt(targetStatus));
			map.put("opinion", opinion);

			archivesBorrow = new ArchivesBorrow();
			archivesBorrow.setArchivesId(archivesId);
			archivesBorrow.setAttachmentsRight(Integer.valueOf(attachmentsRight));
			archivesBorrow.setContent(content);
			archivesBorrow.setCurrentStatus(Integer.parseInt(currentStatus));
			// deadline must be a plain yyyy-MM-dd date; an empty value throws ParseException and
			// aborts the request.
			archivesBorrow.setDeadline(df.parse(deadline));
			archivesBorrow.setFid(fid);
			archivesBorrow.setFname(fname);
			archivesBorrow.setInitor(initor);
			archivesBorrow.setInitorDept(initorDept);
			archivesBorrow.setIsDel(false);
			archivesBorrow.setMainbodyRight(Integer.parseInt(mainbodyRight));
			// A new borrow is stamped with the current time and the current user as initiator,
			// overriding the initor field; any other type must resend createDate with seconds.
			if (type.equals("newBorrow")) {
				archivesBorrow.setCreateDate(new Date());
				archivesBorrow.setInitor(currentUserId);
			} else {
				archivesBorrow.setCreateDate(df1.parse(createDate));
			}
			ArchivesProxy proxy = new ArchivesProxy();
			// The current user and nextUserId are passed separately from the map for the proxy to
			// use in the step.
			proxy.flowArchivesBorrow(archivesBorrow, map, currentUserId, nextUserId, opinion);
			OperateLogManager.addOperation(request, "档案借阅:"+archivesBorrow.getFname(), true, 34);		

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "档案借阅发起:"+(archivesBorrow!=null?archivesBorrow.getFname():""), false, 34);		
		}
		return null;
	}

	/**
	 * Searches borrow requests with text, date and outcome filters and returns a paged JSON table
	 * whose rows come from createSetResult.
	 */
	public ActionForward searchArchivesBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String fnum = StringUtils.trimToEmpty(request.getParameter("fnum"));
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String keywords = StringUtils.trimToEmpty(request.getParameter("keywords"));
		String startDate = StringUtils.trimToEmpty(request.getParameter("startDate"));
		String endDate = StringUtils.trimToEmpty(request.getParameter("endDate"));
		String dStartDate = StringUtils.trimToEmpty(request.getParameter("dStartDate"));
		String dEndDate = StringUtils.trimToEmpty(request.getParameter("dEndDate"));
		String isProcessing = StringUtils.trimToEmpty(request.getParameter("isProcessing"));
		String isProcessSuccess = StringUtils.trimToEmpty(request.getParameter("isProcessSuccess"));
		String isProcessFail = StringUtils.trimToEmpty(request.getParameter("isProcessFail"));
		String isReturn = StringUtils.trimToEmpty(request.getParameter("isReturn"));
		String isDeadline = StringUtils.trimToEmpty(request.getParameter("isDeadline"));
		String status[] = request.getParameterValues("archivesState");
		String currentStatus = request.getParameter("currentStatus");
		String type = request.getParameter("type");
		// Several archivesState values are joined into one comma list, so ["1","3"] becomes ",1,3"
		// and then "1,3". An empty array leaves an empty string, which becomes null; with no
		// archivesState at all the currentStatus parameter is used as given.
		if (status != null) {
			currentStatus = "";
			for (int i = 0; i < status.length; i++) {
				currentStatus += ("," + status[i]);
			}
			if (currentStatus.length() > 1)
				currentStatus = currentStatus.substring(1);
			else
				currentStatus = null;
		}
		String sortName = request.getParameter("sortName");

		String sortType = request.getParameter("sortType");

		// All filters travel to the proxy in one untyped map; the text filters are trimmed to
		// empty, while type and currentStatus may be null.
		Map map = new HashMap();
		map.put("type", type);
		map.put("userId", userId);
		map.put("fnum", fnum);
		map.put("fname", fname);
		map.put("keywords", keywords);
		map.put("startDate", startDate);
		map.put("endDate", endDate);
		map.put("dStartDate", dStartDate);
		map.put("dEndDate", dEndDate);

		map.put("isProcessing", isProcessing);
		map.put("isProcessSuccess", isProcessSuccess);
		map.put("isProcessFail", isProcessFail);
		map.put("isReturn", isReturn);
		map.put("isDeadline", isDeadline);
		map.put("currentStatus", currentStatus);

		String page = request.getParameter("page");
		String pageCount = request.getParameter("pageCount");
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		PaginationInfo pageInfo = null;
		List<ArchivesBorrow> archivesList = null;
		List<Bean> beanList = null;
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// The page of rows is converted to beans before the count query runs, so a conversion
			// error also aborts with writeFailed.
			archivesList = proxy.getArchivesBorrowList(map, startRow, Integer.valueOf(pageCount), sort);
			beanList = createSetResult(archivesList);
			int count = proxy.getArchivesBorrowListCount(map);

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount), page);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("archivesList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(beanList);
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", pageInfo.getResultCount());
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);
		try {
			// Unlike the archive listings, this JSON is written without the percent replacement.
			ResponseUtil.write(response, jsonResult.toJsonString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Converts borrow records into beans with thirteen columns, formatting dates as text and
	 * deriving the statusView label from currentStatus. Records with a status other than 1 to 4
	 * get no statusView value.
	 */
	private List<Bean> createSetResult(List<ArchivesBorrow> typeBaseList) throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "fname", "content", "initor", "initorName", "createDate",
						"initorDept", "archivesId", "deadline", "mainbodyRight", "attachmentsRight", "currentStatus",
						"statusView" });
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		HrCache c = HrCache.getInstance();
		for (ArchivesBorrow borrow : typeBaseList) {
			Bean bean = beanWrapper.getBean("archivesborrow");
			bean.setString("fid", borrow.getFid());
			bean.setString("fname", borrow.getFname());
			bean.setString("content", borrow.getContent());
			bean.setString("initor", borrow.getInitor());
			// The initiator's display name comes from HrCache for every row.
			bean.setString("initorName", c.getUser(borrow.getInitor()).getFname());
			// Missing dates become empty strings; createDate keeps seconds while deadline is a
			// plain date.
			bean.setString("createDate", borrow.getCreateDate() != null ? df.format(borrow.getCreateDate()) : "");
			bean.setString("deadline", borrow.getDeadline() != null ? df1.format(borrow.getDeadline()) : "");
			bean.setString("initorDept", borrow.getInitorDept());
			bean.setString("archivesId", borrow.getArchivesId());
			bean.setString("mainbodyRight", borrow.getMainbodyRight() + "");
			bean.setString("attachmentsRight", borrow.getAttachmentsRight() + "");
			bean.setString("currentStatus", borrow.getCurrentStatus() + "");
			// An approved borrow is judged against today: both the deadline and today are moved to
			// 23:59:59 of their day, so only the calendar day counts. This branch formats the
			// deadline directly, so a status 2 record needs a deadline.
			if (borrow.getCurrentStatus() == 2) {
				// With a deadline of today both instants are equal and the label is "已到期收回"
				// (expired and recalled); a deadline of tomorrow is later and shows the green
				// approved label.
				Date deadLine = df.parse(df1.format(borrow.getDeadline()) + " 23:59:59");
				Date newDate = df.parse(df1.format(new Date()) + " 23:59:59");
				if (deadLine.getTime() < newDate.getTime())
					bean.setString("statusView", "已到期收回");
				else if (deadLine.getTime() == newDate.getTime())
					bean.setString("statusView", "已到期收回");
				else
					bean.setString("statusView", "<font color='green'>审批通过</font>");
			}
			// Status 1 shows "审批中" (under approval), 3 the red not-approved label and 4 "已归还"
			// (returned).
			if (borrow.getCurrentStatus() == 1)
				bean.setString("statusView", "审批中");
			if (borrow.getCurrentStatus() == 3)
				bean.setString("statusView", "<font color='red'>审批未通过</font>");
			if (borrow.getCurrentStatus() == 4)
				bean.setString("statusView", "已归还");
			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * Writes {"deletedList":[...]} with whatever archivesDeleted returns for the comma-separated
	 * ids and the current user.
	 */
	public ActionForward getArchivesDeleted(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String ids = request.getParameter("ids");
		// ids is required, since split is called on it directly. "".split(",") still yields one
		// empty id, while "," yields an empty array, in which case nothing is written.
		String[] idArray = ids.split(",");
		if (idArray != null && idArray.length > 0) {
			ArchivesProxy proxy = new ArchivesProxy();
			try {
				List<ArchivesBase> list = proxy.archivesDeleted(userId, idArray);
				String jsonString = JSONArray.fromObject(list.toArray()).toString();
				ResponseUtil.write(response, "{\"deletedList\":" + jsonString + "}");
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}

		return null;
	}

	/**
	 * For each archive id, writes the most recent borrow of the current user as a status bean
	 * under {"statusList":[...]}.
	 */
	public ActionForward getBorrowStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String ids = request.getParameter("ids");
		String[] idArray = ids.split(",");
		if (idArray != null && idArray.length > 0) {
			ArchivesProxy proxy = new ArchivesProxy();
			try {
				List<ArchivesBorrow> list = proxy.getBorrowStatusForArchives(userId, idArray);
				Map<String, ArchivesBorrow> map = new HashMap<String, ArchivesBorrow>();
				for (ArchivesBorrow archivesBorrow : list) {
					// The borrow with the latest createDate wins per archive; borrows created on
					// day 1 and day 2 for the same archive keep the day 2 one. Equal times keep
					// the first seen because before is strict.
					if (map.get(archivesBorrow.getArchivesId()) == null) {
						map.put(archivesBorrow.getArchivesId(), archivesBorrow);
					}else if(map.get(archivesBorrow.getArchivesId()).getCreateDate().before(archivesBorrow.getCreateDate())){
						map.put(archivesBorrow.getArchivesId(), archivesBorrow);
					}
				}
				// Results are rebuilt from the map, so their order follows HashMap iteration
				// rather than the order of the ids.
				list = new ArrayList<ArchivesBorrow>();
				for (Map.Entry<String, ArchivesBorrow> entry : map.entrySet()) {
					list.add(entry.getValue());
				}
				List<Bean> beanList = new ArrayList<Bean>();
				beanList = createSetResult(list);
				String jsonString = JSONArray.fromObject(beanList.toArray()).toString();
				ResponseUtil.write(response, "{\"statusList\":" + jsonString + "}");
				return null;
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		return null;
	}

	/**
	 * Moves an existing borrow from its stored status to targetStatus through flowArchivesBorrow
	 * with no next user or opinion; an unknown fid gets writeFailed.
	 */
	public ActionForward processBorrowByStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String fid = request.getParameter("fid");
		String targetStatus = request.getParameter("targetStatus");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			ArchivesBorrow borrow = proxy.getArchivesBorrow(fid);
			if (borrow != null) {
				int tStatus = Integer.parseInt(targetStatus);
				Map map = new HashMap();
				// The current status is taken from the stored record, not from the client, so only
				// the target comes from the request.
				map.put("currentStatus", borrow.getCurrentStatus());
				map.put("targetStatus", tStatus);
				proxy.flowArchivesBorrow(borrow, map, userId, null, null);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.writeFailed(response);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Writes the users in the set returned by getProccessPersons for the catalog as
	 * {"userList":[{fname,fid}...]}, in set iteration order.
	 */
	public ActionForward getProccessPersons(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		RequestUtil.getUserId(request);
		String catalogId = request.getParameter("catalogId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			Set<String> set = proxy.getProccessPersons(catalogId);
			List<Map<String, String>> users = new ArrayList<Map<String, String>>();
			HrCache cache = HrCache.getInstance();
			for (String s : set) {
				HrUser user = cache.getUser(s);
				// The user whose fid is "admin" is left out of the list.
				if(!user.getFid().equals("admin")){
					Map map = new HashMap();			
					map.put("fname", user.getFname());
					map.put("fid", user.getFid());
					users.add(map);
				}
				
			}
			String jsonString = JSONArray.fromObject(users.toArray()).toString();
			ResponseUtil.write(response, "{\"userList\":" + jsonString + "}");
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Cancels the borrow through the proxy; only a failure writes a response.
	 */
	public ActionForward cancelBorrow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String borrowId = request.getParameter("borrowId");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			proxy.cancelBorrow(borrowId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * For each user id given for a catalog, finds the catalog where that user's permission
	 * applies, clears that user's permissions on its child catalogs, and writes back the
	 * comma-separated ids that received permission on this catalog itself.
	 */
	public ActionForward checkCatalogPorwer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");
		String userIds = request.getParameter("userIds");
		ArchivesProxy proxy = new ArchivesProxy();
		try {
			// userIds is split before the blank check, so a missing parameter throws here and ends
			// in writeFailed; a present but blank value writes "empty".
			String[] idStrings = userIds.split(",");
			ArchivesCatalog catalog = proxy.getArchivesCatalogById(catalogId);
			if (StringUtils.trimToEmpty(userIds).equals("")) {
				ResponseUtil.write(response, "empty");
			} else {
				String returnIds = "";
				ArchivesCatalog powerCatalog = catalog;
				if (catalog != null) {
					for (int i = 0; i < idStrings.length; i++) {
						// On a top-level catalog every id is added here, and it can be added again
						// below when the parent lookup returns null.
						if (catalog.getParentId().equals("-1")) {
							returnIds += ("," + idStrings[i]);
						}
						// hasParentsCalalogPower returns a catalog for the user or null; on null
						// the clearing starts from this catalog and the id is reported.
						powerCatalog = proxy.hasParentsCalalogPower(idStrings[i], catalog);
						if (powerCatalog == null) {
							powerCatalog = catalog;
							returnIds += ("," + idStrings[i]);
						}
						// powerCatalog is reassigned on every pass, so each user's clearing starts
						// from that user's own result, not the previous user's.
						proxy.clearChildCalalogPowerWithUserId(idStrings[i], powerCatalog);
					}
					// Strips the leading comma, turning ",u1,u2" into "u1,u2"; when no id was
					// added the empty string is written.
					if (returnIds.length() > 1) {
						returnIds = returnIds.substring(1);
					}
					ResponseUtil.write(response, returnIds);
				} else {
					ResponseUtil.writeFailed(response);
				}
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			e.printStackTrace();
		}
		return null;
	}
}
