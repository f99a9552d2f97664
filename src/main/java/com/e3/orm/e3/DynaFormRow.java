/*
 * Links one workflow instance, by wfId, to a form table by name. That row's values are kept as one
 * string in content. The bean never parses content, so changing a single value means rebuilding
 * the whole string and setting it again.
 */
package com.e3.orm.e3;

/**
 * 流程报表行（见com.e3.dynaform.mini.MiniDynaFormHandler）：一个流程实例在一个表单上的一行，字段值以JSON对象存在content中。
 */
public class DynaFormRow {

	private String fid;

	private String tableName;

	private String wfId;

	private String content;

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

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
