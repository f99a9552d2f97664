/*
 * Collects a table answer through setters and joins the parts only in toJson, in a fixed order:
 * datas, rowsCount, sortName, sortType.
 */
package com.e3.pubsub;

import org.apache.commons.lang.StringUtils;

/**
 * A table answer in the older form: datas (already "datas:[...]", see JsonUtil.dynaBean2Json),
 * rowsCount and the sort.
 */
public class TableInfo {

	/**
	 * Starts as an empty data fragment, so toJson still writes a datas entry when setDatas is
	 * never called.
	 */
	private String datas = "datas:[]";

	private int rowsCount;

	private String sortName;

	private String sortType;

	public void setDatas(String datas) {
		this.datas = datas;
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	/** {datas:[...],rowsCount:n,sortName:"...",sortType:"..."} */
	public String toJson() {
		StringBuilder sb = new StringBuilder("{");
		// Appended as given, with no key added; a null datas appends the text null.
		sb.append(datas);
		sb.append(",rowsCount:").append(rowsCount);
		// defaultString turns an unset sort into "", so with default datas and 3 rows toJson gives
		// {datas:[],rowsCount:3,sortName:"",sortType:""}.
		sb.append(",sortName:\"").append(StringUtils.defaultString(sortName)).append("\"");
		sb.append(",sortType:\"").append(StringUtils.defaultString(sortType)).append("\"");
		return sb.append("}").toString();
	}
}
