/*
 * Holds one visit record as a mutable bean: sixteen private fields, mostly strings, each read and
 * written through its own getter and setter with no validation, defaulting or conversion. The
 * customer, transfer and opportunity ids are kept as plain strings next to display names for the
 * customer and the opportunity, so callers must keep each id and its name consistent themselves.
 */
package com.e3.orm.e3;

/** 
 * 销售行动
 *
 */
public class Visit {
	/** 行动ID */
	private String fid;
	/** 客户ID */
	private String customerid;
	/** 联系人*/
	private String linkman;
	/** 制单人*/
	private String createuser;
	/** 创建日期 */
	private String cratedate;
	/** 拜访目的*/
	private String reason;
	/** 拜访类型*/
	private String visittype;
	/** 参与人员 */
	private String otheruser;
	/** 拜访结果*/
	private String result;
	/** 内容摘要*/
	private String memo;
	/** 是否有附件*/
	private Boolean hasaccessory;
	/** 是否删除 */
	private Integer isDel;
	/** 客户名称 */
	private String customername;
	/** 销售移交ID */
    private String transferid;
	/** 销售机会ID */
	private String opportunityid;
	/** 销售机会名称 */
	private String opportunityname;
	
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
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getCreateuser() {
		return createuser;
	}
	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}
	/**
	 * The creation date is stored as a string, so any format or parsing is left to the caller; the
	 * accessor names follow the field's spelling.
	 */
	public String getCratedate() {
		return cratedate;
	}
	public void setCratedate(String cratedate) {
		this.cratedate = cratedate;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getVisittype() {
		return visittype;
	}
	public void setVisittype(String visittype) {
		this.visittype = visittype;
	}
	public String getOtheruser() {
		return otheruser;
	}
	public void setOtheruser(String otheruser) {
		this.otheruser = otheruser;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * Boxed Boolean: null is kept and returned as is, distinct from false, until a setter assigns
	 * a value.
	 */
	public Boolean getHasaccessory() {
		return hasaccessory;
	}
	public void setHasaccessory(Boolean hasaccessory) {
		this.hasaccessory = hasaccessory;
	}
	/**
	 * Boxed Integer delete flag; no values are checked here, and it stays null until set.
	 */
	public Integer getIsDel() {
		return isDel;
	}
	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getTransferid() {
		return transferid;
	}
	public void setTransferid(String transferid) {
		this.transferid = transferid;
	}
	public String getOpportunityid() {
		return opportunityid;
	}
	public void setOpportunityid(String opportunityid) {
		this.opportunityid = opportunityid;
	}
	public String getOpportunityname() {
		return opportunityname;
	}
	public void setOpportunityname(String opportunityname) {
		this.opportunityname = opportunityname;
	}

}
