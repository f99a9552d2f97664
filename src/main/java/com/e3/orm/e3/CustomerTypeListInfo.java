/*
 * Describes one selectable parameter item: a name and memo, the table and field it belongs to, a
 * display position and a deleted flag. Any grouping by tableName and fieldType, or ordering by
 * indexOrder, is done by the code that reads these items, not here.
 */
package com.e3.orm.e3;

/**
 * 客户模块的参数项 (tableName customer, customer_linkman, customer_opportunity or customer_visit; fieldType the field it fills)
 */
public class CustomerTypeListInfo {
	private String fid;
	private String fname;
	private String memo;
	private String tableName;
	private String fieldType;
	/**
	 * indexOrder is an Integer and is null until set. A comparator over items must place or reject
	 * null positions before comparing the numbers.
	 */
	private Integer indexOrder;
	/**
	 * isDel is boxed as well, so it starts null rather than false.
	 */
	private Boolean isDel;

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
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	public Integer getIndexOrder() {
		return indexOrder;
	}
	public void setIndexOrder(Integer indexOrder) {
		this.indexOrder = indexOrder;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
