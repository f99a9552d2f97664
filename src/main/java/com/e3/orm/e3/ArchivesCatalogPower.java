package com.e3.orm.e3;

/**
 * Bean linking a catalogId to a powerType, a userIds string and an isAll flag, with getters and
 * setters that store values unchanged.
 */
public class ArchivesCatalogPower {
	private String fid;
	private String catalogId;
	/**
	 * powerType and isAll are boxed types, so both start null and must be null-checked before
	 * unboxing.
	 */
	private Integer powerType;
	private String userIds;
	private Boolean isAll;
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	public Integer getPowerType() {
		return powerType;
	}
	public void setPowerType(Integer powerType) {
		this.powerType = powerType;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	public Boolean getIsAll() {
		return isAll;
	}
	public void setIsAll(Boolean isAll) {
		this.isAll = isAll;
	}
}
