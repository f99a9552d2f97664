/*
 * Holds one task type record as a plain mutable bean: six private fields, each read and written
 * only through its own getter and setter, with no validation, defaults or logic between them.
 */
package com.e3.orm.e3;

/**
 * 任务类型
 */
public class TaskType {
	private String fid;
	private String tname;
	private String smemo;
	/**
	 * A boxed Integer, so an unset order value is null rather than zero, and unboxing it to int
	 * while null throws NullPointerException.
	 */
	private Integer orderNub;
	/**
	 * Both flags are Boolean objects, so each may be true, false or null. They start as null
	 * because nothing here sets a default.
	 */
	private Boolean isDefault;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getSmemo() {
		return smemo;
	}

	public void setSmemo(String smemo) {
		this.smemo = smemo;
	}

	public Integer getOrderNub() {
		return orderNub;
	}

	public void setOrderNub(Integer orderNub) {
		this.orderNub = orderNub;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
