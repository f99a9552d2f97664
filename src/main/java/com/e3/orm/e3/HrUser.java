/*
 * Holds a person's profile as strings, plus a role id, an in-service flag, and two in-memory
 * links: the role object and a set of units. rolerId and roler are separate fields, so setting one
 * never changes the other, and callers must keep them matching. units starts as an empty HashSet,
 * so getUnits and addUnit work on a fresh bean without a null check. setUnits(null) replaces that
 * set, however, and a later addUnit then throws NullPointerException.
 */
package com.e3.orm.e3;

import java.util.HashSet;
import java.util.Set;

/**
 * 人员 (state true in service, false resigned). units is filled by HrProxy/HrUnit, not stored; roler is read through rolerId.
 */
public class HrUser {
	private String fid;
	private String fname;
	private String userNo;
	private String sex;
	/**
	 * birthday is a String, not a Date, so no date check or parsing happens here.
	 */
	private String birthday;
	private String email;
	private String ethnic;
	private String idCard;
	private String mobilePhone;
	private String officePhone;
	private String familyPhone;
	private String familyAddress;
	private String extraInfo;
	private String pinyin;
	private String rolerId;
	private Boolean state;
	/**
	 * roler stays null until setRoler is called; nothing in this class reads it from rolerId.
	 */
	private HrRoler roler; //由rolerId读出
	/**
	 * As a HashSet, it decides duplicates with HrUnit's equals and hashCode. Whether adding the
	 * same unit twice is ignored therefore depends on that class.
	 */
	private Set<HrUnit> units = new HashSet<HrUnit>(); //所在部门，由调用者填入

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
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEthnic() {
		return ethnic;
	}
	public void setEthnic(String ethnic) {
		this.ethnic = ethnic;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getFamilyPhone() {
		return familyPhone;
	}
	public void setFamilyPhone(String familyPhone) {
		this.familyPhone = familyPhone;
	}
	public String getFamilyAddress() {
		return familyAddress;
	}
	public void setFamilyAddress(String familyAddress) {
		this.familyAddress = familyAddress;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getRolerId() {
		return rolerId;
	}
	public void setRolerId(String rolerId) {
		this.rolerId = rolerId;
	}
	public Boolean getState() {
		return state;
	}
	public void setState(Boolean state) {
		this.state = state;
	}
	public HrRoler getRoler() {
		return roler;
	}
	public void setRoler(HrRoler roler) {
		this.roler = roler;
	}
	/**
	 * getUnits returns the live set, not a copy, so changes made through it change this user's
	 * units.
	 */
	public Set<HrUnit> getUnits() {
		return units;
	}
	/**
	 * setUnits stores the caller's set itself, so later addUnit calls write into that caller-owned
	 * set.
	 */
	public void setUnits(Set<HrUnit> units) {
		this.units = units;
	}

	/**
	 * addUnit uses Set.add, which leaves the set unchanged when an equal unit is already present.
	 * Calling it twice with the same unit therefore keeps one entry.
	 */
	public void addUnit(HrUnit unit) {
		units.add(unit);
	}
}
