/*
 * Describes one node of a catalog tree through a parentId string, a name, an owner id and an
 * ordering number, as a plain bean.
 */
package com.e3.orm.e3;

/**
 * 知识目录
 */
public class KnowledgeCatalogBase {
	private String fid;
	private String fname;//目录名称
	private String parentId;//上级目录id，一级目录为-1
	private String owner;//目录管理人id
	private Integer findex;//序号
	/**
	 * Primitive, so a fresh instance reads as not deleted (false) until set; findex, by contrast,
	 * is an Integer and starts as null.
	 */
	private boolean isDel;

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
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public Integer getFindex() {
		return findex;
	}
	public void setFindex(Integer findex) {
		this.findex = findex;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
