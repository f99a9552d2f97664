/*
 * Link row between a permission group and a module; fid is the row's own key.
 */
package com.e3.orm.e3;

/**
 * 权限组的模块
 */
public class AuthorGroupMoudle {
	private String fid;
	private String groupId;
	/**
	 * The property is named moudleId, so mappings must use that spelling.
	 */
	private String moudleId;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getMoudleId() {
		return moudleId;
	}
	public void setMoudleId(String moudleId) {
		this.moudleId = moudleId;
	}
}
