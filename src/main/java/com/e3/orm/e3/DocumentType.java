package com.e3.orm.e3;

/**
 * Bean describing one document type, holding rnPrefix, rnSuffix, signId and redheadContent strings
 * alongside name, content, builder and ordering values, all behind getters and setters with no
 * validation.
 */
public class DocumentType {
	private String fid; 
	private String fname;
	private String content;
	private String builder;
	/**
	 * orderby and docType are ints defaulting to 0. orderby is lower-case here while
	 * AdvanceFormField uses orderBy, so the accessors are named getOrderby and getOrderBy
	 * respectively.
	 */
	private int orderby;
	/**
	 * buildDate keeps the caller's Date object, so later changes to that object show through
	 * getBuildDate.
	 */
	private java.util.Date buildDate;
	/**
	 * isDel is boxed and stays null until set.
	 */
	private java.lang.Boolean isDel;
	private String rnSuffix;
	private String rnPrefix;
	private String signId;
	private String redheadContent;
	private int docType;
	public String getRedheadContent() {
		return redheadContent;
	}
	public void setRedheadContent(String redheadContent) {
		this.redheadContent = redheadContent;
	}
	public int getDocType() {
		return docType;
	}
	public void setDocType(int docType) {
		this.docType = docType;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	public int getOrderby() {
		return orderby;
	}
	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(java.util.Date buildDate) {
		this.buildDate = buildDate;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
	public String getRnSuffix() {
		return rnSuffix;
	}
	public void setRnSuffix(String rnSuffix) {
		this.rnSuffix = rnSuffix;
	}
	public String getRnPrefix() {
		return rnPrefix;
	}
	public void setRnPrefix(String rnPrefix) {
		this.rnPrefix = rnPrefix;
	}
	public String getSignId() {
		return signId;
	}
	public void setSignId(String signId) {
		this.signId = signId;
	}
}
