/*
 * Holds one report row: an id (fid), a form name (tableName), and string values keyed by field
 * name. The values sit in a LinkedHashMap, so iteration follows first insertion, and setting a
 * name again replaces its value but keeps its place. Dates are turned into text when stored, and
 * getValueMaps hands out the live map itself.
 */
package com.e3.dynaform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程报表的一行：某一表单（tableName，即流程模块的表单页）的字段值，按字段名存放。
 * Values are kept as strings in the order they were first set; MiniDynaFormHandler stores and
 * finds the rows.
 */
public class DynaForm {

	/** setDateTime存放日期时间所用的格式 */
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String fid;

	private String tableName;

	/**
	 * A name may map to null (setDateTime with a null date), so getValue returning null does not
	 * tell an absent field from one set to null.
	 */
	private final Map<String, String> valueMaps = new LinkedHashMap<String, String>();

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setString(String name, String value) {
		valueMaps.put(name, value);
	}

	/**
	 * 以DATETIME_FORMAT格式存放；date为null时存null
	 */
	public void setDateTime(String name, Date date) {
		valueMaps.put(name, date == null ? null : new SimpleDateFormat(DATETIME_FORMAT).format(date));
	}

	/**
	 * 字段的值，没有该字段时为null
	 */
	public String getValue(String name) {
		return valueMaps.get(name);
	}

	/**
	 * 全部字段值（字段名到值），即本对象所持有的map
	 */
	public Map<String, String> getValueMaps() {
		return valueMaps;
	}
}
