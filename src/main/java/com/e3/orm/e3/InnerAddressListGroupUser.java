/*
 * Records one user's membership in an address-list group, together with an ordering number, as a
 * bean with a no-argument constructor and an all-fields constructor.
 */
package com.e3.orm.e3;

/**
 * 内部通讯录分组中的人员
 */
public class InnerAddressListGroupUser {
	private String fid;
	private String groupId;//分组id
	private String userId;//人员id
	private Integer findex;//序号

	public InnerAddressListGroupUser() {
	}

	/**
	 * Assigns the four arguments as given, without checks; findex is an Integer and may be passed
	 * as null.
	 */
	public InnerAddressListGroupUser(String fid, String groupId, String userId, Integer findex) {
		this.fid = fid;
		this.groupId = groupId;
		this.userId = userId;
		this.findex = findex;
	}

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
	public Integer getFindex() {
		return findex;
	}
	public void setFindex(Integer findex) {
		this.findex = findex;
	}
}
