/*
 * Records one hand-over of a customer to a receiver, with a department, a time and a deleted
 * marker. The bean only stores these values; nothing here applies the hand-over to the Customer
 * record itself.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 客户转移记录
 */
public class CustomerTransfer {
	private String fid;
	private String customerid;
	private String receiverid;
	private String departmentId;
	private Date createdate;
	/**
	 * Like Customer.isDel, this is an Integer, so it stays null on a fresh bean. It must be
	 * null-checked before any comparison that unboxes it.
	 */
	private Integer isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCustomerid() {
		return customerid;
	}
	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}
	public String getReceiverid() {
		return receiverid;
	}
	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	public Date getCreatedate() {
		return createdate;
	}
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public Integer getIsDel() {
		return isDel;
	}
	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}
}
