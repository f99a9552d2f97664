/*
 * A plain mutable holder for one header item of a template; its fields are set and read only
 * through getter and setter pairs, with no checks or derived values.
 */
package com.e3.orm.t6;

/**
 * T6单据模板的表头项
 */
public class MainItem {
	private String fname;
	/**
	 * findex, fieldType and iwidth are boxed Integers that stay null until set, so code that
	 * unboxes them into int must handle null first.
	 */
	private Integer findex;
	private String fieldName;
	private Integer fieldType;
	private Integer iwidth;
	private String cox;
	private String coy;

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

	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getIwidth() {
		return iwidth;
	}

	public void setIwidth(Integer iwidth) {
		this.iwidth = iwidth;
	}

	public String getCox() {
		return cox;
	}

	public void setCox(String cox) {
		this.cox = cox;
	}

	public String getCoy() {
		return coy;
	}

	public void setCoy(String coy) {
		this.coy = coy;
	}
}
