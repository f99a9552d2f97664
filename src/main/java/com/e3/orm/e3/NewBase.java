/*
 * Holds one news item as a plain data object, with its status and type codes exposed as int
 * constants. A full-field constructor builds an instance in one call, and a no-argument
 * constructor leaves every field at its default. Getters and setters read and write the fields
 * directly, without checks.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.Set;

public class NewBase {
	/** 新闻状态--自动保存 */
	public static final int STATUS_AUTOSAVE = 0;
	/** 新闻状态--第一次保存 */
	public static final int STATUS_FISTSAVE = 1;
	/** 新闻状态--已发布 */
	public static final int STATUS_ISSUE = 2;

	/** 新闻类型--正式 */
	public static final int FTYPE_SCROLL = 0;
	/** 新闻类型--内部 */
	public static final int FTYPE_INSIDE = 1;
	/** 新闻类型--图片 */
	public static final int FTYPE_PIC = 2;

	/** 指南id */
	private String fid;

	/** 指南名称 */
	private String fname;

	/** 指南内容 */
	private String content;

	/** 指南时间 */
	private Date issueDate;

	/** 指南类型 */
	private Integer ftype;

	/** 指南发布人 */
	private String issueUser;

	/** 指南状态 */
	private Integer status;

	/** 指南介绍 */
	private String introduce;

	/** 发布单位 */
	private String issueUnit;

	/** 发布单位id */
	private String unitId;

	/**
	 * Kept separately from newAccessorySet; nothing here sets this flag from the set's contents.
	 */
	private boolean hasAccessory;

	/** 是否已删除 */
	private boolean isDel;
	
	/** 新闻附件 */
	private Set newAccessorySet;

	/**
	 * Fills eleven fields from its arguments; unitId and newAccessorySet are not parameters, so
	 * they stay null until their setters run. ftype and status are Integer, so they take the
	 * STATUS_ and FTYPE_ int constants by autoboxing and can also be null.
	 */
	public NewBase(String fid, String fname, String content, Date issueDate,
			Integer ftype, String issueUser, Integer status, String introduce,
			String issueUnit, boolean hasAccessory, boolean isDel) {
		super();
		this.fid = fid;
		this.fname = fname;
		this.content = content;
		this.issueDate = issueDate;
		this.ftype = ftype;
		this.issueUser = issueUser;
		this.status = status;
		this.introduce = introduce;
		this.issueUnit = issueUnit;
		this.hasAccessory = hasAccessory;
		this.isDel = isDel;
	}

	/**
	 * Leaves every reference field null and both boolean flags false.
	 */
	public NewBase() {

	}

	public String getFid() {
		return this.fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return this.fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getIssueDate() {
		return this.issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Integer getFtype() {
		return this.ftype;
	}

	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}

	public String getIssueUser() {
		return this.issueUser;
	}

	public void setIssueUser(String issueUser) {
		this.issueUser = issueUser;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getIntroduce() {
		return this.introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIssueUnit() {
		return this.issueUnit;
	}

	public void setIssueUnit(String issueUnit) {
		this.issueUnit = issueUnit;
	}

	public String getUnitId() {
		return this.unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * Writes the same isDel field as setIsDel, so either call has the same effect.
	 */
	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public boolean isHasAccessory() {
		return this.hasAccessory;
	}

	public void setHasAccessory(boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}

	public boolean getIsDel() {
		return this.isDel;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	/**
	 * Uses a raw Set, so element types are not checked at compile time; the stored set itself is
	 * returned, not a copy.
	 */
	public Set getNewAccessorySet() {
		return newAccessorySet;
	}

	public void setNewAccessorySet(Set newAccessorySet) {
		this.newAccessorySet = newAccessorySet;
	}
}
