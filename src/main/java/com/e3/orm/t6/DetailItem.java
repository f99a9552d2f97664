/*
 * Describes one detail-table column for form rendering: a caption, an index, the field name used
 * to look up row values, a numeric type and a totals flag.
 */
package com.e3.orm.t6;

public class DetailItem {
	private String fname;
	private Integer findex;
	private String fieldName;
	private Integer fieldType;
	private Integer needsum;	//是否需要合计，1需要

	/**
	 * SaleForm adds up a column only when this is 1 and the field type is 4.
	 */
	public Integer getNeedsum() {
		return needsum;
	}

	public void setNeedsum(Integer needsum) {
		this.needsum = needsum;
	}

	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public Integer getFindex() {
		return findex;
	}

	public void setFindex(Integer findex) {
		this.findex = findex;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
