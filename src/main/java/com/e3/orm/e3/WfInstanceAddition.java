/*
 * Holds extra attributes of one workflow instance as a plain mutable bean with seven fields. wfId
 * is a bare String, and no lookup or validation happens here.
 */
package com.e3.orm.e3;

/**
 * 流程实例附加信息
 */
public class WfInstanceAddition {
	private String fid;
	private String wfId;
	private String createrUnitId;
	/**
	 * A boxed Integer with no range check, so any value, including null, is accepted.
	 */
	private Integer importance;
	/**
	 * hasAccesory and hasFile are separate Boolean objects. Each may be null, and neither is
	 * derived from otherContent or any other field.
	 */
	private Boolean hasAccesory;
	private Boolean hasFile;
	private String otherContent;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getWfId() {
		return wfId;
	}

	public void setWfId(String wfId) {
		this.wfId = wfId;
	}

	public String getCreaterUnitId() {
		return createrUnitId;
	}

	public void setCreaterUnitId(String createrUnitId) {
		this.createrUnitId = createrUnitId;
	}

	public Integer getImportance() {
		return importance;
	}

	public void setImportance(Integer importance) {
		this.importance = importance;
	}

	public Boolean getHasAccesory() {
		return hasAccesory;
	}

	public void setHasAccesory(Boolean hasAccesory) {
		this.hasAccesory = hasAccesory;
	}

	public Boolean getHasFile() {
		return hasFile;
	}

	public void setHasFile(Boolean hasFile) {
		this.hasFile = hasFile;
	}

	public String getOtherContent() {
		return otherContent;
	}

	public void setOtherContent(String otherContent) {
		this.otherContent = otherContent;
	}
}
