/*
 * Names one form field that a report counts, linked by reportId, with an int sumType that selects
 * how it is summed. Because sumType is primitive, a new field starts at 0, which means it is not
 * summed.
 */
package com.e3.orm.e3;

/**
 * 流程统计报表的统计项目
 */
public class ReportField {
	private String fid;
	private String reportId;//报表id
	private String fieldName;//字段名
	private int sumType;//统计方式，0:不统计

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public int getSumType() {
		return sumType;
	}
	public void setSumType(int sumType) {
		this.sumType = sumType;
	}
}
