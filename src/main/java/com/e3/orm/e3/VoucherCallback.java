/*
 * Carries one voucher write-back record as a mutable bean. The seven fields are set and read only
 * through paired accessors, and the class does no checks or conversions.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程生成凭证的回写记录
 */
public class VoucherCallback {
	private String fid;
	private String wfId;
	private String userId;
	private String account;
	/**
	 * A boxed Integer whose codes are not defined here. It stays null until setVoucherType is
	 * called.
	 */
	private Integer voucherType;
	private String voucherCode;
	private Date createTime;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Integer getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(Integer voucherType) {
		this.voucherType = voucherType;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the given Date object itself rather than a copy, so later changes to that Date show
	 * through getCreateTime.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
