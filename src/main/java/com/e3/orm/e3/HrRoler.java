/*
 * Represents a role as a TreeNode, using fid as the tree id and fname as the label, with child
 * roles kept in a list that starts empty. Every instance reports a null parent id, so the
 * hierarchy exists only through the children list.
 */
package com.e3.orm.e3;

import com.e3.pubsub.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class HrRoler extends TreeNode {
	private String fid;
	private String fname;
	private String fcode;
	private String isDel;
	private String finfo;
	
	private List<HrRoler> rolerList = new ArrayList<HrRoler>();
	
	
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
	public String getFcode() {
		return fcode;
	}
	public void setFcode(String fcode) {
		this.fcode = fcode;
	}
	public String getIsDel() {
		return isDel;
	}
	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
	public String getFinfo() {
		return finfo;
	}
	public void setFinfo(String finfo) {
		this.finfo = finfo;
	}

	@Override
	public List<? extends TreeNode> getChildren() {
		return rolerList;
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
		// The cast is unchecked; the list is kept by reference and must contain only HrRoler
		// objects for typed reads of rolerList to work.
		rolerList = (List<HrRoler>)nodes;
	}
	@Override
	public String getParentId() {
		return null;
	}
	

}
