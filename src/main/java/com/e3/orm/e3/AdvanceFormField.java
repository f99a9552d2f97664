/*
 * Plain bean for one field entry of a form; each private field has a getter and setter with no
 * validation, and each getter returns whatever its setter last stored.
 */
package com.e3.orm.e3;

public class AdvanceFormField {
	private String fid;
	private String fname;
	private String formId;
	/**
	 * Unlike the int ftype in AdvanceFormBase, ftype here is a String, so it defaults to null and
	 * its values are not compared numerically.
	 */
	private String ftype;
	private String fielddes;
	private String groupId;
	private String calculatedes;
	private String binddes;
	private String initValue;
	/**
	 * toatoldes and orderBy are primitive ints defaulting to 0, so two entries whose orderBy was
	 * never set tie at 0 under any sort on that value.
	 */
	private int toatoldes;
	private int orderBy;
	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getFielddes() {
		return fielddes;
	}
	public void setFielddes(String fielddes) {
		this.fielddes = fielddes;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getCalculatedes() {
		return calculatedes;
	}
	public void setCalculatedes(String calculatedes) {
		this.calculatedes = calculatedes;
	}
	public String getBinddes() {
		return binddes;
	}
	public void setBinddes(String binddes) {
		this.binddes = binddes;
	}
	public int getToatoldes() {
		return toatoldes;
	}
	public void setToatoldes(int toatoldes) {
		this.toatoldes = toatoldes;
	}
	public String getFtype() {
		return ftype;
	}
	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
	public String getInitValue() {
		return initValue;
	}
	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

}
