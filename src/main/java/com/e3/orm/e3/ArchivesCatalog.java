/*
 * Archive catalog row that doubles as a TreeNode: getTreeId and getTreeName expose fid and fname
 * to the generic tree code, which hands the built subtree back through setChildren.
 */
package com.e3.orm.e3;

import com.e3.pubsub.TreeNode;
import java.util.Date;
import java.util.List;

/**
 * 档案目录
 */
public class ArchivesCatalog extends TreeNode {
	private String fid;
	private String fname; //目录名称
	private String fmemo; //说明
	private String parentId; //上级目录id，一级目录为-1
	private String userIds; //管理人id
	private Boolean isFixed;
	private Boolean isDel;
	private Date createDate;
	private List<ArchivesCatalog> children; //下级目录，由调用者填入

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
	public String getFmemo() {
		return fmemo;
	}
	public void setFmemo(String fmemo) {
		this.fmemo = fmemo;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	public Boolean getIsFixed() {
		return isFixed;
	}
	public void setIsFixed(Boolean isFixed) {
		this.isFixed = isFixed;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	/**
	 * Returns the list instance that was set, or null if setChildren was never called.
	 */
	public List<ArchivesCatalog> getChildren() {
		return children;
	}

	@Override
	public String getTreeId() {
		return fid;
	}
	@Override
	public String getTreeName() {
		return fname;
	}
	@Override
	@SuppressWarnings("unchecked")
	public void setChildren(List<? extends TreeNode> children) {
		// Erasure means this cast checks nothing at run time. A list holding other TreeNode types
		// fails only later, with ClassCastException, when an element is read as ArchivesCatalog.
		this.children = (List<ArchivesCatalog>) children;
	}
}
