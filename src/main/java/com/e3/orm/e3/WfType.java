/*
 * Holds one workflow type (name, index, status and delete flag) plus a list of WfModule objects,
 * as a plain mutable bean.
 */
package com.e3.orm.e3;

import java.util.List;

/**
 * 流程类型
 */
public class WfType {
	private String fid;
	private String fname;
	/**
	 * A boxed Integer with no range check; null until set.
	 */
	private Integer typeIndex;
	private Integer fstatus;
	private Boolean isDel;
	/**
	 * The list is stored and returned by reference without a copy, so changes made through
	 * getWfModuleList or to the passed list affect this object. It is null until set.
	 */
	private List<WfModule> wfModuleList;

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

	public Integer getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(Integer typeIndex) {
		this.typeIndex = typeIndex;
	}

	public Integer getFstatus() {
		return fstatus;
	}

	public void setFstatus(Integer fstatus) {
		this.fstatus = fstatus;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	public List<WfModule> getWfModuleList() {
		return wfModuleList;
	}

	public void setWfModuleList(List<WfModule> wfModuleList) {
		this.wfModuleList = wfModuleList;
	}
}
