/*
 * Holds one customer record as a flat bean. It has free-text descriptive attributes, ids for a
 * parent, a creator, a holder, a department and an area, a creation time, a deleted marker and an
 * attachment flag. Every field is independent: setting pid or transferid neither checks the id nor
 * touches any other record. Keeping these ids consistent with other rows is left to the callers.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 客户 (isDel 0/1; pid the parent customer, 0 for none; transferid the user who holds it).
 */
public class Customer {
	private String fid;
	/**
	 * pid is a String, so any marker for "no parent" must be compared as text with equals. Using
	 * == on strings compares references, not contents.
	 */
	private String pid;
	private String customerNo;
	private String customerName;
	private String address;
	private String telphone;
	private String business;
	/**
	 * ctype, industry, phase, relation, country, property, legal, output, source and scale are all
	 * free strings. The bean does not restrict any of them to a list of allowed values.
	 */
	private String ctype;
	private String industry;
	private String phase;
	private String relation;
	private String country;
	private String property;
	private String legal;
	private String output;
	private String source;
	private String scale;
	private String creatorId;
	private String transferid;
	/**
	 * createDate is stored and returned by reference, so later changes to the caller's Date object
	 * show up in this customer.
	 */
	private Date createDate;
	private String departmentId;
	private String areaId;
	/**
	 * isDel is an Integer, unlike the Boolean deleted flags on most beans here. A numeric test
	 * unboxes it, so getIsDel() == 1 throws NullPointerException when isDel is still null.
	 */
	private Integer isDel;
	/**
	 * hasaccessory stays null until it is set. Nothing in the bean derives it from attachment
	 * rows, so callers must update it themselves when they add or remove files.
	 */
	private Boolean hasaccessory;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getCustomerNo() {
		return customerNo;
	}
	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getLegal() {
		return legal;
	}
	public void setLegal(String legal) {
		this.legal = legal;
	}
	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getTransferid() {
		return transferid;
	}
	public void setTransferid(String transferid) {
		this.transferid = transferid;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public Integer getIsDel() {
		return isDel;
	}
	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}
	public Boolean getHasaccessory() {
		return hasaccessory;
	}
	public void setHasaccessory(Boolean hasaccessory) {
		this.hasaccessory = hasaccessory;
	}
}
