/*
 * Records one move of a contact from a previous customer to another: the contact id, the old and
 * new customer ids, a customer name and the time of the move. Values are only stored and returned;
 * none is checked or derived from another.
 */
package com.e3.orm.e3;

import java.util.Date;

public class LinkmanTransfer {
	private String  fid;
	private String  linkmanid;        //联系人id号
	private String  customerid;       //客户ID号
	private String  oldcustomerid;    //联系人的原客户ID号
	private String  customername;     //客户的名称
	/**
	 * The Date is kept by reference in both the setter and the getter, so changing the passed
	 * object later changes this record.
	 */
	private Date  createdate;         //转移联系人到客户的时间


	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getLinkmanid() {
		return linkmanid;
	}

	public void setLinkmanid(String linkmanid) {
		this.linkmanid = linkmanid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getOldcustomerid() {
		return oldcustomerid;
	}
	public void setOldcustomerid(String oldcustomerid) {
		this.oldcustomerid = oldcustomerid;
	}

}
