package com.e3.json;

import com.e3.Constants;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON answer of a page's AJAX call: one form (single values) and any number of tables (rows),
 * in the notation of JsonUtil (keys unquoted, values in double quotes):
 * 
 * <pre>
 * {formValue:{page:"2",resultCount:"25"},
 *  tableValues:{coordinatorList:{datas:[{fid:"..",fname:".."},...],rowsCount:10,
 *   sortName:"createdate",sortType:"desc",
 *   pageInfos:{pageIndex:2,pageSize:10,pageCount:3,resultCount:25,prevPageIndex:1,nextPageIndex:3}}}}
 * </pre>
 * 
 * A table has sortName/sortType only if it has a sort, pageInfos only if it has paging. Format
 * values (addFormatValue) apply by property name to form values and table columns alike: a date
 * pattern for dates, "username"/"unitname" for user/unit ids (see JsonUtil.replaceFormatValue).
 * Dates without a format are given as yyyy-MM-dd HH:mm:ss.
 */
public class JsonResult {

	private final Map<String, String> formatValues = new HashMap<String, String>();

	private FormValue formValue;

	private final List<TableValue> tableValues = new ArrayList<TableValue>();

	public void addFormatValue(String propertyName, String format) {
		formatValues.put(propertyName, format);
	}

	public void setFormValue(FormValue formValue) {
		this.formValue = formValue;
	}

	public void addTableValue(TableValue tableValue) {
		tableValues.add(tableValue);
	}

	public String toJsonString() throws Exception {
		StringBuilder sb = new StringBuilder("{formValue:{");
		if (formValue != null) {
			sb.append(formValue.toJson(formatValues));
		}
		sb.append("},tableValues:{");
		for (int i = 0; i < tableValues.size(); i++) {
			TableValue table = tableValues.get(i);
			if (i > 0) {
				sb.append(",");
			}
			sb.append(table.getDatasetName()).append(":").append(table.toJson(formatValues));
		}
		return sb.append("}}").toString();
	}

	/**
	 * The same as toJsonString(): dynamic rows carry their own properties, the wrapper adds
	 * nothing.
	 */
	public String toJsonString(BeanWrapper wrapper) throws Exception {
		return toJsonString();
	}

	/**
	 * One property, name:"value": formatted if a format is given for the name, a date as
	 * yyyy-MM-dd HH:mm:ss, null as "", double quotes turned into single ones, backslashes and line
	 * breaks escaped.
	 */
	public static String property(String name, Object value, Map<String, String> formatValues) {
		String format = formatValues == null ? null : formatValues.get(name);
		if (value != null && format != null) {
			return JsonUtil.replaceFormatValue(name, value, format);
		}
		String text;
		if (value == null) {
			text = "";
		} else if (value instanceof Date) {
			text = CommonUtils.format((Date) value, Constants.simpleDateFormate[1]);
		} else {
			text = JsonUtil.quoteText(value.toString());
		}
		return name + ":\"" + text + "\"";
	}
}
