/*
 * Holds one statistics report definition: its name, the id of the form it draws on, and its
 * creation date. The fields it counts and the people who may view it are kept in separate records
 * keyed by the report's id.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程统计报表
 */
public class ReportBase {
	private String fid;
	private String reportName;//报表名称
	private String formId;//表单id
	private Date createDate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
