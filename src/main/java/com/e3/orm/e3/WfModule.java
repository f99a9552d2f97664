/*
 * Holds one workflow module definition as a mutable bean of thirteen plain fields: caption,
 * typeId, page, flow XML, status, four id-list Strings and three flags. Each getter and setter
 * passes its value straight through, so any rule tying isAll to the id Strings lives outside this
 * class.
 */
package com.e3.orm.e3;

/**
 * 流程模块（流程定义）
 */
public class WfModule {
	private String fid;
	private String caption;
	private String typeId;
	private String page;
	/**
	 * The full wfXml is held as one String and is not parsed here. No copying to or from
	 * WfInstance's wfxml field happens in this class.
	 */
	private String wfXml;
	private Integer fstatus;
	/**
	 * userIds, unitIds, rolerIds and positionIds are each a single String. This class neither
	 * splits nor validates them, and an empty or null value is stored as given.
	 */
	private String userIds;
	private String unitIds;
	private String rolerIds;
	private String positionIds;
	/**
	 * isAll, isUsed and isDel start as null and are independent of each other and of the id
	 * Strings.
	 */
	private Boolean isAll;
	private Boolean isUsed;
	private Boolean isDel;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getWfXml() {
		return wfXml;
	}

	public void setWfXml(String wfXml) {
		this.wfXml = wfXml;
	}

	public Integer getFstatus() {
		return fstatus;
	}

	public void setFstatus(Integer fstatus) {
		this.fstatus = fstatus;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUnitIds() {
		return unitIds;
	}

	public void setUnitIds(String unitIds) {
		this.unitIds = unitIds;
	}

	public String getRolerIds() {
		return rolerIds;
	}

	public void setRolerIds(String rolerIds) {
		this.rolerIds = rolerIds;
	}

	public String getPositionIds() {
		return positionIds;
	}

	public void setPositionIds(String positionIds) {
		this.positionIds = positionIds;
	}

	public Boolean getIsAll() {
		return isAll;
	}

	public void setIsAll(Boolean isAll) {
		this.isAll = isAll;
	}

	public Boolean getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(Boolean isUsed) {
		this.isUsed = isUsed;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
