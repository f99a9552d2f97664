/*
 * Describes one plan category with a name, a note, a sort number, and flags for system default and
 * deletion. The flags and the sort number are primitives, so a new instance starts with both flags
 * false and the sort number 0. Nothing here keeps sort numbers unique.
 */
package com.e3.orm.e3;

/**
 * 计划类型
 */
public class PlanType {
	private String fid;
	private String tname;//类型名称
	private String smemo;//说明
	private int orderNub;//排序号
	private boolean isDefault;//是否系统默认
	private boolean isDel;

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
	public int getOrderNub() {
		return orderNub;
	}
	public void setOrderNub(int orderNub) {
		this.orderNub = orderNub;
	}
	public boolean getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
