/*
 * Serves the rule-catalog and rule screens as a Struts dispatch action. Handlers read request
 * parameters and call a new RuleProxy for data access. They then either write a result straight to
 * the response and return null, or store objects as request attributes and return a named forward.
 * The list handlers share one pipeline: default the sort and page size, turn the 1-based page into
 * a start row, fetch one page plus a total count, and pack rows, sort and paging data as
 * TableValue and FormValue inside a JsonResult. Every write operation records an OperateLogManager
 * entry with a success flag, and the static logger is the only shared state.
 */
package com.e3.model.rule;

import com.e3.Constants;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.RuleBase;
import com.e3.orm.e3.RuleCatalog;
import com.e3.orm.e3.RuleCatalogPower;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
 * Struts' DispatchAction chooses which public method runs from the request parameter named in the
 * action mapping. Each method name is therefore part of the contract with the pages, and renaming
 * one breaks the callers that name it.
 */
public class RuleAction extends DispatchAction {

	/**
	 * Handlers do not log through a message call; each one prints its stack trace into the stream
	 * that LogUtil.getErrorStream builds from this logger.
	 */
	private static final Log log = LogFactory.getLog(RuleAction.class);

	/**
	 * 取得制度目录中的子目录.
	 */
	public ActionForward getChildCatalog(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Pages the sub-catalogs of catalogId. The value "-1" stands for the top level and limits
		// rows to catalogs the current user may manage; any other id lists every child of that
		// parent. Each row gets its authorised users resolved to names from the HR cache.
		String catalogId = request.getParameter("catalogId");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String pageCount = request.getParameter("pageCount");
		String page = request.getParameter("page");
		String userId=RequestUtil.getUserId(request);
		
		// 页面排序
		Sort sort = new Sort(request);
		// With no sort column from the page, rows are sorted by fname descending. An explicit
		// column keeps the caller's sortType as given, even when it is blank.
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("fname");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}

		// 页面显示行数
		if (StringUtils.isBlank(pageCount)) {
			// The page size stays a string because it is parsed again at each use below, so both
			// it and page must parse as integers.
			pageCount = "20";
		}

