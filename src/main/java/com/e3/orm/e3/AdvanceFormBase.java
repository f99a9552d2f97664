/*
 * Mutable bean that holds one form's values in private fields. Each field is read and written only
 * through its own public getter and setter, with no validation, conversion or cross-field check.
 * Callers may set fields in any order, and nothing is computed from them. A getter therefore
 * returns exactly the last value passed to the matching setter, or the Java default if that setter
 * was never called.
 */
package com.e3.orm.e3;

public class AdvanceFormBase {
	private String fid; 
	private String fname;
	private String catalogId;
	private String builder;
	private java.util.Date builderDate;
	private String html;
	private String htmlImg;
	/**
	 * Boxed Boolean, so an unset isDel is null rather than false; unboxing getIsDel() into a
	 * boolean on such an instance throws NullPointerException.
	 */
	private java.lang.Boolean isDel;
	/**
	 * The four int fields ftype, findex, printwidth and printheight start at 0, so an unset value
	 * reads as 0, and the setters accept negative numbers too.
	 */
	private int ftype;
	private String accessoryId;
	private String serialId;
	private int findex;
	private String printhtml;
	private int printwidth;
	private int printheight;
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
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	public java.util.Date getBuilderDate() {
		return builderDate;
	}
	public void setBuilderDate(java.util.Date builderDate) {
		this.builderDate = builderDate;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getHtmlImg() {
		return htmlImg;
	}
	public void setHtmlImg(String htmlImg) {
		this.htmlImg = htmlImg;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
	public int getFtype() {
		return ftype;
	}
	public void setFtype(int ftype) {
		this.ftype = ftype;
	}
	public String getAccessoryId() {
		return accessoryId;
	}
	public void setAccessoryId(String accessoryId) {
		this.accessoryId = accessoryId;
	}
	public String getSerialId() {
		return serialId;
	}
	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	public int getFindex() {
		return findex;
	}
	public void setFindex(int findex) {
		this.findex = findex;
	}
	public String getPrinthtml() {
		return printhtml;
	}
	public void setPrinthtml(String printhtml) {
		this.printhtml = printhtml;
	}
	public int getPrintwidth() {
		return printwidth;
	}
	public void setPrintwidth(int printwidth) {
		this.printwidth = printwidth;
	}
	public int getPrintheight() {
		return printheight;
	}
	public void setPrintheight(int printheight) {
		this.printheight = printheight;
	}
}
