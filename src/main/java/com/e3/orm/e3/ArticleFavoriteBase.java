/*
 * Plain bean for one favorite folder of a user; folders form a tree through parentId.
 */
package com.e3.orm.e3;

/**
 * 收藏夹 (parentId -1 for the root folder of a user)
 */
public class ArticleFavoriteBase {
	private String fid;
	private String fname;
	private String parentId;
	private String userId;
	/**
	 * Nullable Integer; nothing in this class assigns or checks it.
	 */
	private Integer findex;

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
