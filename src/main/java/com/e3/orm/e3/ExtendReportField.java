/*
 * Holds one field of a report: the column it names, an alias, whether and where it sorts, whether
 * it is an inner field, and how it is totalled, with sumType expected to carry one of the SUMTYPE
 * codes below. Every field is a nullable wrapper that is only set and read through bean accessors.
 */
package com.e3.orm.e3;

public class ExtendReportField {
	//合计方式
	public static final int SUMTYPE_NONE 	= 0;
	public static final int SUMTYPE_COUNT 	= 1;
	public static final int SUMTYPE_AVERAGE 	= 2;
	public static final int SUMTYPE_SUM 	= 3;
	public static final int SUMTYPE_MAX 	= 4;
	public static final int SUMTYPE_MIN 	= 5;
	
	private String fid;
	private String reportId;
	private String fieldName;
	/**
	 * Not checked against the SUMTYPE range 0 to 5; setSumType stores any Integer, including null.
	 */
	private Integer sumType;
	private Integer orderIndex;
	private Boolean hasOrder;
	private String aliasesFieldName;
	//是否是内嵌字段
	private Boolean isInnerField;
	
	
	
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
	/**
	 * Unboxes the Integer field, so it throws NullPointerException until setOrderIndex has been
	 * called.
	 */
	public int getOrderIndex() {
		return orderIndex;
	}
	/**
	 * The int parameter is boxed on the way in, so a null can never be stored back through this
	 * setter.
	 */
	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}
	public Boolean getHasOrder() {
		return hasOrder;
	}
	public void setHasOrder(Boolean hasOrder) {
		this.hasOrder = hasOrder;
	}
	public String getAliasesFieldName() {
		return aliasesFieldName;
	}
	public void setAliasesFieldName(String aliasesFieldName) {
		this.aliasesFieldName = aliasesFieldName;
	}
	public Integer getSumType() {
		return sumType;
	}
	public void setSumType(Integer sumType) {
		this.sumType = sumType;
	}
	public Boolean getIsInnerField() {
		return isInnerField;
	}
	public void setIsInnerField(Boolean isInnerField) {
		this.isInnerField = isInnerField;
	}
	
	
}
