/*
 * Holds one rights entry for a catalog id as a bean: a type code, an all-users switch and a user
 * list packed into one string.
 */
package com.e3.orm.e3;

/**
 * 知识目录的权限
 */
public class KnowledgeCatalogRights {
	private String fid;
	private String catalogId;//目录id
	private Integer ftype;//权限类型
	/**
	 * A Boolean wrapper that can be null; unboxing it into a boolean without a null check throws
	 * NullPointerException.
	 */
	private Boolean isAll;//是否全单位
	private String userIds;//人员id，逗号隔开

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
	public Integer getFtype() {
		return ftype;
	}
	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}
	public Boolean getIsAll() {
		return isAll;
	}
	public void setIsAll(Boolean isAll) {
		this.isAll = isAll;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
}
