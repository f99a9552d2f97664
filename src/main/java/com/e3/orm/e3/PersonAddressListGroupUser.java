/*
 * Links one contact to one group by id, so a contact can sit in several groups; nothing here stops
 * the same pair from being stored twice.
 */
package com.e3.orm.e3;

/**
 * 个人通讯录分组中的联系人
 */
public class PersonAddressListGroupUser {
	private String fid;
	private String groupId;//分组id
	private String addressId;//联系人id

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
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
}
