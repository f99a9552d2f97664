/*
 * Link row between a permission group and one member user; fid is the row's own key.
 */
package com.e3.orm.e3;

/**
 * 权限组的成员
 */
public class AuthorGroupUser {
	private String fid;
	private String groupId;
	/**
	 * Nothing here prevents the same user from being added twice.
	 */
	private String userId;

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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
