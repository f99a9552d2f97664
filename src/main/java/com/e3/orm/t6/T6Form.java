/*
 * Base for forms whose header values and detail rows are filled in by callers and then turned into
 * HTML by a subclass's getHtml, using an order template. The map and the list start empty and are
 * handed out directly by the getters and replaced by the setters, so changes made through a
 * returned reference show up in the next render. The account, type, code, year and date fields are
 * only stored.
 */
package com.e3.orm.t6;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class T6Form {
	protected Map<String,String> mainFieldValues = new HashMap<String, String>();
	protected List<DetailRow> rows = new ArrayList<DetailRow>();
	protected String t6Account;
	protected String fCode;		//单据类型编码
	protected String cCode;
	protected String accId;		//会计帐套
	protected String accYear;	//会计年度
	protected Date dDate;	//单据日期
	
	/**
	 * getCCode/setCCode and getcCode/setcCode share one field, as do the two fCode pairs, so
	 * either spelling may be used.
	 */
	public String getCCode() {
		return cCode;
	}
	public void setCCode(String code) {
		cCode = code;
	}
	public Date getDDate() {
		return dDate;
	}
	public void setDDate(Date date) {
		dDate = date;
	}
	public String getAccYear() {
		return accYear;
	}	
	public String getfCode() {
		return fCode;
	}
	public void setfCode(String fCode) {
		this.fCode = fCode;
	}
	public void setAccYear(String accYear) {
		this.accYear = accYear;
	}
	public String getAccId() {
		return accId;
	}
	public void setAccId(String accId) {
		this.accId = accId;
	}
	
	/**
	 * A repeated field name replaces the earlier value, since this is a plain map put.
	 */
	public void addMainFieldValues(String fieldName,String fieldValue){
		mainFieldValues.put(fieldName, fieldValue);
	}
	public void addDetailRow(DetailRow row){
		rows.add(row);
	}
	public void setT6Account(String t6Account) {
		this.t6Account = t6Account;
	}
	public Map<String, String> getMainFieldValues() {
		return mainFieldValues;
	}
	public void setMainFieldValues(Map<String, String> mainFieldValues) {
		this.mainFieldValues = mainFieldValues;
	}
	public List<DetailRow> getRows() {
		return rows;
	}
	public String getcCode() {
		return cCode;
	}
	public void setcCode(String cCode) {
		this.cCode = cCode;
	}
	public void setRows(List<DetailRow> rows) {
		this.rows = rows;
	}
	public String getFCode() {
		return fCode;
	}
	public void setFCode(String code) {
		fCode = code;
	}
	public String getT6Account() {
		return t6Account;
	}
	public abstract String getHtml(OrderTemplate orderTemplate);
}
