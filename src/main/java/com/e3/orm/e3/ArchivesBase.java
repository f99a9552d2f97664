/*
 * Mutable bean for one archive record, with twenty-one private fields. Each field has a getter
 * that returns the stored value and a setter that overwrites it without checks. Dates are held as
 * java.util.Date references. The flags mix a primitive boolean with a boxed Boolean, so their
 * defaults differ on a fresh instance.
 */
package com.e3.orm.e3;

public class ArchivesBase {
	private String fid; 
	private String fnum;
	private String keywords;
	private String fname;
	private String subTitle;
	private String fromDept;
	/**
	 * fromDate, buildDate and invalidDate keep the caller's Date object itself, and the getters
	 * hand back that same object, so mutating it with setTime changes this bean too.
	 */
	private java.util.Date fromDate;
	private String docLevel;
	private String docEmergency;
	private String archivesCatalog;
	private String builder;
	private java.util.Date buildDate;
	private String summary;
	private String mainbody;
	private String attachments;
	/**
	 * Primitive boolean, so a fresh instance reports hasInvalid as false; its accessor is named
	 * getHasInvalid rather than isHasInvalid, and JavaBeans introspection accepts the get prefix
	 * for a boolean property too.
	 */
	private boolean hasInvalid;
	/**
	 * status is an int defaulting to 0, so an instance whose status was never set cannot be told
	 * apart from one explicitly set to 0.
	 */
	private int status;
	private java.util.Date invalidDate;
	/**
	 * Boxed Boolean defaulting to null, unlike hasInvalid, so code that unboxes getIsDel() must
	 * handle null.
	 */
	private java.lang.Boolean isDel;
	/**
	 * module and refId are independent Strings, and nothing checks that both are set together.
	 */
	private String module;
	private String refId;
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFnum() {
		return fnum;
	}
	public void setFnum(String fnum) {
		this.fnum = fnum;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getFromDept() {
		return fromDept;
	}
	public void setFromDept(String fromDept) {
		this.fromDept = fromDept;
	}
	public java.util.Date getFromDate() {
		return fromDate;
	}
	public void setFromDate(java.util.Date fromDate) {
		this.fromDate = fromDate;
	}
	public String getDocLevel() {
		return docLevel;
	}
	public void setDocLevel(String docLevel) {
		this.docLevel = docLevel;
	}
	public String getDocEmergency() {
		return docEmergency;
	}
	public void setDocEmergency(String docEmergency) {
		this.docEmergency = docEmergency;
	}
	public String getArchivesCatalog() {
		return archivesCatalog;
	}
	public void setArchivesCatalog(String archivesCatalog) {
		this.archivesCatalog = archivesCatalog;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(java.util.Date buildDate) {
		this.buildDate = buildDate;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getMainbody() {
		return mainbody;
	}
	public void setMainbody(String mainbody) {
		this.mainbody = mainbody;
	}
	public String getAttachments() {
		return attachments;
	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	public boolean getHasInvalid() {
		return hasInvalid;
	}
	public void setHasInvalid(boolean hasInvalid) {
		this.hasInvalid = hasInvalid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public java.util.Date getInvalidDate() {
		return invalidDate;
	}
	public void setInvalidDate(java.util.Date invalidDate) {
		this.invalidDate = invalidDate;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
}
