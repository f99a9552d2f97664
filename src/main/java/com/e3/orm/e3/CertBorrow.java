/*
 * Plain bean for one certificate loan, keeping each person both as an id and as a name.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 证照借用 (state 1 borrowed, 2 returned)
 */
public class CertBorrow {
	private String fid;
	private String certId;
	/**
	 * Each id field has a matching name field; nothing in this class keeps the pair consistent, so
	 * the name is whatever the caller stored.
	 */
	private String borrowId;
	private String borrowName;
	private String returnId;
	private String returnName;
	private String registerId;
	private String registerName;
	private Date startDate;
	/**
	 * Nullable Date, set only when a caller sets it.
	 */
	private Date returnDate;
	private String borrowMemo;
	/**
	 * Nullable Integer with no range check here.
	 */
	private Integer state;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCertId() {
		return certId;
	}
	public void setCertId(String certId) {
		this.certId = certId;
	}
	public String getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(String borrowId) {
		this.borrowId = borrowId;
	}
	public String getBorrowName() {
		return borrowName;
	}
	public void setBorrowName(String borrowName) {
		this.borrowName = borrowName;
	}
	public String getReturnId() {
		return returnId;
	}
	public void setReturnId(String returnId) {
		this.returnId = returnId;
	}
	public String getReturnName() {
		return returnName;
	}
	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}
	public String getRegisterId() {
		return registerId;
	}
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}
	public String getRegisterName() {
		return registerName;
	}
	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getReturnDate() {
		return returnDate;
	}
	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}
	public String getBorrowMemo() {
		return borrowMemo;
	}
	public void setBorrowMemo(String borrowMemo) {
		this.borrowMemo = borrowMemo;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
}
