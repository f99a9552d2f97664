/*
 * Mutable bean for one configuration entry: key, text, value and description strings, an ordering
 * number and a delete flag, each read and written through unchecked accessors.
 */
package com.e3.orm.e3;

/**
 * WoF 常量配置
 *
 */
public class WofConfig {
	private String fid;
	private String ckey;
	private String ctext;
	private String cvalue;
	private boolean isDel;
	private String cdesc;
	private int orderBy;
	
	/**
	 * Primitive int, so an entry whose order was never set reads as 0.
	 */
	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	public String getCdesc() {
		return cdesc;
	}
	public void setCdesc(String cdesc) {
		this.cdesc = cdesc;
	}
	/**
	 * The getter is named getIsDel rather than isDel for this primitive boolean; the value
	 * defaults to false.
	 */
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCkey() {
		return ckey;
	}
	public void setCkey(String ckey) {
		this.ckey = ckey;
	}
	public String getCtext() {
		return ctext;
	}
	public void setCtext(String ctext) {
		this.ctext = ctext;
	}
	public String getCvalue() {
		return cvalue;
	}
	public void setCvalue(String cvalue) {
		this.cvalue = cvalue;
	}
	
}