		// 页面当前显示行索引
		int startRow = 0;
		// Converts the 1-based page number into a 0-based row offset. For example, page 3 with 20
		// rows per page starts at row (3-1)*20 = 40, and no page means row 0.
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		
		// 查询子目录列表
		RuleCatalog ruleCatalog = null;
		PaginationInfo pageInfo = null;
		List<RuleCatalog> catalogList = null;
		RuleProxy proxy = new RuleProxy();
		try {
			// The catalog is looked up even for "-1", but its name is read only in the non-root
			// branch that builds catalogName, so a child id must match a stored catalog.
			ruleCatalog=proxy.getRuleCatalogById(catalogId);
			int count = 0;
			if (StringUtils.equalsIgnoreCase("-1", catalogId)) { // 根目录
				catalogList = proxy.getRootRuleCatalogByManagerPower(userId,
						sort, startRow, Integer.parseInt(pageCount));
				// The count uses the same filter as the page query, so PaginationInfo computes
				// next and previous pages over the same set of rows.
				count = proxy.getRootRuleCatalogCountByManagerPower(userId);
			} else { // 子目录
				catalogList = proxy.getRuleCatalogByParentId(catalogId, sort,
						startRow, Integer.parseInt(pageCount));
				count = proxy.getRuleCatalogCountByParentId(catalogId);
			}

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount),
					page);

		} catch (Exception e) {
			// Any failure while loading writes the failure marker and stops, so no partial table
			// is sent.
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		// 转型数据
		List resultList = new ArrayList();
		// This property list fixes which fields the serialized rows carry. userNames is not a
		// catalog field but the comma list built below.
		String[] properties = { "fid", "fname", "fmemo", "userIds", "userNames",
				"parentId" };
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(properties);
		for (RuleCatalog catalog : catalogList) {
			// 转型"授权用户"
			StringBuffer userNames = new StringBuffer("");
			if (StringUtils.isNotBlank(catalog.getUserIds())) {
				// StringUtils.split treats adjacent commas as one separator, so "u1,,u2" yields
				// two ids. Whitespace-only tokens are still skipped by the blank check.
				String[] userIds = StringUtils.split(catalog.getUserIds(),
						",");
				for (String tmp : userIds) {
					if (!StringUtils.isBlank(tmp)) {
						HrUser hrUser = HrCache.getInstance().getUser(tmp);
						// Each id is looked up in HrCache and the names are joined with commas.
						// For example, ids "u1,u2" become the two users' names separated by one
						// comma once the trailing comma is cut.
						userNames
								.append(hrUser.getFname()).append(",");
					}
				}
				if (userNames.length() > 0) {
					// Drops the comma appended after the last name.
					userNames.setLength(userNames.length() - 1);
				}
			}
			Bean bean = null;
			try {
				// A fresh bean is taken from the wrapper for every row, so each catalog becomes
				// its own entity in resultList.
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

			resultList.add(bean.getEntity());
		}

		// 数据表格
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("catalogList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(resultList);

		// 表单
		FormValue formValue = new FormValue();
		formValue.addValue("catalogSortName", sort.getSortName());
		formValue.addValue("catalogSortType", sort.getSortType());
		// The form echoes the page index, the neighbouring page indexes and the total count so the
		// page can draw its pager. Each key carries the catalog prefix.
		formValue.addValue("catalogPage", pageInfo.getPageIndex());
		formValue.addValue("catalogNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("catalogPrevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("catalogCount", pageInfo.getResultCount());
		// The top level has no stored catalog to take a name from, so a fixed label is used
		// instead.
		if (StringUtils.equalsIgnoreCase("-1", catalogId)) { // 根目录
			formValue.addValue("catalogName", "制度目录");
		} else { // 子目录
			formValue.addValue("catalogName", ruleCatalog.getFname());
		}

		// json结果
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);

		try {
			// The wrapper goes to the serializer so the bean entities built above are rendered
			// with the declared property list.
			ResponseUtil.write(response, jsonResult.toJsonString(beanWrapper));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * 分页取得目录中的制度.
	 */
	public ActionForward getChildRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the rules inside one catalog for the management side, filtered by name, state and
		// draft flag. Rows come newest deployDate first unless the page asks for another sort.
		String catalogId = request.getParameter("catalogId");
		String searchName = request.getParameter("searchName");
		String ruleState = request.getParameter("ruleState");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String showDraft = request.getParameter("showDraft");
		String page = request.getParameter("page");
		String pageCount = request.getParameter("pageCount");
		
		// 页面排序
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("deployDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}

		// 页面显示行数
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}

		// 页面当前显示行索引
		int startRow = 0;
		// Same row offset as in getChildCatalog: page 2 with 20 rows per page starts at row 20.
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		
		// 查询制度列表
		RuleCatalog ruleCatalog = null;
		PaginationInfo pageInfo = null;
		List<RuleBase> ruleList = null;
		RuleProxy proxy = new RuleProxy();
		try {
			ruleCatalog = proxy.getRuleCatalogById(catalogId);
			// A blank showDraft passes null rather than false, leaving the draft filter unset for
			// the proxy. Any other value is parsed, so only "true" in any letter case gives true.
			ruleList = proxy.searchRuleByManager(catalogId, searchName, ruleState,
					StringUtils.isBlank(showDraft)?null:Boolean.valueOf(Boolean.parseBoolean(showDraft)), sort, startRow, Integer.parseInt(pageCount));
			
			// The count receives the same four filters as the page query, so the total matches the
			// listed rows.
			int count = proxy.searchRuleByManagerCount(catalogId, searchName, ruleState,
					StringUtils.isBlank(showDraft)?null:Boolean.valueOf(Boolean.parseBoolean(showDraft)));

			pageInfo = new PaginationInfo(request, count, Integer
					.parseInt(pageCount), page);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		// Each rule's content is cleared before serialization so the list response carries only
		// metadata. requestRuleContent returns the body of a single rule on demand.
		if(ruleList!=null && ruleList.size()>0){ // 去除页面不必传递的数据
			for(RuleBase ruleBase : ruleList){
				ruleBase.setRuleContent("");
			}
		}
		
		// 数据表格
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("ruleList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(ruleList);

		// 表单
		FormValue formValue = new FormValue();
		formValue.addValue("ruleSortName", sort.getSortName());
		formValue.addValue("ruleSortType", sort.getSortType());
		formValue.addValue("rulePage", pageInfo.getPageIndex());
		formValue.addValue("ruleNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("rulePrevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("ruleCount", pageInfo.getResultCount());
		// catalogName is the fixed label for "-1" and the stored catalog's name otherwise, so a
		// child id that matches no catalog fails at this point.
		if (StringUtils.equalsIgnoreCase("-1", catalogId)) { // 根目录
			formValue.addValue("catalogName", "制度目录");
		} else { // 子目录
			formValue.addValue("catalogName", ruleCatalog.getFname());
		}

		// json结果
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);

		// Registers per-field formats for the serializer. The three date fields use the first
		// pattern in Constants.simpleDateFormate, and the two issuer id fields get the "username"
		// and "unitname" format keys.
		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		
		try {
			// Rows here are the RuleBase objects themselves rather than wrapper beans, so no bean
			// wrapper is passed.
			ResponseUtil.write(response, jsonResult.toJsonString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * Pages the catalogs whose parent is "-1", with no permission filter. It uses the same
	 * defaults, row conversion and catalog-prefixed form keys as getChildCatalog, but the form
	 * carries neither the total count nor a catalogName.
	 */
	public ActionForward getRootRuleCatalog(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String pageCount = request.getParameter("pageCount");
		String page = request.getParameter("page");
		RequestUtil.getUserId(request);
		
		// 页面排序
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("fname");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}

		// 页面显示行数
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}

		// 页面当前显示行索引
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		
		// 查询根目录列表
		RuleCatalog ruleCatalog = null;
		PaginationInfo pageInfo = null;
		List<RuleCatalog> catalogList = null;
		RuleProxy proxy = new RuleProxy();
		try {
			catalogList = proxy.getRuleCatalogByParentId("-1", sort,
					startRow, Integer.parseInt(pageCount));
			int count = proxy.getRuleCatalogCountByParentId("-1");

			pageInfo = new PaginationInfo(request, count, Integer.parseInt(pageCount),
					page);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		// 转型数据
		List resultList = new ArrayList();
		String[] properties = { "fid", "fname", "fmemo", "userIds", "userNames",
				"parentId" };
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(properties);
		// The same name-joining loop appears in getChildCatalog. The two handlers produce
		// identical row shapes only while both copies stay alike.
		for (RuleCatalog catalog : catalogList) {
			// 转型"授权用户"
			StringBuffer userNames = new StringBuffer("");
			if (StringUtils.isNotBlank(catalog.getUserIds())) {
				String[] userIds = StringUtils.split(catalog.getUserIds(),
						",");
				for (String tmp : userIds) {
					if (!StringUtils.isBlank(tmp)) {
						HrUser hrUser = HrCache.getInstance().getUser(tmp);
						userNames
								.append(hrUser.getFname()).append(",");
					}
				}
				if (userNames.length() > 0) {
					userNames.setLength(userNames.length() - 1);
				}
			}
			Bean bean = null;
			try {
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

			resultList.add(bean.getEntity());
		}

		// 数据表格
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("catalogList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(resultList);

		// 表单
		FormValue formValue = new FormValue();
		formValue.addValue("catalogSortName", sort.getSortName());
		formValue.addValue("catalogSortType", sort.getSortType());
		formValue.addValue("catalogPage", pageInfo.getPageIndex());
		formValue.addValue("catalogNextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("catalogPrevPageIndex", pageInfo.getPrevPageIndex());

		// json结果
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);

		try {
			ResponseUtil.write(response, jsonResult.toJsonString(beanWrapper));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 按用户权限查找制度.
	 */
	public ActionForward searchChildRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Searches the rules the current user is permitted to see, filtered by catalog, name,
		// number, state and a start/end date range. The date strings are passed to the proxy
		// unparsed.
		String userId = RequestUtil.getUserId(request);
		String catalogId = request.getParameter("catalogId");
		String searchName = request.getParameter("searchName");
		String ruleNumber = request.getParameter("ruleNumber");
		String ruleState = request.getParameter("ruleState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		String pageCount = request.getParameter("pageCount");
		
		// 页面排序
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("deployDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}

		// 页面显示行数
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}

		// 页面当前显示行索引
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// Same offset rule as the other lists: page 1 or no page starts at row 0, and page 4
			// of 20 rows starts at row 60.
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		
		// 查询制度列表
		PaginationInfo pageInfo = null;
		List<RuleBase> ruleList = null;
		RuleProxy proxy = new RuleProxy();
		try {
			// The page and count queries receive the same user and filters, so the total matches
			// the listed rows.
			ruleList = proxy.searchRuleByPower(userId, catalogId, searchName, ruleNumber,
					startDate, endDate, ruleState, sort, startRow,
					Integer.parseInt(pageCount));
			
			int count = proxy.searchRuleByPowerCount(userId,catalogId, searchName, ruleNumber,
					startDate, endDate, ruleState);

			pageInfo = new PaginationInfo(request, count, Integer
					.parseInt(pageCount), page);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		if(ruleList!=null && ruleList.size()>0){ // 去除页面不必传递的数据
			for(RuleBase ruleBase : ruleList){
				ruleBase.setRuleContent("");
			}
		}
		
		// 数据表格
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("ruleList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(ruleList);

		// 表单
		FormValue formValue = new FormValue();
		// These form keys carry no prefix, unlike the catalog and rule list handlers. A page
		// reading them must use plain sortName, page, count and so on.
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", pageInfo.getResultCount());

		// json结果
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);

		// Same field formats as getChildRule, so dates and issuer ids render alike on both lists.
		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		
		try {
			ResponseUtil.write(response, jsonResult.toJsonString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * 后台根据目录和查询条件查询制度.
	 */
	public ActionForward searchRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Back-office counterpart of searchChildRule, with the same parameters, defaults, response
		// shape and unprefixed form keys. Its rows come from proxy.searchRule and searchRuleCount
		// instead of the permission-based queries.
		String userId = RequestUtil.getUserId(request);
		String catalogId = request.getParameter("catalogId");
		String searchName = request.getParameter("searchName");
		String ruleNumber = request.getParameter("ruleNumber");
		String ruleState = request.getParameter("ruleState");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		String pageCount = request.getParameter("pageCount");
		
		// 页面排序
		Sort sort = new Sort(request);
		if (StringUtils.isBlank(sortName)) {
			sort.setSortName("deployDate");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}

		// 页面显示行数
		if (StringUtils.isBlank(pageCount)) {
			pageCount = "20";
		}

		// 页面当前显示行索引
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(pageCount);
		}
		
		// 查询制度列表
		PaginationInfo pageInfo = null;
		List<RuleBase> ruleList = null;
		RuleProxy proxy = new RuleProxy();
		try {
			// The current user id is passed along with the filters to both the page query and the
			// count query.
			ruleList = proxy.searchRule(userId, catalogId, searchName, ruleNumber,
					startDate, endDate, ruleState, sort, startRow,
					Integer.parseInt(pageCount));
			
			int count = proxy.searchRuleCount(userId,catalogId, searchName, ruleNumber,
					startDate, endDate, ruleState);

			pageInfo = new PaginationInfo(request, count, Integer
					.parseInt(pageCount), page);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}

		// Rule bodies are blanked here as well; they are fetched one at a time through
		// requestRuleContent.
		if(ruleList!=null && ruleList.size()>0){ // 去除页面不必传递的数据
			for(RuleBase ruleBase : ruleList){
				ruleBase.setRuleContent("");
			}
		}
		
		// 数据表格
		TableValue tableValue = new TableValue();
		tableValue.setDatasetName("ruleList");
		tableValue.setPageInfos(pageInfo);
		tableValue.setSort(sort);
		tableValue.setTableDatas(ruleList);

		// 表单
		FormValue formValue = new FormValue();
		formValue.addValue("sortName", sort.getSortName());
		formValue.addValue("sortType", sort.getSortType());
		formValue.addValue("page", pageInfo.getPageIndex());
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", pageInfo.getResultCount());
		
		// json结果
		JsonResult jsonResult = new JsonResult();
		jsonResult.addTableValue(tableValue);
		jsonResult.setFormValue(formValue);

		jsonResult.addFormatValue("deployDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("startDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("endDate", Constants.simpleDateFormate[0]);
		jsonResult.addFormatValue("issueUserId", "username");
		jsonResult.addFormatValue("issueUnitId", "unitname");
		
		try {
			ResponseUtil.write(response, jsonResult.toJsonString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * 后台请求RuleBase对象的ruleContent属性值.
	 */
	public ActionForward requestRuleContent(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Writes one rule's stored content as the raw response body, not wrapped in JSON. An
		// unknown ruleId leads, through the caught exception, to the failure marker.
		String ruleId = request.getParameter("ruleId");
		RuleProxy proxy = new RuleProxy();
		try {
			RuleBase ruleBase = proxy.getRuleById(ruleId);
			ResponseUtil.write(response, ruleBase.getRuleContent());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 保存新建制度目录.
	 */
	public ActionForward saveCatalog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a catalog under parentId with a new random UUID as its id and an empty
		// authorised-user list. It then writes that id back so the page can select the new node.
		String fname = request.getParameter("fname");
		String fmemo = request.getParameter("fmemo");
		String parentId = request.getParameter("parentId");
		RuleCatalog catalog = new RuleCatalog();
		catalog.setFid(UUID.randomUUID().toString());
		catalog.setFname(fname);
		catalog.setFmemo(fmemo);
		catalog.setParentId(parentId);
		catalog.setCreateDate(new Date());
		catalog.setUserIds("");
		RuleProxy proxy = new RuleProxy();
		try {
			proxy.saveRuleCatalog(catalog);
			ResponseUtil.write(response,catalog.getFid());
			// The operation log entry is written after the response, with a false flag in the
			// catch branch, so both success and failure leave an entry.
			OperateLogManager.addOperation(request, "新建制度目录："+catalog.getFname(), true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "新建制度目录："+catalog.getFname(), false, 22);
		}

		return null;
	}
	
	/**
	 * 移动制度目录.
	 */
	public ActionForward saveMoveCatalog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Re-parents a catalog by changing only its parentId. On success nothing is written to the
		// response; only the operation log records it.
		String catalogId = request.getParameter("catalogId");
		String parentId = request.getParameter("parentId");
		
		try {
			RuleProxy proxy = new RuleProxy();
			
			// An unknown catalogId makes the following setter call throw, which takes the failure
			// path.
			RuleCatalog catalog = proxy.getRuleCatalogById(catalogId);
			catalog.setParentId(parentId);
			
			proxy.updateRuleCatalog(catalog);			
			OperateLogManager.addOperation(request, "修改制度目录", true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "修改制度目录", false, 22);
		}

		return null;
	}
	
	/**
	 * 更新目录.
	 */
	public ActionForward updateCatalog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {		
		// Overwrites the name and memo with the request values, including null when a parameter is
		// absent. The catalog is moved only when parentId is non-blank.
		String catalogId = request.getParameter("catalogId");
		String fname = request.getParameter("fname");
		String fmemo = request.getParameter("fmemo");
		String parentId = request.getParameter("parentId");
		
		RuleProxy proxy = new RuleProxy();
		RuleCatalog catalog=null;
		try {
			catalog = proxy.getRuleCatalogById(catalogId);
			catalog.setFname(fname);
			catalog.setFmemo(fmemo);
			if(StringUtils.isNotBlank(parentId)){
				catalog.setParentId(parentId);
			}
			proxy.updateRuleCatalog(catalog);
			ResponseUtil.write(response,catalog.getFid());
			OperateLogManager.addOperation(request, "修改制度目录："+catalog.getFname(), true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			// If the lookup failed before catalog was loaded, the failure log falls back to the
			// name sent in the request.
			OperateLogManager.addOperation(request, "修改制度目录："+(catalog != null ? catalog.getFname() : fname), false, 22);
		}

		return null;
	}
	
	/**
	 * 只修改根目录的userIds属性值.
	 */
	public ActionForward impowerRootCatalogPower(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Replaces the catalog's userIds string wholesale with the comma list sent by the page.
		// The catalog lists above split this same string to show user names.
		String catalogId = request.getParameter("catalogId");
		String userIds = request.getParameter("userIds");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleCatalog catalog = proxy.getRuleCatalogById(catalogId);
			catalog.setUserIds(userIds);
			proxy.updateRuleCatalog(catalog);
			
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "制度目录授权", true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "制度目录授权", false, 22);
		}
		return null;
	}
	
	/**
	 * 检查目录是否存在.
	 */
	public ActionForward checkCatalogIsExist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers "1" when catalogId matches a stored catalog and "0" otherwise.
		String catalogId = request.getParameter("catalogId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleCatalog catalog=proxy.getRuleCatalogById(catalogId);
			if(catalog!=null){
				ResponseUtil.write(response,"1");
			}
			else{
				ResponseUtil.write(response,"0");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 确认目录可删除.
	 */
	public ActionForward checkCatalogExist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers "true" only when the catalog has neither child catalogs nor child rules.
		// deleteCatalog does not repeat this check itself.
		String catalogId = request.getParameter("catalogId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			// 确认无子目录
			List<RuleCatalog> childCatalog = proxy.getRuleCatalogByParentId(catalogId, null, 0, 1);
			// 确认无子制度
			int count = proxy.checkChildRule(catalogId);
			
			// Only one child row is fetched (start 0, size 1, no sort) because existence is all
			// that matters. Any rule counted by checkChildRule also blocks the "true" answer.
			if(childCatalog.size()<=0 && count<=0){
				ResponseUtil.write(response,"true");
			}
			else{
				ResponseUtil.write(response,"false");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 确认制度是否存在.
	 */
	public ActionForward checkRuleExist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers "true" when a rule with ruleId exists and "false" when the lookup returns null.
		String ruleId = request.getParameter("ruleId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleBase ruleBase=proxy.getRuleById(ruleId);
			if(ruleBase==null){
				ResponseUtil.write(response,"false");
			}
			else{
				ResponseUtil.write(response,"true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 判断制度编号不重复
	 */
	public ActionForward checkRuleNumberExist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String ruleId = request.getParameter("ruleId");
		String ruleNumber = request.getParameter("ruleNumber");
		
		RuleProxy proxy = new RuleProxy();
		try {
			// A count above zero yields "false" and zero yields "true". The ruleId is passed to
			// the count query together with the number.
			int count = proxy.checkRuleNumber(ruleNumber, ruleId);
			if(count>0){
				ResponseUtil.write(response,"false");
			}
			else{
				ResponseUtil.write(response,"true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 删除目录.
	 */
	public ActionForward deleteCatalog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Deletes the catalog when it is found and writes the success marker. An unknown id writes
		// "0" instead, and that case is still logged with a true flag.
		String catalogId = request.getParameter("catalogId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleCatalog catalog = proxy.getRuleCatalogById(catalogId);
			if (catalog != null) {
				proxy.deleteRuleCatalog(catalog);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.write(response, "0");
			}
			
			OperateLogManager.addOperation(request, "删除制度目录", true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "删除制度目录", false, 22);
		}

		return null;
	}
	
	/**
	 * 取得对应制度目录.
	 */
	public ActionForward getRuleCatalog(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Returns one catalog as a single-row table named "catalog", with its authorised users
		// resolved to names. Unlike the list handlers, the row has no parentId and the response
		// has no paging or form part.
		String catalogId = request.getParameter("catalogId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleCatalog catalog = proxy.getRuleCatalogById(catalogId);
			if (catalog != null) {
				// 转型"授权用户"
				StringBuffer userNames = new StringBuffer("");
				if (StringUtils.isNotBlank(catalog.getUserIds())) {
					String[] userIds = StringUtils.split(catalog.getUserIds(),
							",");
					// Here tokens are not checked for blank before the cache lookup, so each id
					// must resolve to a cached user.
					for (String userId : userIds) {
						HrUser hrUser = HrCache.getInstance().getUser(userId);
						userNames
								.append(hrUser.getFname()).append(",");
					}
					if (userNames.length() > 0) {
						userNames.setLength(userNames.length() - 1);
					}
				}

				List resultList = new ArrayList();
				String[] properties = { "fid", "fname", "fmemo", "userIds", "userNames" };
				BeanWrapper beanWrapper = BeanWrapperUtil
						.buildBeanWrapper(properties);
				Bean bean = beanWrapper.getBean("catalog");
				bean.setString("fid", catalog.getFid());
				bean.setString("fname", catalog.getFname());
				bean.setString("fmemo", catalog.getFmemo());
				bean.setString("userIds", catalog.getUserIds());
				bean.setString("userNames", userNames.toString());
				resultList.add(bean.getEntity());

				// 数据表格
				TableValue tableValue = new TableValue();
				tableValue.setDatasetName("catalog");
				tableValue.setTableDatas(resultList);

				// json结果
				JsonResult jsonResult = new JsonResult();
				jsonResult.addTableValue(tableValue);

				ResponseUtil.write(response, jsonResult
						.toJsonString(beanWrapper));
			} else {
				// A missing catalog gets the same failure marker as an exception, so the page
				// cannot tell the two cases apart.
				ResponseUtil.writeFailed(response);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * 制度管理页面左树.
	 */
	public ActionForward toRuleManager(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Builds the management page's catalog tree from the root the proxy returns for this
		// user's manager rights, then forwards to "toRuleManager". On a lookup error it returns
		// null, so no page is forwarded.
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		
		RuleProxy proxy = new RuleProxy();
		RuleCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getRuleCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		// Tree nodes are taken as a list, so the single root catalog is wrapped in a one-element
		// list.
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		
		returnUrl = "toRuleManager";

		return mapping.findForward(returnUrl);
	}

	/**
	 * 展现制度左树.
	 */
	public ActionForward toShowRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Works like toRuleManager, but the tree comes from getRuleCatalogTree(null) with no user
		// id, and the forward is "toShowRule".
		String returnUrl = "error";

		RuleProxy proxy = new RuleProxy();
		RuleCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getRuleCatalogTree(null);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		
		returnUrl = "toShowRule";

		return mapping.findForward(returnUrl);
	}

	/**
	 * 新建制度页面左树.
	 */
	public ActionForward toNewRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Builds the same tree as toRuleManager from the current user's manager rights, then
		// forwards to "toNewRule".
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		
		RuleProxy proxy = new RuleProxy();
		RuleCatalog rootCatalog = null;
		try {
			rootCatalog = proxy.getRuleCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		
		returnUrl = "toNewRule";

		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 保存或修改一个制度.
	 */
	public ActionForward saveOrUpdateRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Saves a rule from the editor form. It loads the stored rule by fid or starts a new one,
		// then overwrites its fields from the request. Draft state comes from saveType and deploy
		// date and state from deployType, before the result goes to saveOrUpdateRuleBase.
		String userId=RequestUtil.getUserId(request);
		String unitId=request.getParameter("unitId");
		
		String fid= request.getParameter("fid");
		String catalogId = request.getParameter("catalogId");
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		String ruleNumber = request.getParameter("ruleNumber");
		String deployDate = request.getParameter("deployDate");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String deployType = request.getParameter("deployType");
		String saveType = request.getParameter("saveType");
		
		RuleProxy proxy = new RuleProxy();
		RuleBase rule = null;
		try {
			// A null return means no stored rule has this fid, so a new RuleBase is filled
			// instead. The fid from the request is then set on the rule in both cases.
			rule = proxy.getRuleById(fid);
			if (rule == null) {
				rule = new RuleBase();
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		
		// 设置基本属性
		rule.setFid(fid);
		// Rule type is set to 1 on every save here. The issuer becomes the current user with the
		// unitId sent by the form, replacing any earlier issuer.
		rule.setRuleType(1);
		rule.setCatalogId(catalogId);
		rule.setIssueUserId(userId);
		rule.setIssueUnitId(unitId);
		rule.setRuleContent(content);
		rule.setRuleNumber(ruleNumber);

		// 设置fname属性(自动保存&&标题为空是为其生成默认名称)
		rule.setFname(fname);
		
		// 设置开始-截止日期
		rule.setStartDate(null);
		// Both dates are cleared first, so a blank field on the form removes a previously stored
		// date instead of keeping it.
		rule.setEndDate(null);
		if (StringUtils.isNotBlank(startDate)) {
			rule.setStartDate(CommonUtils.string2Date(startDate,
					Constants.simpleDateFormate[0]));
		}
		if (StringUtils.isNotBlank(endDate)) {
			rule.setEndDate(CommonUtils.string2Date(endDate,
					Constants.simpleDateFormate[0]));
		}

		// msg stays empty when saveType is none of "0", "1" or "2". In that case the draft flag
		// keeps whatever the loaded rule had.
		String msg="";
		// 根据操作类型保存
		if (StringUtils.equalsIgnoreCase(saveType,
				"0")) { // 自动保存
			// An auto-save with a blank title gets a generated name: the prefix 自动保存于 followed by
			// the current time in the pattern yyyy年MM月dd日HH时mm分.
			if (StringUtils.isBlank(fname)) { // 自动保存&标题为空
				String time = CommonUtils.format(new Date(),
						"yyyy年MM月dd日HH时mm分");
				rule.setFname("自动保存于" + time);
			}
			rule.setIsDraft(true);
			msg="自动保存制度草稿";
		} else if (StringUtils.equalsIgnoreCase(saveType,
				"1")) { // 手动保存草稿
			rule.setIsDraft(true);
			msg="保存制度草稿";
		} else if (StringUtils.equalsIgnoreCase(saveType,
				"2")) { // 直接发布
			rule.setIsDraft(false);
			msg="发布制度";
		}

		// 设置发布日期和发布状态
		if (StringUtils.equalsIgnoreCase(deployType, "1")) {
			// deployType "1" stamps the current time and sets state 1. deployType "0" parses the
			// form's deployDate with the first pattern and sets state 3. Any other value leaves
			// both as loaded.
			rule.setDeployDate(new Date());
			rule.setRuleState(1);
		} else if (StringUtils.equalsIgnoreCase(deployType, "0")) {
			rule.setDeployDate(CommonUtils.string2Date(deployDate,
					Constants.simpleDateFormate[0]));
			rule.setRuleState(3);
		}

		try {
			// The success response and log entry come only after the save returns. A throwing save
			// writes the failure marker and a false log entry instead.
			proxy.saveOrUpdateRuleBase(rule);
			ResponseUtil.writeSuccess(response);
			
			OperateLogManager.addOperation(request, msg, true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, msg, false, 22);
		}

		return null;
	}
	
	/**
	 * 修改制度页面左树.
	 */
	public ActionForward toEditRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Prepares the edit page with the catalog tree for the user's manager rights and the rule
		// as attribute "rule". It also adds the issuing unit's id and name when HrCache knows the
		// unit.
		String returnUrl = "error";
		String ruleId = request.getParameter("ruleId");
		String userId = RequestUtil.getUserId(request);
		
		RuleProxy proxy = new RuleProxy();
		
		// 下拉树
		RuleCatalog rootCatalog = null;
		// A tree failure writes the failure marker and returns null. A failure loading the rule
		// below still forwards, but to "error".
		try {
			rootCatalog = proxy.getRuleCatalogTreeByManagerPower(userId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List result = new ArrayList();
		result.add(rootCatalog);
		Tree tree = new Tree(request);
		tree.setTreeNodes(result);
		
		// 制度实例
		try {
			RuleBase ruleBase = proxy.getRuleById(ruleId);
			
			HrUnit hrUnit = HrCache.getInstance().getUnit(ruleBase.getIssueUnitId());
			// The unit attributes are set only when the cache has the unit, so the edit page must
			// cope with them being absent.
			if(hrUnit!=null){
				request.setAttribute("issueUnitId", ruleBase.getIssueUnitId());
				request.setAttribute("issueUnitName", hrUnit.getFname());
			}
			
			request.setAttribute("rule", ruleBase);
			returnUrl = "toEditRule";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 删除一个制度.
	 */
	public ActionForward deleteRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Deletes the rule found by ruleId. Success writes nothing to the response and logs the
		// rule's name; failure logs without a name because the rule may not have loaded.
		String ruleId = request.getParameter("ruleId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleBase ruleBase=proxy.getRuleById(ruleId);
			proxy.deleteRule(ruleBase);
			OperateLogManager.addOperation(request, "删除制度:"+ruleBase.getFname(), true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			
			OperateLogManager.addOperation(request, "删除制度", false, 22);
		}

		return null;
	}
	
	/**
	 * 终止一个制度.
	 */
	public ActionForward endRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Sets the rule's state to 2, the value checkEndRule tests for, and saves it through
		// updateRule. As with deleteRule, success writes no response body.
		String ruleId = request.getParameter("ruleId");
		
		RuleProxy proxy = new RuleProxy();
		try {
			RuleBase ruleBase=proxy.getRuleById(ruleId);
			ruleBase.setRuleState(2);
			proxy.updateRule(ruleBase);
			OperateLogManager.addOperation(request, "终止制度:"+ruleBase.getFname(), true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "终止制度", false, 22);
		}

		return null;
	}
	
	/**
	 * 取得子目录权限管理.
	 */
	public ActionForward toChildCatalogPowerManager(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// The catalog id arrives as currCatalogId rather than catalogId as elsewhere. The power
		// records found for it are passed to the page as "catalogPowerList".
		String catalogId = request.getParameter("currCatalogId");

		RuleProxy proxy = new RuleProxy();
		try {
			List<RuleCatalogPower> catalogPowerList = proxy.searchRuleCatalogPower(catalogId);
			request.setAttribute("catalogPowerList", catalogPowerList);
			returnUrl = "toChildCatalogPowerManager";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 设置目录权限.
	 */
	public ActionForward setCatalogPowerManager(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String catalogId = request.getParameter("catalogId");
		// isAll is true only for the text "true" in any letter case. powerType must parse as an
		// integer and is read before the try block.
		boolean isAll=Boolean.parseBoolean(request.getParameter("isAll"));
		String userIds=request.getParameter("userIds");
		int powerType=Integer.parseInt(request.getParameter("powerType"));

		RuleProxy proxy = new RuleProxy();
		try {
			// 取得对应权限对象
			RuleCatalogPower catalogPower=proxy.searchRuleCatalogPower(catalogId,powerType);
			// One record is kept per catalog and power type. An existing record is updated in
			// place; otherwise a new record gets a random UUID.
			if(catalogPower==null){
				catalogPower=new RuleCatalogPower();
				catalogPower.setFid(UUID.randomUUID().toString());
			}
			
			// 给对应权限对象赋值
			catalogPower.setCatalogId(catalogId);
			catalogPower.setPowerType(powerType);
			catalogPower.setIsAll(isAll);
			// With isAll set, the stored user list is cleared, so switching back to per-user
			// access needs the ids sent again.
			if(isAll){ //全公司可见
				catalogPower.setUserIds("");
			}
			else{
				catalogPower.setUserIds(userIds);
			}
			
			proxy.saveOrUpdateCatalogPower(catalogPower);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "设置目录权限", true, 22);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "设置目录权限", false, 22);
		}

		return null;
	}

	/**
	 * 展示一条制度(前台)
	 */
	public ActionForward showRuleDetail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Loads the rule, then its catalog through the rule's catalogId, then the user's power
		// record of type 2 on that catalog. Attributes are set only after all three lookups, so a
		// failure sets none of them and forwards to "error".
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String ruleId = request.getParameter("ruleId");

		RuleProxy proxy = new RuleProxy();
		try {
			// 取得制度对象
			RuleBase ruleBase = proxy.getRuleById(ruleId);
			
			// 取得制度目录对象
			RuleCatalog catalog = proxy.getRuleCatalogById(ruleBase.getCatalogId());
			
			// 取得复制权限对象(检查用户拷贝制度的权限)
			RuleCatalogPower copyPower = proxy.searchRuleCatalogPower(catalog.getFid(), 2, userId);
			
			request.setAttribute("rule", ruleBase);
			request.setAttribute("catalog", catalog);
			// copyPower may be null when the user has no such record; the page receives it either
			// way.
			request.setAttribute("copyPower", copyPower);
			
			returnUrl = "showRuleDetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 展示一条制度(后台)
	 */
	public ActionForward showRuleDetailByManager(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Reuses showRuleDetail for the lookups and discards its forward. Whether the "rule"
		// attribute is present tells if it succeeded, since that attribute is set only on its
		// success path.
		String returnUrl = "error";
		
		try {
			this.showRuleDetail(mapping, form, request, response);
			if (request.getAttribute("rule") != null) {
				returnUrl = "showRuleDetailByManager";
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 确认下载制度权限.
	 */
	public ActionForward checkDownloadPower(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Looks up the user's power record of type 3 on the rule's catalog. A found record writes
		// "false" and no record writes "true".
		String userId = RequestUtil.getUserId(request);
		String ruleId = request.getParameter("ruleId");

		RuleProxy proxy = new RuleProxy();
		try {
			// 取得制度对象
			RuleBase ruleBase = proxy.getRuleById(ruleId);
			
			// 取得下载制度权限对象
			RuleCatalogPower downloadPower = proxy.searchRuleCatalogPower(ruleBase.getCatalogId(), 3,userId);
			if(downloadPower!=null){
				ResponseUtil.write(response, "false");
			}
			else{
				ResponseUtil.write(response, "true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
	
	/**
	 * 确认制度已终止.
	 */
	public ActionForward checkEndRule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Answers "true" only when the rule's state is 2. A missing rule or a null state throws,
		// and the catch answers with the failure marker.
		String ruleId = request.getParameter("ruleId");

		RuleProxy proxy = new RuleProxy();
		try {
			// 取得制度对象
			RuleBase ruleBase = proxy.getRuleById(ruleId);
			
			if(ruleBase.getRuleState().intValue()!=2){ // 制度状态不为已终止
				ResponseUtil.write(response, "false");
			}
			else{
				ResponseUtil.write(response, "true");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}
}
