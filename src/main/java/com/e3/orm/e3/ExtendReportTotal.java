/*
 * Stores the settings of one report total: a condition and a filter string, a range given as a
 * type plus a value, the head, column and sum fields, a total type, an optional footer, and
 * display names. Each value is kept exactly as set, with no parsing or validation, so the meaning
 * of the strings rests with the code that reads them.
 */
package com.e3.orm.e3;

/**
 * Fields left unset stay null, including the Integer fields behind the int accessors rangeType and
 * totalType.
 */
public class ExtendReportTotal {

	private String fid;
	private String reportId;
	/**
	 * Condition and filterList are opaque text here; nothing in this class splits, parses or
	 * checks them.
	 */
	private String condition;
	private String filterList;
	private Integer rangeType;
	private String rangeValue;
	private String headField;
	private String columnField;
	private String sumField;
	private Integer totalType;
	private String userorUnit;
	private String showFieldName;
	private String fieldName;
	/**
	 * hasFoot and footType are set independently, so either one may be null while the other holds
	 * a value.
	 */
	private Boolean hasFoot;
	private Integer footType;
	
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
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getFilterList() {
		return filterList;
	}
	public void setFilterList(String filterList) {
		this.filterList = filterList;
	}
	/**
	 * Auto-unboxing happens here, so call setRangeType first; because the setter takes an int, a
	 * value set through it can never be null again.
	 */
	public int getRangeType() {
		return rangeType;
	}
	public void setRangeType(int rangeType) {
		this.rangeType = rangeType;
	}
	public String getRangeValue() {
		return rangeValue;
	}
	public void setRangeValue(String rangeValue) {
		this.rangeValue = rangeValue;
	}
	public String getHeadField() {
		return headField;
	}
	public void setHeadField(String headField) {
		this.headField = headField;
	}
	public String getColumnField() {
		return columnField;
	}
	public void setColumnField(String columnField) {
		this.columnField = columnField;
	}
	public String getSumField() {
		return sumField;
	}
	public void setSumField(String sumField) {
		this.sumField = sumField;
	}
	/**
	 * The same unboxing rule as getRangeType applies: reading totalType before setTotalType throws
	 * NullPointerException.
	 */
	public int getTotalType() {
		return totalType;
	}
	public void setTotalType(int totalType) {
		this.totalType = totalType;
	}
	public String getUserorUnit() {
		return userorUnit;
	}
	public void setUserorUnit(String userorUnit) {
		this.userorUnit = userorUnit;
	}
	public String getShowFieldName() {
		return showFieldName;
	}
	public void setShowFieldName(String showFieldName) {
		this.showFieldName = showFieldName;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public Boolean getHasFoot() {
		return hasFoot;
	}
	public void setHasFoot(Boolean hasFoot) {
		this.hasFoot = hasFoot;
	}
	/**
	 * Null when the total has no foot type.
	 */
	public Integer getFootType() {
		return footType;
	}
	public void setFootType(Integer footType) {
		this.footType = footType;
	}
	
	
	
	
}
