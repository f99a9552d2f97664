/*
 * Writes one named data set as the object text that JsonResult places under tableValues. Each row
 * becomes an object or a quoted string depending on its type. The row count follows, then the sort
 * and the paging details when they are set. Bean and DynaBean properties go through
 * JsonResult.property, so the same format values and quoting apply as for form values.
 */
package com.e3.json.html;

import com.e3.json.JsonResult;
import com.e3.pubsub.Bean;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.lang.StringUtils;

/**
 * One table (data set) of a JSON answer (see JsonResult): rows, and optionally its sort and paging.
 * Rows may be Beans, DynaBeans, plain objects (their getters, see JsonUtil.commonBeanToJson) or
 * simple values.
 */
public class TableValue {

	private String datasetName;

	/**
	 * Never null: the setter replaces null with an empty list, so toJson always gives at least
	 * datas:[] and rowsCount:0.
	 */
	private Collection<?> tableDatas = new ArrayList<Object>();

	private PaginationInfo pageInfos;

	private Sort sort;

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public void setTableDatas(Collection<?> tableDatas) {
		this.tableDatas = tableDatas == null ? new ArrayList<Object>() : tableDatas;
	}

	public void setPageInfos(PaginationInfo pageInfos) {
		this.pageInfos = pageInfos;
	}

	public void setSort(Sort sort) {
		this.sort = sort;
	}

	/** {datas:[...],rowsCount:n[,sortName:"..",sortType:".."][,pageInfos:{...}]} */
	public String toJson(Map<String, String> formatValues) throws Exception {
		StringBuilder sb = new StringBuilder("{datas:[");
		int i = 0;
		for (Object row : tableDatas) {
			if (i++ > 0) {
				sb.append(",");
			}
			sb.append(rowToJson(row, formatValues));
		}
		// rowsCount is the size of this collection, the rows actually sent, not pageInfos'
		// resultCount; e.g. page 2 of 25 results at 10 per page gives rowsCount:10,
		// resultCount:25.
		sb.append("],rowsCount:").append(tableDatas.size());
		if (sort != null) {
			// defaultString writes an absent sort name or type as an empty string instead of the
			// text null.
			sb.append(",sortName:\"").append(StringUtils.defaultString(sort.getSortName())).append("\"");
			sb.append(",sortType:\"").append(StringUtils.defaultString(sort.getSortType())).append("\"");
		}
		if (pageInfos != null) {
			sb.append(",pageInfos:{pageIndex:").append(pageInfos.getPageIndex());
			sb.append(",pageSize:").append(pageInfos.getPageSize());
			sb.append(",pageCount:").append(pageInfos.getPageCount());
			sb.append(",resultCount:").append(pageInfos.getResultCount());
			sb.append(",prevPageIndex:").append(pageInfos.getPrevPageIndex());
			sb.append(",nextPageIndex:").append(pageInfos.getNextPageIndex()).append("}");
		}
		return sb.append("}").toString();
	}

	private static String rowToJson(Object row, Map<String, String> formatValues) throws Exception {
		// A Bean row writes only the properties the Bean lists, with their values read from its
		// entity.
		if (row instanceof Bean) {
			Bean bean = (Bean) row;
			return dynaToJson(bean.getEntity(), bean.getProperties(), formatValues);
		}
		if (row instanceof DynaBean) {
			DynaBean bean = (DynaBean) row;
			return dynaToJson(bean, Arrays.asList(bean.getDynaClass().getDynaProperties()), formatValues);
		}
		// Null and simple values become a bare quoted string in the datas array; e.g. 5 gives "5"
		// and null gives "".
		if (row == null || row instanceof CharSequence || row instanceof Number || row instanceof Boolean) {
			return "\"" + (row == null ? "" : JsonUtil.quoteText(row.toString())) + "\"";
		}
		// Any other object is written from its getters and wrapped in braces here.
		return "{" + JsonUtil.commonBeanToJson(row, formatValues) + "}";
	}

	private static String dynaToJson(DynaBean bean, List<DynaProperty> properties, Map<String, String> formatValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int j = 0; j < properties.size(); j++) {
			if (j > 0) {
				sb.append(",");
			}
			String name = properties.get(j).getName();
			sb.append(JsonResult.property(name, bean.get(name), formatValues));
		}
		return sb.append("}").toString();
	}
}
