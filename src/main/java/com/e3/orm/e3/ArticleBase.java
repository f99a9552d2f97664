/*
 * Plain bean for one knowledge article, with counters, flags and two collections that callers
 * attach; no method computes or checks anything.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 知识文章 (state 1 published, 0/2 not yet).
 */
public class ArticleBase {
	private String fid;
	private String fname;
	private String fcontent;
	private String memo;
	private String userId;
	private Date deployDate;
	/**
	 * Nullable Integer; this class never increments it.
	 */
	private Integer browsecount;
	/**
	 * Nullable Double; nothing here derives it from ArticleScore rows.
	 */
	private Double averagescore;
	/**
	 * Independent of accessorySet; no code here keeps the flag and the set in step.
	 */
	private Boolean hasAccessory;
	private Integer state;
	private Boolean isDel;
	private Boolean isRecommend;
	private Boolean isTop;
	/**
	 * Null until set; getAccessorySet returns this same Set, so changes made through it are seen
	 * by every holder of this bean.
	 */
	private Set<AccessoryBase> accessorySet; //附件，由调用者填入
	/**
	 * Same sharing rule as accessorySet: the getter hands out the stored list itself.
	 */
	private List<KnowledgeCatalogBase> catalogList; //所属目录，由调用者填入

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
	public String getFcontent() {
		return fcontent;
	}
	public void setFcontent(String fcontent) {
		this.fcontent = fcontent;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getDeployDate() {
		return deployDate;
	}
	public void setDeployDate(Date deployDate) {
		this.deployDate = deployDate;
	}
	public Integer getBrowsecount() {
		return browsecount;
	}
	public void setBrowsecount(Integer browsecount) {
		this.browsecount = browsecount;
	}
	public Double getAveragescore() {
		return averagescore;
	}
	public void setAveragescore(Double averagescore) {
		this.averagescore = averagescore;
	}
	public Boolean getHasAccessory() {
		return hasAccessory;
	}
	public void setHasAccessory(Boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
	public Boolean getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(Boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	public Boolean getIsTop() {
		return isTop;
	}
	public void setIsTop(Boolean isTop) {
		this.isTop = isTop;
	}
	public Set<AccessoryBase> getAccessorySet() {
		return accessorySet;
	}
	public void setAccessorySet(Set<AccessoryBase> accessorySet) {
		this.accessorySet = accessorySet;
	}
	public List<KnowledgeCatalogBase> getCatalogList() {
		return catalogList;
	}
	public void setCatalogList(List<KnowledgeCatalogBase> catalogList) {
		this.catalogList = catalogList;
	}
}
