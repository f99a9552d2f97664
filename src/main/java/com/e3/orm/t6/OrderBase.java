/*
 * A plain mutable record of fourteen fields, each read and written through one getter and setter
 * pair with no checks, defaults or derived values. Every field, the flags and dates included, is
 * null until its setter runs.
 */
package com.e3.orm.t6;

import java.util.Date;

/**
 * T6单据与流程的对应记录
 */
public class OrderBase {
	private String fid;
	/**
	 * The accessors are getfType and setfType, keeping the field's lowercase first letter after
	 * get/set, so JavaBeans property lookups see this property as fType.
	 */
	private Integer fType;
	private String accId;
	private String accYear;
	private String orderId;
	private String t6Account;
	private String employeeId;
	private String wfId;
	private String formHtml;
	/**
	 * sendFlag, endFlag and isDel are boxed Booleans with three states: null until set, then true
	 * or false; unboxing an unset flag throws a NullPointerException.
	 */
	private Boolean sendFlag;
	private Boolean endFlag;
	private Boolean isDel;
	/**
	 * getCreateDate and getWfCreateDate return the stored Date object itself, and the setters keep
	 * the given one, so changing either Date through a caller's reference also changes this
	 * record.
	 */
	private Date createDate;
	private Date wfCreateDate;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public Integer getfType() {
		return fType;
	}

	public void setfType(Integer fType) {
		this.fType = fType;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getAccYear() {
		return accYear;
	}

	public void setAccYear(String accYear) {
		this.accYear = accYear;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getT6Account() {
		return t6Account;
	}

	public void setT6Account(String t6Account) {
		this.t6Account = t6Account;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getFormHtml() {
		return formHtml;
	}

	public void setFormHtml(String formHtml) {
		this.formHtml = formHtml;
	}

	public Boolean getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(Boolean sendFlag) {
		this.sendFlag = sendFlag;
	}

	public Boolean getEndFlag() {
		return endFlag;
	}

	public void setEndFlag(Boolean endFlag) {
		this.endFlag = endFlag;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getWfCreateDate() {
		return wfCreateDate;
	}

	public void setWfCreateDate(Date wfCreateDate) {
		this.wfCreateDate = wfCreateDate;
	}
}
