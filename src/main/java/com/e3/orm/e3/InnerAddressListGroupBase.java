/*
 * Represents a named group with an owner id, an order index, a memo and a raw set of members,
 * nesting as a TreeNode through a child list that starts empty. getChildrenGroup and getChildren
 * return the same list, and setChildrenGroup and setChildren replace that same field, so changes
 * through either pair are seen by the other. getParentId returns null for every group.
 */
package com.e3.orm.e3;

import com.e3.pubsub.TreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerAddressListGroupBase extends TreeNode {
	private String fid;
	private String fname;
	private String memo;
	private String userId;
	private List<InnerAddressListGroupBase> childrenGroup = new ArrayList<InnerAddressListGroupBase>(); 
	
	public List<InnerAddressListGroupBase> getChildrenGroup() {
		return childrenGroup;
	}

	public void setChildrenGroup(List<InnerAddressListGroupBase> childrenGroup) {
		this.childrenGroup = childrenGroup;
	}

	private Integer findex;
	/**
	 * Raw HashSet with no element type, so anything can be added and readers must cast; it starts
	 * empty, not null.
	 */
	private Set groupUserSet = new HashSet();
	
	public InnerAddressListGroupBase() {
		super();
	}
	
	/**
	 * Fills every scalar field in one call; the child list and the member set keep their empty
	 * defaults.
	 */
	public InnerAddressListGroupBase(String fid, String fname, String memo,
			String userId,Integer findex) {
		super();
		this.fid = fid;
		this.fname = fname;
		this.memo = memo;
		this.userId = userId;
		this.findex = findex;
	}
	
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
	
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Integer getFindex() {
		return findex;
	}

	public void setFindex(Integer findex) {
		this.findex = findex;
	}

	public Set getGroupUserSet() {
		return groupUserSet;
	}

	public void setGroupUserSet(Set groupUserSet) {
		this.groupUserSet = groupUserSet;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public List<? extends TreeNode> getChildren() {
		return childrenGroup;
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
	public void setChildren(List<? extends TreeNode> nodes) {
		// The cast is unchecked; the list is kept as passed and must hold only
		// InnerAddressListGroupBase objects.
		childrenGroup = (List<InnerAddressListGroupBase>)nodes;
	}

	@Override
	public String getParentId() {
		return null;
	}
	

}
