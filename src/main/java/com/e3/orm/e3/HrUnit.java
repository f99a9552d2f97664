/*
 * Models a department that sits in two hierarchies: the report hierarchy, linked upward by
 * reportUnitId and downward by reportChildrenUnits, drives the TreeNode methods, while
 * showChildrenUnits with showUpperId forms a second list that the tree methods never touch. Users
 * attach through setUsers, which sorts them and links each back to this unit, or through addUser,
 * which only appends. Identity is the fid compared without regard to case, and both equals and
 * hashCode need fid to be set.
 */
package com.e3.orm.e3;

import com.e3.pubsub.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanComparator;

/**
 * 部门信息
 *
 */
public class HrUnit extends TreeNode {

	private String fid;
	private String fname;
	private String nickName;
	private String fcode;//精确部门
	private Boolean isDel;
	private String unitType;
	private String reportUnitId;
	private String showUpperId; //上级部门
	private String ediUnitId; //组织机构相对应的部门表
	private String masterPositionId; //上级管理岗位

	private String masterUserId; //管理人


	private List<HrUnit> reportChildrenUnits = new ArrayList<HrUnit>();
	private List<HrUnit> showChildrenUnits = new ArrayList<HrUnit>();
	private List<HrUser> users = new ArrayList<HrUser>();

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public List<HrUnit> getShowChildrenUnits() {
		return showChildrenUnits;
	}

	public void setShowChildrenUnits(List<HrUnit> showChildrenUnits) {
		this.showChildrenUnits = showChildrenUnits;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFcode() {
		return fcode;
	}

	public void setFcode(String fcode) {
		this.fcode = fcode;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getReportUnitId() {
		return reportUnitId;
	}

	public void setReportUnitId(String reportUnitId) {
		this.reportUnitId = reportUnitId;
	}

	public String getShowUpperId() {
		return showUpperId;
	}

	public void setShowUpperId(String showUpperId) {
		this.showUpperId = showUpperId;
	}

	public String getEdiUnitId() {
		return ediUnitId;
	}

	public void setEdiUnitId(String ediUnitId) {
		this.ediUnitId = ediUnitId;
	}

	public String getMasterPositionId() {
		return masterPositionId;
	}

	public void setMasterPositionId(String masterPositionId) {
		this.masterPositionId = masterPositionId;
	}

	public String getMasterUserId() {
		return masterUserId;
	}

	public void setMasterUserId(String masterUserId) {
		this.masterUserId = masterUserId;
	}

	/**
	 * Appends to the report children that getChildren and toString use; it does not set the
	 * child's reportUnitId.
	 */
	public void addReportChildUnit(HrUnit unit){
		this.reportChildrenUnits.add(unit);
	}

	/**
	 * Unlike setUsers, this neither sorts the list nor calls addUnit on the user, so the back link
	 * from the user must be made elsewhere.
	 */
	public void addUser(HrUser user){
		this.users.add(user);
	}
	
	public void setReportChildrenUnits(List<HrUnit> reportChildrenUnits) {
		this.reportChildrenUnits = reportChildrenUnits;
	}

	/**
	 * Keeps the caller's list itself, then sorts it in place by each user's userNo bean property
	 * and registers this unit on every user; the caller sees the reordered list, and a null list
	 * throws NullPointerException at the sort.
	 */
	public void setUsers(List<HrUser> users) {
		this.users = users;
		Collections.sort(this.users, new BeanComparator("userNo"));
		for (Iterator iterator = users.iterator(); iterator.hasNext();) {
			HrUser user = (HrUser) iterator.next();
			user.addUnit(this);
		}
	}

	public List<HrUser> getUsers() {
		return users;
	}

	public boolean equals(Object o){
		if(!(o instanceof HrUnit))
			return false;
		HrUnit newUnit = (HrUnit) o;

		// Throws NullPointerException when this unit's fid is null; a null fid on the other unit
		// just gives false.
		return getFid().equalsIgnoreCase(newUnit.getFid());
	}

	@Override
	public List<? extends TreeNode> getChildren() {
		return reportChildrenUnits;
	}

	@Override
	public void setChildren(List<? extends TreeNode> nodes) {
		// The cast is unchecked; the list is stored as passed and must contain only HrUnit
		// objects.
		reportChildrenUnits = (List<HrUnit>)nodes;
	}

	public List<HrUnit> getReportChildrenUnits() {
		return reportChildrenUnits;
	}

	/**
	 * Recurses through reportChildrenUnits, and because each child's own text already starts with
	 * the prefix, a child line carries it twice: unit A with child B yields "部门：A\n部门：部门：B\n\n".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("部门：").append(fname).append("\n");
		for(HrUnit unit:reportChildrenUnits){
			sb.append("部门：").append(unit.toString()).append("\n");
		}
		return sb.toString();
	}

	public int hashCode() {
		// Lower-casing each upper-cased character makes letters that differ only in case hash
		// alike, matching equals: "ab" and "AB" both give 31*97+98 = 3105. A null fid throws
		// NullPointerException.
		int h = 0;
		for (int i = 0; i < fid.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(fid.charAt(i)));
		}
		return h;
	}
	@Override
	public String getTreeId() {
		return fid;
	}
	@Override
	public String getTreeName() {
		return fname;
	}
	/**
	 * The tree parent is the report parent, which pairs with getChildren returning
	 * reportChildrenUnits.
	 */
	@Override
	public String getParentId()
	{
		return reportUnitId;
	}
	
	
}
