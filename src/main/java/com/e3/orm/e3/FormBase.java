/*
 * Describes one form definition: its name and catalog, a status, the creator and creation time, a
 * deleted flag, and separate HTML bodies and images for the desktop, phone, report and print
 * layouts. The class only stores and returns these values. The print width and height are
 * primitive ints that start at 0, while every other field starts null until set.
 */
package com.e3.orm.e3;

import java.util.Date;

public class FormBase {
	private String fid;
	private String fname;
	private String catalogid;
	/**
	 * Integer and Boolean wrappers let fstatus and isdel stay null, which is distinct from any
	 * real status code or from false.
	 */
	private Integer fstatus; //实体状态
	private String memo;//摘要
	private String builder;//创建人
	private Date buiddate;//创建时间
	private String html;//表单内容
	private String htmlimg;//表单图片
	private String phonehtml;//手机表单内容
	private String phoneimg;//手机表单图片
	private String reporthtml;
	private Boolean isdel;//是否已删除
	private String printhtml;//打印表单html
	/**
	 * With no setter call the print size reads as 0 by 0, not null, so callers cannot tell an
	 * unset size from a zero size.
	 */
	private int printwidth;//打印表单宽度
	private int printheight;//打印表单高度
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
	public String getCatalogid() {
		return catalogid;
	}
	public void setCatalogid(String catalogid) {
		this.catalogid = catalogid;
	}
	
	
	public Integer getFstatus() {
		return fstatus;
	}
	public void setFstatus(Integer fstatus) {
		this.fstatus = fstatus;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getBuilder() {
		return builder;
	}
	public void setBuilder(String builder) {
		this.builder = builder;
	}
	/**
	 * The getter and setter keep the field's spelling, buiddate, so bean property lookups must use
	 * that exact name.
	 */
	public Date getBuiddate() {
		return buiddate;
	}
	public void setBuiddate(Date buiddate) {
		this.buiddate = buiddate;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public String getHtmlimg() {
		return htmlimg;
	}
	public void setHtmlimg(String htmlimg) {
		this.htmlimg = htmlimg;
	}
	
	public String getPhonehtml() {
		return phonehtml;
	}

	public void setPhonehtml(String phonehtml) {
		this.phonehtml = phonehtml;
	}

	public String getPhoneimg() {
		return phoneimg;
	}

	public void setPhoneimg(String phoneimg) {
		this.phoneimg = phoneimg;
	}

	public String getReporthtml() {
		return reporthtml;
	}

	public void setReporthtml(String reporthtml) {
		this.reporthtml = reporthtml;
	}

	/**
	 * Returns the Boolean as stored, so null here is distinct from false.
	 */
	public Boolean getIsdel() {
		return isdel;
	}
	public void setIsdel(Boolean isdel) {
		this.isdel = isdel;
	}
}
