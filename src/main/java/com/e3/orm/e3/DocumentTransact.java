/*
 * Bean for one circulation record of a document for one transactor. It combines the type and
 * status codes listed on its fields with dates, an opinion, a content string and its path. Getters
 * and setters store and return values unchanged and never check a code against its listed range.
 */
package com.e3.orm.e3;

/**
 * 文件传阅记录表
 */
public class DocumentTransact {
	private String fid;
	private String docid;
	private String transactor;
	private java.util.Date buildDate;
	private java.util.Date transactDate;
	/**
	 * Because these three are ints, an instance whose codes were never set reads as doctype 0,
	 * buildStatus 0 and transactStatus 0, the first listed meaning of each. The setters also
	 * accept values outside the listed ranges, such as 4.
	 */
	private int doctype;//0表示公文，1表示通知，2表示交办
	private int buildStatus;//0表示新建,1表示待签收，2表示已签收，3表示已完成
	private int transactStatus;//0表示未阅读，1表示已阅读
	/**
	 * isBack is boxed, so besides true and false it can be null on a fresh record.
	 */
	private Boolean isBack;//是否退回
	private String opinion;
	private java.lang.Boolean isDel;
	private String content;
	private String contentPath;
	
	public Boolean getIsBack() {
		return isBack;
	}
	public void setIsBack(Boolean isBack) {
		this.isBack = isBack;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContentPath() {
		return contentPath;
	}
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	public int getDoctype() {
		return doctype;
	}
	public void setDoctype(int doctype) {
		this.doctype = doctype;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	public java.util.Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(java.util.Date buildDate) {
		this.buildDate = buildDate;
	}
	public java.util.Date getTransactDate() {
		return transactDate;
	}
	public void setTransactDate(java.util.Date transactDate) {
		this.transactDate = transactDate;
	}
	public int getBuildStatus() {
		return buildStatus;
	}
	public void setBuildStatus(int buildStatus) {
		this.buildStatus = buildStatus;
	}
	public int getTransactStatus() {
		return transactStatus;
	}
	public void setTransactStatus(int transactStatus) {
		this.transactStatus = transactStatus;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
}
